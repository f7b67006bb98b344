package com.bravitor.lock.ui.activity.adddevice;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.bravitor.ble.SnCodec;
import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.addlock.AddLockActivity;
import com.bravitor.c01.ui.activity.addlock.ScanQRActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;

import drarolin.com.bravitor.AddDeviceSuccess;
import drarolin.com.bravitor.AddYdDeviceActivity;
import drarolin.com.bravitor.QueryBindActivity;
import drarolin.com.bravitor.ShowQRcodeActivity;
import standin.LockAccount;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCatEyeTest {

    private static final String PHONE = "13800000044", CAT_TAG = "YTCT10123A150003";

    /**
     * A cat eye is added from the lock list: its QR code scanned on the add-device screen, bound
     * to the account, then put on the phone's Wi-Fi by the QR code the app shows it; once it is
     * bound the lock list shows it in the network.
     */
    @Test
    public void catEyeIsAddedAndPutOnTheWifi() throws Exception {
        try (StandIns catEye = new StandIns(); LockAccount account = new LockAccount(catEye)) {
            account.signUp(PHONE, "secret");
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo home = ShadowWifiInfo.newInstance();
            shadowOf(home).setSSID("Home");
            shadowOf(wifi).setConnectionInfo(home);
            ScanResult seen = new ScanResult();
            seen.SSID = "Home";
            seen.frequency = 2437;
            seen.level = -50;
            shadowOf(wifi).setScanResults(Collections.singletonList(seen));
            LockAccount.enableBluetoothAndLocation();

            Activity list = LockAccount.signIn(PHONE, "secret");
            Activity add = LockAccount.tap(LockAccount.find(list, v -> v.getId() == R.id.bottom_button || v.getId() == R.id.image));
            add.findViewById(R.id.qr_tab).performClick();
            ScanQRActivity scan = (ScanQRActivity) LockAccount.tap(LockAccount.find(add, v -> v.getId() == R.id.btnConfirm));
            // the camera shows the cat eye's QR code
            CaptureFragment capture = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            Camera camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            capture.onPreviewFrame(frameShowing(CAT_TAG, size.width, size.height), camera);
            AddLockActivity bind = (AddLockActivity) LockAccount.next();
            ((EditText) bind.findViewById(R.id.remark)).setText("Peephole");
            bind.findViewById(R.id.bt_my_lock_register_again).performClick();

            AddYdDeviceActivity wifiStep = (AddYdDeviceActivity) LockAccount.tap(LockAccount.find(bind, v -> v.getId() == R.id.btn_go));
            ((EditText) wifiStep.findViewById(R.id.wifi_password)).setText("wifi-secret");
            ShowQRcodeActivity qr = (ShowQRcodeActivity) LockAccount.tap(wifiStep.findViewById(R.id.make_QRcode));
            // the cat eye reads the Wi-Fi QR code the app shows, joins and binds itself to the account
            LockAccount.await(() -> catEye.catEye.lastScanToken() != null);
            catEye.catEye.deviceScanned(catEye.catEye.lastScanToken(), "cat-1", CAT_TAG);
            assertTrue(LockAccount.tap(qr.findViewById(R.id.connect_device)) instanceof QueryBindActivity);
            assertTrue(LockAccount.next() instanceof AddDeviceSuccess);
            assertEquals(Collections.singletonList("cat-1"), catEye.catEye.devicesOf("Ann"));
            // the lock list took the bind's success: the cat eye's tile is in the network
            String catSn = SnCodec.encodeSn(CAT_TAG);
            LockAccount.await(() -> DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), catSn).stream().anyMatch(l -> l.getIn_net() == 1));
        }
    }

    /** The camera's frame (NV21) showing the QR code of text. */
    private static byte[] frameShowing(String text, int width, int height) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
