/*
 * QR scanning screen built on a zxing CaptureFragment, with the ScanResultListener made in the
 * constructor attached to that fragment. The EXTRA_SCAN_MODE extra changes the screen: mode 2
 * shows a gateway hint and keeps the passed lock, and mode 3 shows a cat-eye hint plus a link to
 * find that QR code. The handle methods check scanned text. Lock and cat-eye codes become a Lock,
 * which is sent to AddLockActivity. Gateway codes become a Gateway, which is sent to Wi-Fi or
 * Zigbee setup. The screen also toggles the flash and asks for the camera permission, offering the
 * settings screen when it is denied.
 */
package com.bravitor.c01.ui.activity.addlock;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bravitor.ble.SnCodec;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.PermissionUtils;
import com.bravitor.c01.util.SerialFormatter;
import com.bravitor.ui.activity.net.wifi.WifiMatchActivity;
import com.bravitor.c01.ui.activity.net.zigbee.ZigbeeNetActivity;

import drarolin.com.bravitor.R;

public class ScanQRActivity extends BaseActivity {

    /**
     * Tracks the torch state set through CodeUtils.isLightEnable. It starts off.
     */
    boolean flashOn = false;

    /**
     * Stays 0 when the activity is started without extras, so neither the mode 2 nor the mode 3
     * setup runs.
     */
    int scanMode;
    com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback scanCallback;

    private TextView flashText;
    private TextView hintView;
    private ImageView flashIcon;
    /**
     * Set only in mode 2, and forwarded unchanged as EXTRA_LOCK by handleGatewayQrCode. In other
     * modes it stays null.
     */
    private Lock lock;

    public ScanQRActivity() {
        // Created in the constructor so the callback already exists when showScanFragment attaches
        // it in initView.
        scanCallback = new ScanResultListener(this);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_scan_qr, null);
    }

    @Override
    public void initView(View rootView) {

        Bundle bundle = getIntent().getExtras();

        // Looked up before the mode check because mode 2 writes its hint into this view right
        // away.
        hintView = (TextView) findViewById(R.id.hint_text_view);

        if (bundle != null) {
            scanMode = bundle.getInt("EXTRA_SCAN_MODE");
            if (scanMode == 2) {
                hintView.setText(R.string.scan_gateway_qr_hint);
                hintView.setVisibility(View.VISIBLE);
                this.lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            }
        }

        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.scan_qr_title);

        showScanFragment();

        flashText = (TextView) findViewById(R.id.flash_text_view);
        // Raises the hint above its sibling views so it draws on top of them.
        hintView.bringToFront();
        flashIcon = (ImageView) findViewById(R.id.flash_toggle_image_view);
        flashIcon.setOnClickListener(new ToggleClickListener(this));

        View findCatEyeQr = findViewById(R.id.find_cat_eye_text_view);
        // Checked outside the bundle block. Without extras scanMode is 0, so this branch is
        // skipped.
        if (scanMode == 3) {
            findCatEyeQr.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.scan_cat_eye_qr_hint);
            findCatEyeQr.setOnClickListener(new OpenFindQrListener(this));
        }

        requestCameraPermission();

    }

    private void requestCameraPermission() {
        String[] permissions = PermissionUtils.getMissingPermissions(this);
        // The request code 100 is what onRequestPermissionsResult matches. Nothing is requested
        // when the returned array is empty.
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    private void showScanFragment() {
        com.uuzuche.lib_zxing.activity.CaptureFragment captureFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
        com.uuzuche.lib_zxing.activity.CodeUtils.setFragmentArgs(captureFragment, R.layout.layout_qr_capture);
        captureFragment.setAnalyzeCallback(scanCallback);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, captureFragment);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    // The length check guards against grantResults being shorter than permissions;
                    // Android passes an empty array when the request is interrupted. Only a CAMERA
                    // denial opens the settings dialog.
                    if (grantResults.length >= (i + 1) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.permission_denied_settings));
                        builder.setTitle(R.string.permission_needed);
                        builder.setPositiveButton(R.string.ok, new OpenSettingsClickListener(this));
                        builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
                        builder.show();
                    }
                }
            }
        }
    }

    final void turnOnFlash() {
        flashOn = true;
        // The label names the next action, so while the light is on it offers "off".
        flashText.setText(R.string.flash_light_off);
        com.uuzuche.lib_zxing.activity.CodeUtils.isLightEnable(flashOn);
        if (flashIcon != null) {
            flashIcon.setSelected(true);
        }
    }

    final void turnOffFlash() {
        flashOn = false;
        flashText.setText(R.string.flash_light_on);
        com.uuzuche.lib_zxing.activity.CodeUtils.isLightEnable(flashOn);
        if (flashIcon != null) {
            flashIcon.setSelected(false);
        }
    }

    void handleLockQrCode(String qrText) {
        if (TextUtils.isEmpty(qrText)) {
            showToastById(R.string.lock_qr_invalid);
            return;
        }

        // The converted SN must be exactly 32 characters; anything else, null included, is
        // rejected with the same toast as empty text.
        String sn = SnCodec.convertSn(qrText);
        if (TextUtils.isEmpty(sn) || sn.length() != 32) {
            showToastById(R.string.lock_qr_invalid);
            return;
        }

        Lock lock = new Lock();
        lock.setSn(sn);
        String showSn = lock.getShowSn();

        // The model comes from display SN characters 3–6 with spaces removed. Checks run in order,
        // so C1N is tested before C1, which it contains, and TU1 is split out inside the U1
        // branch.
        String model = showSn.substring(3, 7).replace(" ", "");
        if (model.contains("E1")) {
            lock.setModel("E1");
        } else if (model.contains("C1N")) {
            lock.setModel("C1N");
        } else if (model.contains("C1")) {
            lock.setModel("C1");
        } else if (model.contains("C2")) {
            lock.setModel("C2");
        } else if (model.contains("C30")) {
            lock.setModel("C30");
        } else if (model.contains("C32")) {
            lock.setModel("C32");
        } else if (model.contains("U1")) {
            if (model.contains("TU1")) {
                lock.setModel("TU1");
            } else {
                lock.setModel("U1");
            }
        } else if (model.contains("530")) {
            lock.setModel("530");
        } else if (model.contains("531")) {
            lock.setModel("531");
        } else if (model.contains("532")) {
            lock.setModel("532");
        } else if (model.contains("533")) {
            lock.setModel("533");
        } else if (model.contains("534")) {
            lock.setModel("534");
        } else if (model.contains("E20")) {
            lock.setModel("E20");
        } else if (!showSn.equals("00000000000000000000000000000000")) {
            showToastById(R.string.lock_qr_invalid);
            return;
        } else {
            lock.setModel("E1");
        }

        // Device type 0 marks a lock; handleCatEyeQrCode uses 1.
        lock.setDevice_type(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);

        // Unlike the card click in ScanLockActivity, this screen stays open after AddLockActivity
        // starts.
        openActivity(AddLockActivity.class, bundle);
    }

    void handleCatEyeQrCode(String qrText) {
        Logger2.warn("Scan cat eye QR Code:" + qrText);
        if (TextUtils.isEmpty(qrText)) {
            showToastById(R.string.lock_qr_invalid);
            return;
        }

        // Cat-eye codes go through encodeSn rather than convertSn. They face the same 32-character
        // check.
        String sn = SnCodec.encodeSn(qrText);
        if (TextUtils.isEmpty(sn) || sn.length() != 32) {
            showToastById(R.string.lock_qr_invalid);
            return;
        }

        Lock lock = new Lock();
        lock.setSn(sn);
        String showSn = lock.getShowSn();

        // Spaces are kept here, and only CT1 and CT2 are accepted.
        String model = showSn.substring(3, 7);
        if (model.contains("CT1")) {
            lock.setModel("CT1");
        } else if (model.contains("CT2")) {
            lock.setModel("CT2");
        } else {
            showToastById(R.string.lock_qr_invalid);
            return;
        }

        lock.setDevice_type(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);

        openActivity(AddLockActivity.class, bundle);
    }

    void handleGatewayQrCode(String qrText) {
        Logger2.warn("Scan Gateway QR Code:" + qrText);
        // The expected form is "<serial>/<MAC>", with a MAC of exactly 16 uppercase hex digits,
        // such as 0123456789ABCDEF. Lowercase hex, or any extra "/", gives a length or match
        // failure.
        String[] items = qrText.split("/");
        if (items.length != 2 || !items[1].matches("[0-9A-F]{16}")) {
            showToastById(R.string.gateway_qr_invalid);
        } else {
            String s = items[0];
            // An empty formatted serial is rejected. The raw first part s is still what picks the
            // model below.
            String sn = SerialFormatter.formatSerialNumber(s);
            Logger2.warn("Parsed sn:" + sn);
            if (TextUtils.isEmpty(sn)) {
                showToastById(R.string.gateway_qr_invalid);
            } else {
                String mac = items[1];
                Gateway gateway = new Gateway();
                gateway.setSn(sn);
                gateway.setZb_mac(mac);

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_LOCK", this.lock);
                // G21 goes to Wi-Fi matching, and G20 or G10 go to Zigbee setup. A serial that
                // contains none of these opens nothing and shows no toast.
                if (s.contains("G21")) {
                    gateway.setModel("G21");
                    bundle.putSerializable("EXTRA_GATEWAY", gateway);
                    openActivity(WifiMatchActivity.class, bundle);
                } else if (s.contains("G20")) {
                    gateway.setModel("G20");
                    bundle.putSerializable("EXTRA_GATEWAY", gateway);
                    openActivity(ZigbeeNetActivity.class, bundle);
                } else if (s.contains("G10")) {
                    gateway.setModel("G10");
                    bundle.putSerializable("EXTRA_GATEWAY", gateway);
                    openActivity(ZigbeeNetActivity.class, bundle);
                }
            }
        }

        // Runs on every path, so the scanner closes after an invalid gateway code as well as after
        // a valid one.
        finish();
    }
}
