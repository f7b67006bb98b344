package standin;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppAidEntity;
import com.drarolin.net.library.phone.bean.AppBarcodeReqEntity;
import com.drarolin.net.library.phone.bean.AppSubscribeEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;

/**
 * Test steps through the SDK against the stand-ins: log an account in, bind a cat-eye to it the
 * way the Wi-Fi setup does (aid, scan token, the device reads it).
 */
public class CatEyeAccount {

    private CatEyeAccount() {
    }

    public static AppSubscribeEntity login(String account) throws InterruptedException {
        RecordingView view = new RecordingView();
        new DrarolinController<DrarolinView>().loginYD(account, view);
        return view.next(AppSubscribeEntity.class);
    }

    /** Binds the device to the logged-in account; returns the aid it is bound under. */
    public static String bindDevice(StandIns standIns, String devUid, String sn) throws InterruptedException {
        return bind(standIns, devUid, sn)[0];
    }

    /**
     * Binds a device as its master account: its dev_uid ends in "-" and the aid it is bound under
     * (the app's master check). Returns that dev_uid.
     */
    public static String bindOwnDevice(StandIns standIns, String sn) throws InterruptedException {
        return bind(standIns, null, sn)[1];
    }

    private static String[] bind(StandIns standIns, String devUid, String sn) throws InterruptedException {
        RecordingView view = new RecordingView();
        DrarolinController<DrarolinView> controller = new DrarolinController<>();
        controller.attachView(view);
        YDPreferences p = YDPreferences.get();
        controller.AppAidReq(p.getAppUid(), p.getAppEnvid(), p.getToken());
        String aid = view.next(AppAidEntity.class).getContent().getAid();
        controller.AppBarcodeReq(p.getAppUid(), p.getAppEnvid(), aid, p.getToken(), "home", "12345678");
        devUid = devUid != null ? devUid : "cat-" + aid;
        standIns.catEye.deviceScanned(view.next(AppBarcodeReqEntity.class).getContent().getScan_token(), devUid, sn);
        return new String[] {aid, devUid};
    }
}
