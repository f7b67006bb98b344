package cn.bertsir.zbar;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the zbar library's scan manager (cn.bertsir.zbar QrManager, of a fork that no
 * registry serves): init(config) sets the scan settings, startScan(activity, callback) opens the
 * scan screen (QRActivity), whose result goes to the callback: type 1 with a decoded QR code, type
 * 5 with a share number typed in.
 */
public class QrManager {

    private static final QrManager INSTANCE = new QrManager();
    QrConfig config;
    OnScanResultCallback callback;

    public interface OnScanResultCallback {
        void onScanSuccess(int type, String result);
    }

    public static QrManager getInstance() {
        return INSTANCE;
    }

    public QrManager init(QrConfig config) {
        this.config = config;
        return this;
    }

    public void startScan(Activity activity, OnScanResultCallback callback) {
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
