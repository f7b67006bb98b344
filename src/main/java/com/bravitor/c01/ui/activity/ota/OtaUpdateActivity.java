/*
 * Runs a firmware update of a lock over Bluetooth LE through the otaManager library. On start it
 * reads the lock and the firmware path from the intent extras and binds BluetoothLeService, which
 * connects once it is bound. While the activity is resumed, GATT broadcasts update the status
 * label and the `connected` flag, and they pass device replies and write acknowledgements to the
 * shared otaManager. The update button calls otaStart, and a background thread then polls
 * otaGetProcess every 100 ms, posting progress or errors to a Handler that drives a horizontal
 * ProgressDialog. The volatile `stopped` flag ends that polling loop; the dialog button, a
 * disconnect, a write failure, a polling error and onDestroy each set it.
 */
package com.bravitor.c01.ui.activity.ota;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;
import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.otautils.BluetoothLeService;
import com.bravitor.c01.ui.base.BaseActivity;

import java.lang.ref.WeakReference;

public class OtaUpdateActivity extends BaseActivity implements View.OnClickListener {
    private TextView fileNameView;
    private TextView connectionStateView;
    private Button updateButton;
    private BluetoothLeService bleService;
    /**
     * Becomes true only when services are discovered. It becomes false on disconnect, or in
     * onResume when the service reports no connection; the update button requires it.
     */
    private boolean connected = false;
    /**
     * One library instance is shared by the UI thread (start, stop, feeding replies) and the
     * polling thread (progress queries).
     */
    private otaManager ota = new otaManager();
    private String firmwarePath;
    /**
     * Volatile because the main thread writes it and the polling thread reads it; it is reset to
     * false before each new polling thread starts.
     */
    private volatile boolean stopped = false;
    /**
     * Passed to every bleService.connect call.
     */
    private Lock lock;
    private ProgressDialog progressDialog;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_ota_update, null);
    }

    @Override
    public void initView(View view) {
        // When there are no extras at all, lock and firmwarePath stay null and setup continues.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock==null){
                // The return skips all view setup and the service binding.
                finish();
                return;
            }
            firmwarePath = bundle.getString("EXTRA_FILEPATH_MCU");
        }
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("门锁升级");
        titleBar.setStyle(1);

        fileNameView = (TextView) findViewById(R.id.tv_filename_mcu);
        fileNameView.setText(firmwarePath);
        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        connectionStateView = (TextView) findViewById(R.id.tv_connection_state);

        findViewById(R.id.btn_connect).setOnClickListener(this);

        Intent gattServiceIntent = new Intent(OtaUpdateActivity.this, BluetoothLeService.class);
        // Binding is asynchronous, so bleService stays null until onServiceConnected runs, and
        // that callback also starts the first connect.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                // The check reads the displayed file name, not the firmwarePath field.
                if (TextUtils.isEmpty(fileNameView.getText().toString().trim())) {
                    showToast("请选择升级文件");
                    return;
                }
                if (bleService != null) {
                    bleService.connect(lock);
                } else {
                    Log.e("zhf", "mBluetoothLeService = null");
                }
                break;
            case R.id.btn_update:
                // The order matters: isOtaServiceSupported dereferences bleService, so the null
                // check must come first; the OTA service and connection checks follow, then the
                // path check.
                if (bleService == null) {
                    showToast( "Connect bluetooth fisrt");
                    return;
                }
                if (!isOtaServiceSupported()) {
                    showToast("The device doesn't support OTA service");
                    return;
                }
                if (!connected) {
                    showToast( "Connect bluetooth fisrt");
                    return;
                }
                String path = fileNameView.getText().toString().trim();
                if (TextUtils.isEmpty(path)) {
                    showToast("请选择升级文件");
                    return;
                }
                startOtaUpdate(path);
                break;
        }
    }

    /**
     * Passes the GATT handle straight to the library base class; an instance is handed to otaStart
     * as its link to the device.
     */
    private class OtaBleInterface extends BluetoothLeInterface {
        @Override
        public boolean bleInterfaceInit(BluetoothGatt mBluetoothGatt) {
            return super.bleInterfaceInit(mBluetoothGatt);
        }

    }

    /**
     * Turns a library result code into the text shown after "Update Fail: " in the dialog; any
     * code not listed falls to "Unknown error".
     */
    private static String describeOtaResult(bleGlobalVariables.otaResult result) {
        switch (result) {
            case OTA_RESULT_SUCCESS:
                return "SUCCESS";
            case OTA_RESULT_PKT_CHECKSUM_ERROR:
                return "Transmission is failed,firmware checksum error";
            case OTA_RESULT_PKT_LEN_ERROR:
                return "Transmission is failed,packet length error";
            case OTA_RESULT_DEVICE_NOT_SUPPORT_OTA:
                return "The OTA function is disabled by the server";
            case OTA_RESULT_FW_SIZE_ERROR:
                return "Transmission is failed,firmware file size error";
            case OTA_RESULT_FW_VERIFY_ERROR:
                return "Transmission is failed,verify failed";
            case OTA_RESULT_OPEN_FIRMWAREFILE_ERROR:
                return "Open firmware file failed";
            case OTA_RESULT_META_RESPONSE_TIMEOUT:
                return "Wait meta packet response fail";
            case OTA_RESULT_DATA_RESPONSE_TIMEOUT:
                return "Wait data packet response fail";
            case OTA_RESULT_SEND_META_ERROR:
                return "Send meta data error";
            case OTA_RESULT_RECEIVED_INVALID_PACKET:
                return "Transmission is failed,received invalid packet";
            default:
                return "Unknown error";
        }
    }

    /**
     * Requires a non-null bleService; true when the service returns a GATT service for the
     * library's OTA UUID.
     */
    private boolean isOtaServiceSupported() {
        return bleService.getGattService(bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE) != null;
    }

    /**
     * Example: ("Updating...", 12, 340) gives three lines: "Updating...", "12 s" and "340 Bps".
     */
    private static String buildProgressText(String message, int seconds, int speed) {
        return new String(message + "\n" + seconds + " s" + "\n" + speed + " Bps");
    }

    /**
     * The dialog and the polling thread start only when otaStart reports success; any other result
     * is only logged, and the user sees no change.
     */
    private void startOtaUpdate(String firmwarePath) {
        OtaBleInterface bleInterface = new OtaBleInterface();
        // The GATT handle comes from the service's static accessor, not from this activity.
        bleInterface.bleInterfaceInit(BluetoothLeService.getBluetoothGatt());
        bleGlobalVariables.otaResult result = ota.otaStart(firmwarePath, bleInterface);
        if (result == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            showProgressDialog("OTA Update", buildProgressText("Updating...", 0, 0));
        } else {
            Log.e("zhf", "onListItemClick:Faild to otaStart");
        }
    }

    /**
     * stopped is cleared before the thread starts; a flag left true by an earlier run or a
     * disconnect would otherwise end the new loop at once. The max of 100 is the limit that
     * UpdateHandler compares progress against. The OK button stops polling and closes the
     * activity, and touches outside the dialog do not dismiss it.
     */
    public void showProgressDialog(String title, String message) {
        int type = ProgressDialog.STYLE_HORIZONTAL;
        stopped = false;
        new Thread(updateTask).start();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(type);
        progressDialog.setMessage(message);
        progressDialog.setTitle(title);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                stopped = true;
                finish();
            }
        };
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();

    }

    /**
     * msg.what selects the branch in UpdateHandler (1 for progress, 2 for error). It is called
     * from the polling thread, but the handler was created with the activity, so handleMessage
     * runs on the main thread, where the dialog may be changed.
     */
    private void sendProgress(int arg1, String key, int[] value) {
        Message msg = new Message();
        msg.what = arg1;
        msg.getData().putIntArray(key, value);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Used both by the polling thread and by the broadcast receiver on the main thread; in both
     * cases the error reaches the dialog through the handler.
     */
    private void sendError(int arg1, String key, String value) {
        Message msg = new Message();
        msg.what = arg1;
        msg.getData().putString(key, value);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * progress, speed and seconds keep the last reported values, so an error message can still
     * show the last known timing and progress bar.
     */
    private class UpdateHandler extends Handler {
        private WeakReference<OtaUpdateActivity> activityRef;
        int progress = 0;
        int speed = 0;
        int seconds = 0;

        public UpdateHandler(OtaUpdateActivity otaActivity) {
            activityRef = new WeakReference<OtaUpdateActivity>(otaActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            String message;
            switch (msg.what) {
                case 1:
                    // Layout as read here: index 0 is progress, index 1 is speed in bytes per
                    // second, index 2 is elapsed seconds; the polling thread supplies an 8-slot
                    // array.
                    int[] progressArray = msg.getData().getIntArray("UPDATE_DATA");
                    progress = progressArray[0];
                    speed = progressArray[1];
                    seconds = progressArray[2];
                    // Example: progress 57 shows "Updating..." at 57, while 100 (or anything above
                    // it) shows "Update Success".
                    if (progress < progressDialog.getMax()) {
                        progressDialog.setProgress(progress);
                        message = buildProgressText("Updating...", seconds, speed);
                        progressDialog.setMessage(message);
                    } else {
                        progressDialog.setProgress(progress);

                        message = buildProgressText("Update Success", seconds, speed);
                        progressDialog.setMessage(message);
                    }
                    break;
                // An error leaves the bar at the last progress and keeps the last time and speed,
                // replacing only the first text line.
                case 2:
                    String cause = msg.getData().getString("ERROR_CODE");
                    message = "Update Fail: " + cause;
                    progressDialog.setProgress(progress);

                    message = buildProgressText(message, seconds, speed);
                    progressDialog.setMessage(message);
                    break;
            }
        }
    }

    private UpdateHandler handler = new UpdateHandler(this);

    /**
     * Sleeps 100 ms, asks the library for progress, and posts it; an InterruptedException is only
     * printed, and the loop continues.
     */
    Runnable updateTask = new Runnable() {
        public void run() {
            int[] progressArray = new int[8];
            while (!stopped) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!Thread.currentThread().isInterrupted()) {
                    // The library fills progressArray in place.
                    bleGlobalVariables.otaResult result = ota.otaGetProcess(progressArray);
                    if (result == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                        sendProgress(1, "UPDATE_DATA", progressArray);
                    } else {
                        //Update error,exit OTA
                        ota.otaStop();
                        // On any non-success result the library is stopped and the loop ends after
                        // this pass, with one error message posted.
                        stopped = true;
                        sendError(2, "ERROR_CODE", describeOtaResult(result));
                    }
                }
            }
        }
    };

    // Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast relies on BluetoothLeService returning its LocalBinder, so the service runs
            // in this process.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            // If Bluetooth cannot be initialised, the activity closes and no connect is tried.
            if (!bleService.initialize()) {
                Log.e("zhf", "Unable to initialize Bluetooth");
                finish();
                return;
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            bleService.connect(lock);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 13 (TIRAMISU) the flag can be given; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts sent from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(gattUpdateReceiver, createGattIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gattUpdateReceiver, createGattIntentFilter());
        }
        // Broadcasts were missed while paused, so connected may be stale; it is reset and a
        // reconnect is started if the service reports no link.
        if (bleService != null && !bleService.isConnected()) {
            connected = false;
            showStatus(R.string.disconnected);
            bleService.connect(lock);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; events that arrive while paused are not seen
        // here.
        unregisterReceiver(gattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any polling loop before the link is dropped and the service is unbound.
        stopped = true;
        if (bleService != null) {
            bleService.disconnect();
        }
        unbindService(serviceConnection);
        bleService = null;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    private void showStatus(final int resourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionStateView.setText(resourceId);
            }
        });
    }

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("zhf", "mGattUpdateReceiver action:" + action);
            // A bare GATT connection only shows "connecting"; connected stays false until services
            // are discovered.
            if ("com.quintic.ble.ota.ACTION_GATT_CONNECTED".equals(action)) {
                showStatus(R.string.connecting);
            } else if ("com.quintic.ble.ota.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect aborts a running transfer: the library is stopped and the polling
                // loop ends.
                connected = false;
                ota.otaStop();
                stopped = true;
                showStatus(R.string.disconnected);
                invalidateOptionsMenu();
            } else if ("com.quintic.ble.ota.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                connected = true;
                // Asks the framework to rebuild the options menu after the state change, as on
                // disconnect.
                invalidateOptionsMenu();
                //Check if ota service is supported
                if (isOtaServiceSupported()) {
                    showStatus(R.string.ota_service_ready);
                } else {
                    showStatus(R.string.no_ota_service);
                }
            } else if ("com.quintic.ble.ota.ACTION_DATA_AVAILABLE".equals(action)) {
                // Raw bytes from a read or notification go to the library, which interprets them
                // as protocol responses.
                byte[] rx = intent.getByteArrayExtra("com.quintic.ble.ota.EXTRA_DATA");
                ota.otaGetResult(rx);
            } else if ("com.quintic.ble.ota.ACTION_WRITE_STATUS".equals(action)) {
                // The status is stored under an extra keyed by the action string itself. A missing
                // extra defaults to 0xff, which is not GATT_SUCCESS (0), so it counts as a
                // failure.
                int error_code = intent.getIntExtra(action, 0xff);
                if (error_code == BluetoothGatt.GATT_SUCCESS) {
                    // Tells the library the previous write completed.
                    ota.notifyWriteDataCompleted();
                } else {
                    String error = "Gatt write fail,errCode:" + String.valueOf(error_code);
                    sendError(2, "ERROR_CODE", error);
                    // Ends the polling loop after posting the write error to the dialog.
                    stopped = true;
                }
            } else if ("com.quintic.ble.ota.ACTION_SCAN_STATUS".equals(action)) {
                // The MAC address is read from an extra named like the action.
                String mac = intent.getStringExtra("com.quintic.ble.ota.ACTION_SCAN_STATUS");
                if (bleService != null)
                    bleService.handleScanStatus(mac);
            }
        }
    };

    /**
     * Lists the six actions that onReceive handles; a new action must be added both here and in
     * onReceive.
     */
    private static IntentFilter createGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quintic.ble.ota.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.quintic.ble.ota.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.quintic.ble.ota.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.quintic.ble.ota.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.quintic.ble.ota.ACTION_WRITE_STATUS");
        intentFilter.addAction("com.quintic.ble.ota.ACTION_SCAN_STATUS");
        return intentFilter;
    }

}
