package cn.bertsir.zbar;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the zbar library's scan manager (cn.bertsir.zbar QrManager, a fork that no
 * registry serves; obfuscated names as the project calls them): a(config) sets the scan settings,
 * a(activity, callback) opens the scan screen (QRActivity), whose result goes to the callback:
 * type 1 with a decoded QR code, type 5 with a share number typed in.
 */
public class k {

    private static final k INSTANCE = new k();
    j config;
    a_2 callback;

    public interface a_2 {
        void onScanSuccess(int type, String result);
    }

    public static k a() {
        return INSTANCE;
    }

    public k a(j config) {
        this.config = config;
        return this;
    }

    public void a(Activity activity, a_2 callback) {
        this.callback = callback;
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    void deliver(int type, String result) {
        if (callback != null) {
            callback.onScanSuccess(type, result);
            callback = null;
        }
    }
}
