package drarolin.com.bravitor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppAidEntity;
import com.drarolin.net.library.phone.bean.AppBarcodeReqEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppAidReqView;
import com.drarolin.net.library.phone.view.AppBarcodeReqView;
import com.drarolin.net.library.phone.view.AppSubscribeReqView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.snUtils;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.cloud.CatEyeCloud;
import standin.cloud.StandInCloud;
import standin.mqtt.CatEyeDevice;
import standin.mqtt.MqttBroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {
    /** The cat-eye's SN as the cloud lists it (a 16-character tag). */
    private static final String SN_TAG = "YTCT10123A150001";

    /** A signed-in account with a bound, online cat-eye opens the home of that cat-eye. */
    @Test
    public void opensTheHomeOfTheBoundCatEye() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (MqttBroker broker = new MqttBroker()) {
            CatEyeCloud catEye = new CatEyeCloud(broker.host(), broker.port());
            try (StandInCloud cloud = new StandInCloud().add("/api/v2/", catEye).start()) {
                cloud.pointApp();
                MqttService mqtt = Robolectric.setupService(MqttService.class);
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                        mqtt.onBind(new Intent(app, MqttService.class)));
                DrarolinInterfaceEntity sdk = DrarolinInterfaceEntity.initSDK(app);
                final BaseAppEntity[] answer = new BaseAppEntity[1];
                sdk.login("13800000000", new Views(answer), true);
                waitFor(() -> answer[0] != null);

                // bind a cat-eye: an aid, its scan token, which the device reads from the QR code
                YDPreferences preferences = YDPreferences.get();
                DrarolinController<DrarolinView> controller = new DrarolinController<>();
                controller.attachView(new Views(answer));
                answer[0] = null;
                controller.AppAidReq(preferences.getAppUid(), preferences.getAppEnvid(), preferences.getToken());
                waitFor(() -> answer[0] != null);
                String aid = ((AppAidEntity) answer[0]).getContent().getAid();
                answer[0] = null;
                controller.AppBarcodeReq(preferences.getAppUid(), preferences.getAppEnvid(), aid, preferences.getToken(), "home", "12345678");
                waitFor(() -> answer[0] != null);
                catEye.deviceScanned(((AppBarcodeReqEntity) answer[0]).getContent().getScan_token(), "dev1", SN_TAG);

                try (CatEyeDevice device = new CatEyeDevice(broker.host(), broker.port(), "dev1", 80, -55)) {
                    sdk.showDrarolinView("jwt", "token", snUtils.parseCatSnFromTag(SN_TAG), "Front door", 1, true);
                    Intent intent = shadowOf(app).getNextStartedActivity();
                    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                    Fragment current = null;
                    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof CurrentDeviceFragment) {
                            current = fragment;
                        }
                    }
                    // the device's own status (battery 80) replaces the placeholder of the device list
                    final TextView battery = current.getView().findViewById(R.id.device_battery_text);
                    waitFor(() -> "80%".contentEquals(battery.getText()));

                    assertTrue(current.isVisible());
                    assertTrue(current.getView().findViewById(R.id.cat_button).isShown());
                    assertEquals("Front door", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
                    assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().size());
                }
            }
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /** Takes the answers of the sign-in and of the aid and barcode requests. */
    private static class Views implements AppSubscribeReqView, AppAidReqView, AppBarcodeReqView {
        private final BaseAppEntity[] answer;

        Views(BaseAppEntity[] answer) {
            this.answer = answer;
        }

        @Override
        public void onSubscribeSuccess(BaseAppEntity entity) {
            answer[0] = entity;
        }

        @Override
        public void onAppAidReqSuccess(BaseAppEntity entity) {
            answer[0] = entity;
        }

        @Override
        public void onAppBarcodeReqSuccess(BaseAppEntity entity) {
            answer[0] = entity;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onRequestSuccess() {
        }

        @Override
        public void onRequestError(String error, String request) {
        }
    }
}
