/*
 * Shows one permission on a lock, read from the EXTRA_LOCK and EXTRA_PERMISSION extras, and lets
 * the owner delete, freeze or unfreeze it. Each lock-side change is a chain of handler messages. A
 * Bluetooth command goes to the lock first (after a scan if the device is not connected), and for
 * delete and freeze the server request is posted only after a reply arrives with an accepted code.
 * The Bluetooth callback is attached to the shared device while the screen is in the foreground
 * and detached on pause, so replies reach this screen only then. The lock, user and permission
 * fields are shared by the handler, the request builders and the callback objects, which all
 * receive this activity.
 */
package com.bravitor.c01.ui.activity.permission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;

/**
 * Description:权限详情页面
 */
public class PermissionContentActivity extends BaseActivity implements View.OnClickListener {

    //姓名
    private TextView nameText;
    //手机号码
    private TextView phoneText;
    //权限等级
    private TextView levelText;
    //有效期
    private TextView startTimeText;
    //有效期
    private TextView endTimeText;
    //权限状态
    private TextView statusText;
    private TextView pendingTag;

    private Button deleteButton;
    private Button freezeButton;

    /**
     * Created in the field initializer with this activity, so it already exists when initView
     * attaches it to the device; the same instance is re-attached in every onResume.
     */
    private AbsBleCallback bleCallback = new PermissionSyncCallback(this, this);

    private Lock lock;
    /**
     * Taken from the lock in initView; unlike lock and permission it is not part of the saved
     * instance state.
     */
    private User user;
    private Permission permission;

    @Override
    public void initView(View contentView) {
        // With no extras nothing is read here, and lock, user and permission all stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");

            // The return skips all view setup, so a screen opened without a lock is closed before
            // anything is bound.
            if (lock == null) {
                finish();
                return;
            }

            user = lock.getUser();
            permission = (Permission) bundle.getSerializable("EXTRA_PERMISSION");
        }

        // Runs before the views are bound, so lock replies are routed to this screen from the
        // start.
        initDevice();

        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.permission_details);

        levelText = findViewById(R.id.level_txt);
        nameText = findViewById(R.id.name_txt);
        phoneText = findViewById(R.id.phone_txt);
        startTimeText = findViewById(R.id.start_txt);
        endTimeText = findViewById(R.id.end_txt);
        statusText = findViewById(R.id.status_txt);
        pendingTag = findViewById(R.id.pending_active_tag);
        deleteButton = findViewById(R.id.btn_delete);
        freezeButton = findViewById(R.id.btn_frozen);

        deleteButton.setOnClickListener(this);
        freezeButton.setOnClickListener(this);

        // Without a permission the text views keep their layout defaults, and both buttons only
        // log an error when tapped.
        if (permission != null) {
            //姓名
            if (permission.getUser_name() != null) {
                nameText.setText(permission.getUser_name());
            } else {
                nameText.setText("- -");
            }
            //手机号码
            phoneText.setText(permission.getCellphone());
            //开始时间
            startTimeText.setText(permission.getStart_time());
            //结束时间
            endTimeText.setText(permission.getEnd_time());

            //权限等级
            switch (permission.getLevel()) {
                // Levels other than 1 and 2 leave the level text as it is in the layout.
                case 1:
                    levelText.setText(R.string.permission_admin);
                    break;
                case 2:
                    levelText.setText(R.string.permission_normal_user);
                    break;
            }

            //权限状态
            switch (permission.getStatus()) {
                // Status sets both the text and the freeze button. 0 and 1 get the freeze style, 2
                // gets unfreeze, and 3 gets the unfreeze background with the restore label. Only 0
                // shows the pending tag, and other values change nothing.
                case 0:
                    statusText.setText(R.string.permission_pending);
                    freezeButton.setBackgroundResource(R.drawable.bg_btn_freeze);
                    freezeButton.setText(R.string.permission_freeze);
                    pendingTag.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    statusText.setText(R.string.permission_active);
                    freezeButton.setBackgroundResource(R.drawable.bg_btn_freeze);
                    freezeButton.setText(R.string.permission_freeze);
                    break;
                case 2:
                    statusText.setText(R.string.permission_frozen_state);
                    freezeButton.setBackgroundResource(R.drawable.bg_btn_unfreeze);
                    freezeButton.setText(R.string.permission_unfreeze);
                    break;
                case 3:
                    statusText.setText(R.string.permission_expired);
                    freezeButton.setBackgroundResource(R.drawable.bg_btn_unfreeze);
                    freezeButton.setText(R.string.permission_restore);
                    break;
            }
        }

        // For model E20 the title switches and the week, period, create and password views are
        // hidden. Comparing from the literal side also handles a null model without an error.
        if ("E20".equals(lock.getModel())) {
            titleBar.setTitle(R.string.shared_user_details);
            findViewById(R.id.week_text).setVisibility(View.GONE);
            findViewById(R.id.week_check_view).setVisibility(View.GONE);
            findViewById(R.id.tv_period).setVisibility(View.GONE);
            findViewById(R.id.text_period_confirm).setVisibility(View.GONE);
            findViewById(R.id.tap_to_create).setVisibility(View.GONE);
            findViewById(R.id.view_password).setVisibility(View.GONE);
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_permission_content, null);
    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_delete) {
            if (permission == null) {
                Logger2.error("View the permissions interface, click delete when extra_permission = null");
                return;
            } else {
                confirmDelete(permission);
            }
        } else if (viewId == R.id.btn_frozen) {
            if (permission == null) {
                Logger2.error("View the permissions interface, click btn_frozen when extra_permission = null");
                return;
            } else {
                // The freeze button does not talk to the lock directly; it first posts the role
                // query, and the permission is handed on to that request's callback.
                changeRole(user, permission);
            }

        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Obtained from BaseApplication, so it is shared with the whole application rather than owned
     * by this screen.
     */
    BleDevice device;
    /**
     * Holds the activity weakly; each message number is one step of a delete, freeze or unfreeze
     * chain.
     */
    PermissionContentHandler handler = new PermissionContentHandler(this);

    private void initDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(bleCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            // Re-attaching here restores reply delivery after onPause cleared the callback.
            device.setCallback(bleCallback);
        }
    }

    @Override
    protected void onPause() {
        if (device != null) {
            // Detached before super.onPause so lock replies stop driving this screen's dialogs
            // while it is hidden.
            device.setCallback(null);
        }
        super.onPause();
    }

    int counter = 0;
    //当前操作类型
    int permissionType = 0;

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        if (saveInstanceState != null) {
            lock = (Lock) saveInstanceState.getSerializable("EXTRA_LOCK");
            permission = (Permission) saveInstanceState.getSerializable("EXTRA_PERMISSION");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both objects must be Serializable for this; onRestoreInstanceState reads them back under
        // the same keys.
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_PERMISSION", permission);
    }

    class PermissionContentHandler extends Handler {

        private WeakReference<PermissionContentActivity> activityRef;

        public PermissionContentHandler(PermissionContentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cleared reference means the activity is gone, so the message is dropped instead of
            // touching dead views.
            PermissionContentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                //开始扫描蓝牙门锁
                case 0:
                    // The callback's timer is restarted before the scan starts, then the device
                    // scans for this screen's lock.
                    if (bleCallback != null) {
                        bleCallback.restartTimer();
                    }
                    device.startScanForLock(lock);
                    break;
                //发送权限指令
                case 72:
                    showLoadingDialogWithText(R.string.deleting_user_on_lock);
                    // Delete command: first argument 0 and third argument 0, with the permission's
                    // uid, level and time range. Sending does not wait for the lock; the outcome
                    // is handled by the result messages below.
                    BleCommands.sendPermission(0,
                            permission.getUid(),
                            0,
                            permission.getLevel(),
                            permission.getStart_time(),
                            permission.getEnd_time(),
                            "");
                    break;
                //删除权限
                case 73:
                    deletePermission();
                    break;
                //处理指令结果，3 或 9 时继续删除权限
                case 74:
                    dismissLoadingDialog();
                    // A null object skips both the toast and the server step, so the user sees
                    // only the dialog close.
                    BaseCommand cmd = (SetLockCommand) msg.obj;
                    if (cmd != null) {
                        int result = cmd.getResult();
                        switch (result) {
                            case 3:
                            case 9:
                                sendEmptyMessage(73);
                                break;
                            default:
                                // Any other code ends the chain: the toast text comes from
                                // SetLockCommand's code-to-message mapping, and the server record
                                // is left as it is.
                                showToastById(SetLockCommand.getMessageResId(result));
                                break;
                        }
                    }
                    break;
                //发送权限指令
                case 75:
                    showLoadingDialogWithText(R.string.freezing_user);
                    // Freeze and unfreeze both pass 2 as the first argument and differ only in the
                    // third, 0 here and 1 in message 78.
                    BleCommands.sendPermission(2,
                            permission.getUid(),
                            0,
                            permission.getLevel(),
                            permission.getStart_time(),
                            permission.getEnd_time(),
                            "");
                    break;
                //冻结权限
                case 76:
                    dismissLoadingDialog();
                    // Reached only after an accepted freeze reply, so the server record follows
                    // the lock's state.
                    freezePermission();
                    break;
                //处理指令结果，3 或 9 时继续冻结权限
                case 77:
                    dismissLoadingDialog();
                    BaseCommand setLockCommand = (SetLockCommand) msg.obj;
                    if (setLockCommand != null) {
                        int resultCode = setLockCommand.getResult();
                        switch (resultCode) {
                            case 3:
                            case 9:
                                sendEmptyMessage(76);
                                break;
                            default:
                                showToastById(SetLockCommand.getMessageResId(setLockCommand.getResult()));
                                break;
                        }
                    }
                    break;
                //发送权限指令
                case 78:
                    showLoadingDialogWithText(R.string.unfreezing_user);
                    BleCommands.sendPermission(2,
                            permission.getUid(),
                            1,
                            permission.getLevel(),
                            permission.getStart_time(),
                            permission.getEnd_time(),
                            "");
                    break;
                //解除冻结权限
                case 79:
                    dismissLoadingDialog();
                    unfreezePermission();
                    break;
                case 80:
                    dismissLoadingDialog();
                    BaseCommand setLockCommand1 = (SetLockCommand) msg.obj;
                    // Unlike 74 and 77, no result code here leads on to a server call; every code
                    // only produces its toast.
                    if (setLockCommand1 != null) {
                        int resultCode = setLockCommand1.getResult();
                        showToastById(SetLockCommand.getMessageResId(resultCode));
                    }
                    break;
                case 5:
                    dismissLoadingDialog();
                    SetNetworkTimeCommand result = (SetNetworkTimeCommand) msg.obj;
                    // This toast is shown whatever the reply contains.
                    showToastById(R.string.toast_set_time_failed);
                    break;
            }
        }
    }

    /**
     * @explain 删除权限
     */
    final void deletePermission() {
        // The path holds the permission's uid and then its serial; the POST has an empty body, and
        // PermissionDeleteCallback receives this activity.
        String path = "/app/lock/users/delete/" + permission.getUid() + "/" + permission.getSn();
        HttpClient.post(path, UserSession.getToken(), "", new PermissionDeleteCallback(this, this));
    }

    void refreshPermissions() {
        // Server-side delete only, with no Bluetooth step before it.
        deletePermission();
    }

    void completeRefresh() {
        // Server-side unfreeze only, with no Bluetooth step before it.
        unfreezePermission();
    }

    /**
     * @explain 冻结权限
     */
    private void freezePermission() {
        String path = "/app/lock/users/frozen/" + permission.getUid() + "/" + permission.getSn();
        HttpClient.post(path, UserSession.getToken(), "", new PermissionFreezeCallback(this, this));
    }

    /**
     * @explain 解除冻结权限
     */
    final void unfreezePermission() {
        String path = "/app/lock/users/unfrozen/" + permission.getUid() + "/" + permission.getSn();
        HttpClient.post(path, UserSession.getToken(), "", new PermissionUnfreezeCallback(this, this));
    }

    private void changeRole(final User user, Permission permission) {
        int userRole = user.getLevel();
        // The URL is built from the lock owner's serial and level, not from the permission being
        // changed.
        String url = "/app/app-user/role/users/" + user.getSn() + "/" + userRole;
        HttpClient.post(url, UserSession.getToken(), new PermissionContentQueryCallback(this, this, permission));
    }

    /**
     * @explain 查询用户角色
     */
    private void checkRole(final User user, final Permission permission) {
        //获取用户角色
        int userRole = user.getLevel();
        String url = "/app/app-user/role/users/" + user.getSn() + "/" + userRole;

        // Same URL as changeRole; only the callback class differs, so the same query leads on
        // through PermissionContentCheckCallback instead.
        HttpClient.post(url, UserSession.getToken(), new PermissionContentCheckCallback(this, this, permission));
    }

    /**
     * @explain 确认删除权限
     */
    private void confirmDelete(final Permission permission) {
        // The dialog is skipped while the activity is finishing, so it is never shown on a window
        // that is going away.
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.init();
            builder.setMode(1);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.msg_sure_delete);
            // Only the positive button has a listener, and it receives this activity and the
            // permission to delete.
            builder.setPositiveButton(R.string.ok, new PermissionContentClickListener(this, permission));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    void confirmUnbind(Permission permission) {
        // Only the network is checked, because this path starts with the server role query rather
        // than a Bluetooth command.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        permissionType = 1;
        checkRole(user, permission);
    }

    void handleStatusChange(Permission permission) {
        //检查蓝牙是否可用
        if (!BleUtils.isBluetoothEnabled()) {
            // Bluetooth, location and network are checked in that order; the first one missing
            // shows its message and nothing is sent.
            showToastById(R.string.bluetooth_off);
            return;
        }

        //检查GPS是否可用
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }

        //检查网络
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }

        // Set only after all three checks pass, so a refused attempt leaves the previous value.
        permissionType = 3;

        //已连接则直接发送指令，否则先扫描门锁
        if (device.isConnected()) {
            // Message 78 is the unfreeze command step; message 0 scans for the lock first.
            handler.sendEmptyMessage(78);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    void handleOpenPermission(Permission permission) {
        //检查蓝牙是否可用
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.bluetooth_off);
            return;
        }

        //检查GPS是否可用
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_off);
            return;
        }

        //检查网络
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }

        // Same checks as handleStatusChange, but this path records 2 and its command step is
        // message 75, the freeze command.
        permissionType = 2;

        //已连接则直接发送指令，否则先扫描门锁
        if (device.isConnected()) {
            handler.sendEmptyMessage(75);
        } else {
            handler.sendEmptyMessage(0);
        }
    }
}
