package drarolin.com.bravitor.inter;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.view.library.event.QueryOnlineEvent;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CatEyeCloud;
import standin.cloud.StandInCloud;
import standin.mqtt.CatEyeDevice;
import standin.mqtt.MqttBroker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpTest {
    final List<Object> events = new ArrayList<>();
    @Subscribe public void on(QueryOnlineEvent e) { events.add(e); }

    @Test
    public void exp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (MqttBroker broker = new MqttBroker()) {
            CatEyeCloud catEye = new CatEyeCloud(broker.host(), broker.port());
            try (StandInCloud cloud = new StandInCloud().add("/api/v2/", catEye).start()) {
                cloud.pointApp();
                MqttService mqtt = Robolectric.setupService(MqttService.class);
                IBinder binder = mqtt.onBind(new Intent(app, MqttService.class));
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
                DrarolinInterfaceEntity sdk = DrarolinInterfaceEntity.initSDK(app);
                final boolean[] ok = new boolean[1];
                sdk.login("13800000000", new com.drarolin.net.library.phone.view.AppSubscribeReqView() {
                    public void onSubscribeSuccess(com.drarolin.net.library.phone.bean.BaseAppEntity e) { ok[0] = true; }
                    public void showLoading() {} public void hideLoading() {} public void onRequestSuccess() {}
                    public void onRequestError(String a, String b) { System.out.println("ERR " + a + " " + b); }
                }, true);
                for (int i = 0; i < 100 && !ok[0]; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
                System.out.println("login " + ok[0] + " host " + YDPreferences.get().getHost());
                final String[] aid = new String[1], scan = new String[1];
                class V implements com.drarolin.net.library.phone.view.AppAidReqView, com.drarolin.net.library.phone.view.AppBarcodeReqView {
                    public void onAppAidReqSuccess(com.drarolin.net.library.phone.bean.BaseAppEntity e) { aid[0] = ((com.drarolin.net.library.phone.bean.AppAidEntity) e).getContent().getAid(); }
                    public void onAppBarcodeReqSuccess(com.drarolin.net.library.phone.bean.BaseAppEntity e) { scan[0] = ((com.drarolin.net.library.phone.bean.AppBarcodeReqEntity) e).getContent().getScan_token(); }
                    public void showLoading() {} public void hideLoading() {} public void onRequestSuccess() {}
                    public void onRequestError(String a, String b) { System.out.println("ERR " + a + " " + b); }
                }
                DrarolinController<com.drarolin.net.library.device.view.DrarolinView> c = new DrarolinController<>();
                c.attachView(new V());
                YDPreferences p = YDPreferences.get();
                c.AppAidReq(p.getAppUid(), p.getAppEnvid(), p.getToken());
                for (int i = 0; i < 100 && aid[0] == null; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
                c.AppBarcodeReq(p.getAppUid(), p.getAppEnvid(), aid[0], p.getToken(), "home", "12345678");
                for (int i = 0; i < 100 && scan[0] == null; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
                catEye.deviceScanned(scan[0], "dev1", "SN0001");
                CatEyeDevice device = new CatEyeDevice(broker.host(), broker.port(), "dev1", 80, -55);
                EventBus.getDefault().register(this);
                Robolectric.buildService(DrarolinService.class).create().startCommand(0, 1);
                for (int i = 0; i < 100; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
                System.out.println("events " + events);
                device.close();
            }
        }
    }
}
