package drarolin.com.bravitor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarolin.net.library.device.bean.SetDeviceSettingEntity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.snUtils;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.CatEyeAccount;
import standin.StandIns;
import standin.mqtt.CatEyeDevice;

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
        try (StandIns standIns = new StandIns()) {
            MqttService mqtt = Robolectric.setupService(MqttService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                    mqtt.onBind(new Intent(app, MqttService.class)));
            DrarolinInterfaceEntity sdk = DrarolinInterfaceEntity.initSDK(app);
            CatEyeAccount.login("13800000000");
            CatEyeAccount.bindDevice(standIns, "dev1", SN_TAG);
            try (CatEyeDevice device = new CatEyeDevice(standIns.broker.host(), standIns.broker.port(), "dev1", 80, -55)) {
                sdk.showDrarolinView("jwt", "token", snUtils.parseCatSnFromTag(SN_TAG), "Front door", 1, true);
                ActivityController<MainActivity> controller =
                        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
                MainActivity activity = controller.get();
                Fragment current = null;
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof CurrentDeviceFragment) {
                        current = fragment;
                    }
                }
                // the device's own status (battery 80) replaces the placeholder of the device list
                final TextView battery = current.getView().findViewById(R.id.device_battery_text);
                StandIns.await(() -> "80%".contentEquals(battery.getText()));
                // the settings screens send the device's settings back with the tune it reported
                SetDeviceSettingEntity settings = SPreferences.get(app, "dev1").getSettingsInfo(app, "dev1");
                assertEquals(2, settings.getRing().getIndex());
                assertEquals(3, settings.getRing().getSound());

                assertTrue(current.isVisible());
                assertTrue(current.getView().findViewById(R.id.cat_button).isShown());
                assertEquals("Front door", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
                assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().size());
                controller.pause().stop().destroy();
            } finally {
                MqttManager.getInstance(app).disconnect();
                MqttManager.getInstance(app).release();
            }
        }
    }
}
