/*
 * Wipes one category of stored data on a lock over Bluetooth. Each button opens a confirmation
 * dialog whose positive listener is built with that category's request code. startClear checks
 * Bluetooth and location and stores the code in pendingCommand. If the device is connected it
 * posts the code to the handler; if not, it posts message 0 to start a scan for the lock. The
 * handler runs the matching BLE command behind a loading text, or reports the results for codes
 * 28, 64 and 65. onResume rebinds the shared device to this screen's callback, and the lock is
 * saved to and restored from the instance state.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

public class ClearLockDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built with this activity; bindDevice installs it as the device's callback on each resume.
     */
    private AbsBleCallback deviceCallback = new ClearLockDataCallback(this, this);
    private BleDevice device;
    /**
     * Holds the activity through a weak reference and checks it before acting on any message.
     */
    ClearHandler handler = new ClearHandler(this);
    Lock lock;
    private LinearLayout modelOnlyLayout;
    /**
     * Request code of the latest startClear call that passed the Bluetooth and location checks; it
     * stays 0 until then.
     */
    int pendingCommand = 0;
    private TitleBar titleBar;

    class ClearHandler extends Handler {
        private final WeakReference<ClearLockDataActivity> activityRef;

        public ClearHandler(ClearLockDataActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // A message is dropped when the weak reference has been cleared.
            if (activityRef != null && activityRef.get() != null) {
                switch (message.what) {
                    case 0:
                        // Starts a scan for the current lock; startClear posts this code when the
                        // device is not connected.
                        ClearLockDataActivity.this.device.startScanForLock(ClearLockDataActivity.this.lock);
                        return;
                    case 28:
                        // Codes 28, 64 and 65 close the loading dialog before showing their
                        // message, while the clear codes open it.
                        ClearLockDataActivity.this.dismissLoadingDialog();
                        ClearLockDataActivity.this.showToastById(R.string.device_not_powered_on);
                        return;
                    case 55:
                        ClearLockDataActivity.this.showLoadingDialogWithText(R.string.clear_auth);
                        // Clears permissions with a one-element array that holds 0.
                        BleCommands.clearPermission(new int[]{0});
                        return;
                    case 56:
                        ClearLockDataActivity.this.showLoadingDialogWithText(R.string.clear_password);
                        BleCommands.clearPassword();
                        return;
                    case 57:
                        ClearLockDataActivity.this.showLoadingDialogWithText(R.string.clear_nfc);
                        BleCommands.emptyNfc();
                        return;
                    case 58:
                        ClearLockDataActivity.this.showLoadingDialogWithText(R.string.clear_fp);
                        BleCommands.clearFingerprint();
                        return;
                    case 60:
                        ClearLockDataActivity.this.showLoadingDialogWithText(R.string.clear_all_record);
                        BleCommands.sendEmptyEvent();
                        return;
                    case 61:
                        ClearLockDataActivity.this.showLoadingDialogWithText(R.string.clear_alarm);
                        BleCommands.clearAlert();
                        return;
                    case 64:
                        ClearLockDataActivity.this.dismissLoadingDialog();
                        ClearLockDataActivity.this.showToastById(R.string.lock_offline_unable_operate);
                        return;
                    case 65:
                        ClearLockDataActivity.this.dismissLoadingDialog();
                        BaseCommand command = (BaseCommand) message.obj;
                        // A null command is accepted; the success message shows either way.
                        if (command != null) {
                            command.getResult();
                        }
                        ClearLockDataActivity.this.showToastById(R.string.clear_successful);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * A Bluetooth or location failure shows its own message and leaves pendingCommand unchanged.
     * Example: startClear(58) with Bluetooth on, location ready and a connected device posts 58,
     * which shows the fingerprint text and sends the fingerprint clear. If not connected, it posts
     * 0 instead.
     */
    final void startClear(int i) {

        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.open_bluetooth);
        } else if (LocationUtil.isLocationReady()) {
            this.pendingCommand = i;
            // device is set by bindDevice in onResume, so this needs the screen to have resumed at
            // least once.
            if (this.device.isConnected()) {
                switch (i) {
                    case 55:
                        this.handler.sendEmptyMessage(55);
                        return;
                    case 56:
                        this.handler.sendEmptyMessage(56);
                        return;
                    case 57:
                        this.handler.sendEmptyMessage(57);
                        return;
                    case 58:
                        this.handler.sendEmptyMessage(58);
                        return;
                    case 59:
                        this.handler.sendEmptyMessage(59);
                        return;
                    case 60:
                        this.handler.sendEmptyMessage(60);
                        return;
                    case 61:
                        this.handler.sendEmptyMessage(61);
                        return;
                    default:
                        return;
                }
            } else {
                // Only a scan starts here; the chosen code stays in pendingCommand.
                this.handler.sendEmptyMessage(0);
            }
        } else {
            showToastById(R.string.position_comm_fail);
        }
    }

    /**
     * Skipped while the activity is finishing; the positive button's listener gets the request
     * code, and cancel just closes the dialog.
     */
    private void showConfirmDialog(final int i) {

        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.clear_hint);
            builder.setMessage(R.string.clear_hint_content);
            builder.setPositiveButton(R.string.ok, new ClearConfirmClickListener(this, i));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Takes the application-wide device and makes this screen's callback its current one.
     */
    private void bindDevice() {
        this.device = BaseApplication.getDevice();
        this.device.setCallback(this.deviceCallback);
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_clear_lock_data, null);
    }

    @Override
    public void initView(View view) {
        // Without extras lock stays null here; unlike the other screens, a missing lock does not
        // close this one.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.lock = (Lock) extras.getSerializable("EXTRA_LOCK");
        }
        this.titleBar = initTitleBar();
        this.titleBar.setTitle(R.string.clear_bluetooth_data);
        this.titleBar.setStyle(1);
        this.modelOnlyLayout = (LinearLayout) findViewById(R.id.ll_only);
        findViewById(R.id.clear_password).setOnClickListener(this);
        findViewById(R.id.clear_fingerprint).setOnClickListener(this);
        findViewById(R.id.clear_nfc).setOnClickListener(this);
        findViewById(R.id.clear_event).setOnClickListener(this);
        findViewById(R.id.clear_alert).setOnClickListener(this);
        findViewById(R.id.clear_auth).setOnClickListener(this);
        // Models U1 and TU1 hide the extra section. lock must be non-null here.
        if ("U1".equals(this.lock.getModel()) || "TU1".equals(this.lock.getModel())) {
            this.modelOnlyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Each button sends its own code to the dialog: alert 61, auth 55, event 60, fingerprint
        // 58, NFC 57, password 56. Any other view does nothing.
        switch (view.getId()) {
            case R.id.clear_alert:
                showConfirmDialog(61);
                return;
            case R.id.clear_auth:
                showConfirmDialog(55);
                return;
            case R.id.clear_event:
                showConfirmDialog(60);
                return;
            case R.id.clear_fingerprint:
                showConfirmDialog(58);
                return;
            case R.id.clear_nfc:
                showConfirmDialog(57);
                return;
            case R.id.clear_password:
                showConfirmDialog(56);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            this.lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on every resume makes the shared device report to this screen while it is in
        // front.
        bindDevice();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the intent's key so that onRestoreInstanceState can read it back.
        bundle.putSerializable("EXTRA_LOCK", this.lock);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
