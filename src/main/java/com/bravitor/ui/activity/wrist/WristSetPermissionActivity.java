/*
 * Shows whether a wrist band is enrolled on a lock and lets the user add it to the lock or remove
 * it, over Bluetooth, then records the outcome on the server. A button click checks that Bluetooth
 * and location are on, sets operationType and posts a message to PermissionHandler: code 0 to scan
 * for the lock, or 26 (add) or 49 (remove) when the shared device is already connected. The
 * handler sends setupNfc commands and reacts to result codes 29, 50, 51, 30 and 5, which this
 * class handles but never posts itself. After an add (29) or a removal (50), updateWristPermission
 * sends the wrist's new id to the server. lock, wrist and user come from intent extras and are
 * kept across recreation through the instance state, under the same keys.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.WristUpdateEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手环权限
 * 1. 绑定或者解绑手环
 * 2. 跟服务器手环进行绑定关系或者排除绑定关系
 */
public class WristSetPermissionActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView tipText, hintText;
    private Button addButton, removeButton;

    /**
     * Runs every step of the add and remove flow on the main thread. The steps read the activity's
     * fields directly; the weak reference is only used to stop when the activity is gone.
     */
    class PermissionHandler extends Handler{

        private WeakReference<WristSetPermissionActivity> activityRef;

        public PermissionHandler(WristSetPermissionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WristSetPermissionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 5:
                    dismissLoadingDialog();
                    showToastById(R.string.toast_set_time_failed);
                    break;
                // Restarts the callback's timer before each scan, so the timeout is counted from
                // the start of this scan.
                case 0: //开始扫描
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                case 26: //开始进行手环配置
                    if (deviceCallback != null){
                        deviceCallback.restartTimer();
                    }
                    showLoadingDialogWithText(R.string.wrist_adding_to_lock);
                    operationType = 1;
                    // The first argument 1 selects adding, with wrist id 0 and the freshly
                    // generated code. The uid is lock.getUid() when the lock's user has a level
                    // below 2, and the session's user id otherwise. For example, level 1 gives the
                    // lock uid and level 2 gives UserSession.readUserId().
                    BleCommands.setupNfc(1, user != null && user.getLevel() < 2 ? lock.getUid() : UserSession.readUserId(), 0,
                            wrist.getCode(), 0, 0, 0,
                            user.getStart_time(), user.getEnd_time(), 0);
                    break;
                case 29://设置完成
                    dismissLoadingDialog();
                    SetNFCCommand command = (SetNFCCommand)msg.obj;
                    if (command != null){
                        // result3 of the lock's reply becomes the wrist's id, and that id is what
                        // buildPermissionBody sends to the server.
                        wrist.setWrist_id(command.getResult3());
                        updateWristPermission(wrist);
                    }
                    break;
                case 51:
                    dismissLoadingDialog();
                    command = (SetNFCCommand)msg.obj;
                    if (command != null){
                        int result = command.getResult();
                        // Only result 4 counts as a deletion. It posts WristUpdateEvent so that
                        // subscribers can reload; any other result is turned into a message
                        // through SetNFCCommand.getMessageResId.
                        if (result == 4){
                            showToastById(R.string.delete_success);
                            EventBus.getDefault().post(new WristUpdateEvent());
                        }else {
                            showToastById(SetNFCCommand.getMessageResId(result));
                        }
                    }else {
                        showToastById(R.string.wrist_remove_failed);
                    }
                    break;
                case 49: //开始从门锁删除手环
                    showLoadingDialogWithText(R.string.wrist_removing_from_lock);
                    if (deviceCallback != null){
                        deviceCallback.restartTimer();
                    }
                    operationType = 2;
                    // The first argument 0 selects removal of the wrist's current id, so the code
                    // and time fields are left empty or zero.
                    BleCommands.setupNfc(0, user != null && user.getLevel() < 2 ? lock.getUid() : UserSession.readUserId(), wrist.getWrist_id(),
                            "", 0, 0, 0,
                            "", "", 0);
                    break;
                case 50:
                    dismissLoadingDialog();
                    // -1 is the "not on lock" marker, the same value initView checks when it
                    // chooses between showing the add button and the remove button.
                    wrist.setWrist_id(-1);
                    updateWristPermission(wrist);
                    break;
                case 30:
                    dismissLoadingDialog();
                    showToastById(R.string.wrist_permission_failed);
                    break;

            }
        }
    }

    private BleDevice device;
    Wrist wrist;
    /**
     * Created at field initialisation, so it exists before any click can post to it.
     */
    PermissionHandler handler = new PermissionHandler(this);

    private Lock lock ;
    private User user ;

    /**
     * -1 means no operation, 1 means add and 2 means remove. It is set both by the click methods
     * and by the handler cases 26 and 49.
     */
    int operationType = -1;


    /**
     * Bails out with a toast if Bluetooth or location is off. Otherwise it stores a new random
     * code on the wrist before posting, so that case 26 sends this new code to the lock.
     */
    private void addWrist() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }

        operationType = 1;
        String randomPassword = Wrist.getRandomPassword();
        wrist.setCode(randomPassword);

        // A connected device skips the scan and goes straight to configuration.
        if (device.isConnected()) {
            handler.sendEmptyMessage(26);
        } else {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Same checks as addWrist, but the connected path posts 49 to delete the wrist's current id
     * from the lock.
     */
    private void unbindWrist() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }

        operationType = 2;

        if (device.isConnected()) {
            handler.sendEmptyMessage(49);
        } else {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Points the application-wide device at this activity's callback. deviceCallback is a field
     * initialiser, so it is already set by the time initView calls this.
     */
    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    @Override
    public void initView(View view){
        // With no extras, lock and wrist stay null and the add-button view is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            lock = (Lock)bundle.getSerializable("EXTRA_LOCK");
            wrist = (Wrist)bundle.getSerializable("EXTRA_WRIST");
            if (lock != null){
                user = lock.getUser();
            }
        }
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.wrist_permission_title);
        titleBar.setStyle(1);
        tipText = findViewById(R.id.tip_text);
        hintText = findViewById(R.id.hint_text);
        addButton = findViewById(R.id.btn_add);
        removeButton = findViewById(R.id.btn_delete);
        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        // A missing wrist, or an id of -1, means it is not on the lock, so only the add button is
        // visible. Otherwise only the remove button is visible.
        if (wrist == null || wrist.getWrist_id() == -1){
            tipText.setText(R.string.wrist_permission_removed);
            hintText.setText(R.string.wrist_add_hint);
            addButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
        }else {
            tipText.setText(R.string.wrist_permission_granted);
            hintText.setText(R.string.wrist_remove_hint);
            addButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
        }
        // Done after the views are bound, so callback events cannot arrive before the buttons
        // exist.
        initDevice();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add:
                addWrist();
                break;
            case R.id.btn_delete:
                unbindWrist();
                break;
        }

    }

    @Override
    public boolean hasTitleBar(){
        return true;
    }




    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the same fields initView reads from the intent, and derives user from the
        // restored lock.
        if (savedInstanceState != null){
            lock = (Lock)savedInstanceState.getSerializable("EXTRA_LOCK");
            wrist = (Wrist)savedInstanceState.getSerializable("EXTRA_WRIST");
            if (lock != null){
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so restore and initView read the state the same
        // way.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_WRIST", wrist);
    }

    /**
     * Builds a JSON object containing wrist_id and remark, for example
     * {"wrist_id":3,"remark":"..."} for id 3. If JSONException is thrown, the empty string is
     * returned.
     */
    private String buildPermissionBody(Wrist wrist){
        JSONObject object = new JSONObject();

        String uid;
        User user = lock.getUser();
        if (user.getLevel() < 2){
            uid = lock.getUid();
        }else {
            uid = user.getUid();
        }

        String result = "";
        try {
            object.put("wrist_id", wrist.getWrist_id());
            object.put("remark", wrist.getRemark());
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.warn("WristSetPermissionActivity set the bracelet permission body:" + result);
        return result;
    }


    @Override
    public View createContentView() {
        View view = View.inflate(this, R.layout.activity_wrist_set_permission, null);
        return view;
    }



    //提交手环权限到服务器
    private void updateWristPermission(Wrist wrist) {
        // The path is made of the lock's serial number and the wrist's device id; the body holds
        // the id assigned by the lock, or -1 after a removal.
        String url = "/app/lock/wrist/update/" + lock.getSn() + "/" + wrist.getDevice_id();
        String body = buildPermissionBody(wrist);
        HttpClient.sendRequest(url, UserSession.readToken(), body, new WristSetPermissionSaveCallback(this, this));
    }


    /**
     * Built with this activity twice and installed on the shared device in initDevice.
     */
    private AbsBleCallback deviceCallback = new WristSetPermissionCallback(this, this);


}
