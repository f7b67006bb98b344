/*
 * Shows the users who hold permissions on one lock and lets the owner delete, freeze or unfreeze
 * each permission. The list comes from an HTTP GET keyed by the lock user's sn and level, and a
 * pull to refresh or a RefreshEvent reloads it. A change to a permission first goes to the lock
 * over Bluetooth, then to the server. The request methods store the target in the permission field
 * and the kind of change in pendingAction. ActivityHandler messages and bleListener replies then
 * move the change from connecting to sending the lock command to the server call. Both fields must
 * stay unchanged until the lock answers.
 */
package com.bravitor.c01.ui.activity.permission;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.R;
import com.bravitor.c01.account.UserSession;
import com.bravitor.c01.adapter.BaseItemAdapter;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.ble.BleCallback2;
import com.bravitor.c01.ble.BleDevice;
import com.bravitor.c01.ble.BleSender;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.ble.packet.BleCommandResponse;
import com.bravitor.c01.ble.packet.BlePacket;
import com.bravitor.c01.ble.packet.BleSetTimeResponse;
import com.bravitor.c01.customview.TitleBar;
import com.bravitor.c01.event.RefreshEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.http.ErrorMessages;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
import com.bravitor.c01.httpresult.GetPermissionResult;
import com.bravitor.c01.ui.base.BasePullRefreshListViewActivity;
import com.bravitor.c01.util.ConnectionUtils;
import com.bravitor.c01.util.LocationChecker;
import com.bravitor.c01.util.Logger2;

import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 分配权限
 */
public class AssignPermisionActivity extends BasePullRefreshListViewActivity {
    /**
     * Every Bluetooth step runs through this handler's messages on the main thread, so steps taken
     * from BLE callbacks and from clicks happen in one order.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Comes from the EXTRA_LOCK extra, or from saved state after a restore; user is always read
     * from it and is null whenever the lock is null.
     */
    private Lock lock;
    private User user;
    /**
     * Reassigned in every onResume from the application-wide device, so the request methods need
     * onResume to have run before any click.
     */
    private BleDevice bleDevice;

    /**
     * 响应蓝牙后,处理的操作
     * 1: 删除
     * 2: 停用
     * 3: 启用
     */
    private int pendingAction = 0;
    /**
     * The permission the current Bluetooth and server change acts on. It is set only by the
     * request methods and read by the handler and by the three HTTP calls, so a new request
     * replaces the target of any earlier one that is still running.
     */
    private Permission permission;

    /**
     * Created in initView; the null checks elsewhere cover callbacks that arrive before that.
     */
    private PermissionAdapter permissionAdapter;

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    protected int getEmptyImageRes() {
        return R.mipmap.empty_permission;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_permission;
    }

    @Override
    protected void initView(View contentView) {
        // With no extras at all, lock and user stay null and loadData returns without loading;
        // only a present bundle without a lock closes the screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        }

        TitleBar titleBar = getTitleBar();
        titleBar.setTitle(R.string.assign_permission);
        titleBar.setRightType(2);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭列表左滑
                if (permissionAdapter != null) {
                    // Closes any row left swiped open, so it is not still open when this screen
                    // comes back after the add screen.
                    permissionAdapter.closeAllExcept((SwipeLayout) null);
                }

                //跳转
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_LOCK", lock);
                launchActivity(AddPermissionActivity.class, bundle);
            }
        });

        permissionAdapter = new PermissionAdapter();
        listView.setAdapter(permissionAdapter);
        // The first load starts only when the network is up; otherwise the no-network view shows
        // until a later refresh.
        if (ConnectionUtils.isNetworkAvailable()) {
            startRefresh();
        } else {
            showNoNetwork();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here routes lock replies to this screen's bleListener each time it returns to
        // the front.
        bindBleDevice();
        // Clearing the action means a late time-sync or command reply from before the pause starts
        // nothing.
        pendingAction = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the lock is saved; user is derived from it again on restore.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued Bluetooth steps so none of them runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void loadData(boolean showLoading) {
        // Without a lock and its user there is no sn or level to build the request from.
        if (lock == null || user == null) {
            Logger2.log("extra_lock = null或extra_user = null");
            return;
        }

        int role = user.getLevel();
        // For a user with sn "A1" and level 2 the path is "/lock/role/users/A1/2".
        String url = "/lock/role/users/" + user.getSn() + "/" + role;

        HttpClient.get(url, UserSession.getToken(), new HttpCallback<GetPermissionResult>(this) {
            @Override
            public void onSuccess(GetPermissionResult order) {
                if (order != null) {
                    ArrayList<Permission> permissionList = order.getData();
                    if (permissionAdapter != null) {
                        // The result's list replaces the adapter's data as a whole; a null result
                        // leaves the current rows as they are.
                        permissionAdapter.setData(permissionList);
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    AssignPermisionActivity.this.showToast(ErrorMessages.getMessage(apiResponse.getCode()));
                }
            }

            @Override
            public void onFinish() {
                // Runs after success and after failure, so the pull-to-refresh indicator always
                // stops.
                AssignPermisionActivity.this.stopRefresh();
            }
        });
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        // Any RefreshEvent reloads the list through the same path as a pull to refresh.
        startRefresh();
    }

    /**
     * 删除前确认弹框
     */
    private void confirmDelete(final Permission permission) {
        // A dialog cannot be shown for a finishing activity, so the request is dropped.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_delete);
        builder.setMessage(R.string.dialog_title_content);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Only a confirm starts the Bluetooth delete; cancel just closes the dialog.
                requestDelete(permission);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * 调用接口删除分配权限
     */
    private void deletePermission() {
        // Reads the shared permission field, so this runs only after requestDelete has set it; uid
        // 5 with sn "A1" gives "/user/lock/delete/5/A1".
        String url = "/user/lock/delete/" + permission.getUid() + "/" + permission.getSn();
        HttpClient.post(url, UserSession.getToken(), "", new HttpCallback(this) {
            @Override
            public void onSuccess(Object t) {
                // A success body is cast to ApiResponse; its code picks the message shown, and the
                // list is then reloaded to show the change.
                onResult((ApiResponse) t);
            }

            public void onResult(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    AssignPermisionActivity.this.showToast(ErrorMessages.getMessage(apiResponse.getCode()));
                    AssignPermisionActivity.this.startRefresh();
                }
            }

            @Override
            public void onFailure(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    AssignPermisionActivity.this.showToast(ErrorMessages.getMessage(apiResponse.getCode()));
                }
            }

            @Override
            public void onFinish() {
                // Also hides the loading shown when the lock command was sent, because case 73
                // calls this without hiding it first.
                AssignPermisionActivity.this.dismissLoading();
                AssignPermisionActivity.this.stopRefresh();
            }
        });
    }

    /**
     * 调用接口停用分配权限
     */
    private void freezePermission() {
        // Same flow as deletePermission but on the frozen path; it runs after the lock has
        // accepted the freeze command.
        String url = "/user/lock/frozen/" + permission.getUid() + "/" + permission.getSn();
        HttpClient.post(url, UserSession.getToken(), "", new HttpCallback(this) {
            @Override
            public void onSuccess(Object t) {
                onResult((ApiResponse) t);
            }

            public void onResult(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    AssignPermisionActivity.this.showToast(ErrorMessages.getMessage(apiResponse.getCode()));
                    AssignPermisionActivity.this.startRefresh();
                }
            }

            @Override
            public void onFailure(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    AssignPermisionActivity.this.showToast(ErrorMessages.getMessage(apiResponse.getCode()));
                }
            }

            @Override
            public void onFinish() {
                AssignPermisionActivity.this.dismissLoading();
                AssignPermisionActivity.this.stopRefresh();
            }
        });
    }

    /**
     * 调用接口解冻权限
     */
    private void unfreezePermission() {
        // Called from case 79 once the lock has accepted the unfreeze command.
        String url = "/user/lock/unfrozen/" + permission.getUid() + "/" + permission.getSn();
        HttpClient.post(url, UserSession.getToken(), "", new HttpCallback(this) {
            @Override
            public void onSuccess(Object t) {
                onResult((ApiResponse) t);
            }

            public void onResult(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    AssignPermisionActivity.this.showToast(ErrorMessages.getMessage(apiResponse.getCode()));
                    AssignPermisionActivity.this.startRefresh();
                }
            }

            @Override
            public void onFailure(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    AssignPermisionActivity.this.showToast(ErrorMessages.getMessage(apiResponse.getCode()));
                }
            }

            @Override
            public void onFinish() {
                AssignPermisionActivity.this.dismissLoading();
                AssignPermisionActivity.this.stopRefresh();
            }
        });
    }

    /**
     * Each row swipes open to show a freeze or unfreeze control and a delete control; a tap on the
     * row content opens the permission's details.
     */
    private class PermissionAdapter extends BaseItemAdapter implements View.OnClickListener {

        @Override
        public int getSwipeLayoutId(int pos) {
            return R.id.item_ll_permission;
        }

        @Override
        public View createView(int position, ViewGroup parent) {
            // Inflated without a parent; setting click-to-close lets a tap on an open row close
            // it.
            View view = View.inflate(getApplicationContext(), R.layout.item_permission, null);
            ((SwipeLayout) view.findViewById(getSwipeLayoutId(position))).setClickToClose(true);
            return view;
        }

        @Override
        public void bindView(int position, View convertView) {
            //绑定控件
            View ll_content = convertView.findViewById(R.id.ll_content);
            ImageView iv_permission = (ImageView) convertView.findViewById(R.id.iv_permission);
            TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            TextView tv_account = (TextView) convertView.findViewById(R.id.tv_account);
            TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);

            View ll_frozen = convertView.findViewById(R.id.ll_frozen);
            TextView tv_frozen = (TextView) convertView.findViewById(R.id.tv_frozen);
            ImageView iv_frozen = (ImageView) convertView.findViewById(R.id.iv_frozen);

            TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);

            // Listeners are set on every bind, and the tags below carry the row's permission to
            // the shared onClick, so a recycled view always acts on its current item.
            ll_content.setOnClickListener(this);
            ll_frozen.setOnClickListener(this);
            tv_delete.setOnClickListener(this);

            //得到类型和数据
            Permission permission = (Permission) getItem(position);

            if (permission != null) {
                ll_content.setTag(permission);
                tv_delete.setTag(permission);
                ll_frozen.setTag(permission);

                //设置数据
                tv_username.setText(permission.getUser_name());
                tv_account.setText(permission.getCellphone());
                int level = permission.getLevel();
                // Level 1 shows the child icon and green label and level 2 the plain icon and
                // yellow label; other levels set nothing here.
                switch (level) {
                    case 1:
                        iv_permission.setBackgroundResource(R.mipmap.permission_child);
                        tv_type.setText(R.string.child);
                        tv_type.setTextColor(getResources().getColor(R.color.colorGreen));
                        tv_type.setBackgroundResource(R.drawable.box_corners_green_stroke);
                        break;
                    case 2:
                        iv_permission.setBackgroundResource(R.mipmap.permission_plain);
                        tv_type.setText(R.string.plain);
                        tv_type.setTextColor(getResources().getColor(R.color.colorYellow));
                        tv_type.setBackgroundResource(R.drawable.box_corners_yellow_stroke);
                        break;
                }

                int status = permission.getStatus();
                // The control shows the change a tap would make: statuses 0 and 1 show the freeze
                // label and status 2 the unfreeze label, matching the branches in onClick.
                switch (status) {
                    case 0:
                    case 1:
                        iv_frozen.setBackgroundResource(R.mipmap.permission_frozen);
                        tv_frozen.setText(R.string.frozen);

                        tv_frozen.setTextColor(getResources().getColor(R.color.color_text));
                        break;
                    case 2:
                        iv_frozen.setBackgroundResource(R.mipmap.permission_unfrozen);
                        tv_frozen.setText(R.string.unfrozen);

                        tv_frozen.setTextColor(getResources().getColor(R.color.colorGreen));

                        break;
                    default:
                        Logger2.log("获取权限列表,未知的权限状态");
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Closes every swiped row before handling the tap, whichever control was hit.
            closeAllExcept((SwipeLayout) null);
            Permission permission = (Permission) v.getTag();

            switch (v.getId()) {
                case R.id.ll_content:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    bundle.putSerializable("EXTRA_PERMISSION", permission);
                    AssignPermisionActivity.this.launchActivity(PermissionContentActivity.class, bundle);
                    break;
                case R.id.tv_delete:
                    if (permission != null) {
                        confirmDelete(permission);
                    } else {
                        Logger2.log("删除权限时,权限为null");
                    }

                    break;
                case R.id.ll_frozen:
                    if (permission != null) {
                        int status = permission.getStatus();
                        // Status 0 gets a toast instead of a request, even though its control
                        // looks the same as status 1.
                        if (status == 0) {
                            AssignPermisionActivity.this.showToast(R.string.frozen_fail_not_active);
                        } else if (status == 1) {
                            requestFreeze(permission);
                        } else if (status == 2) {
                            requestUnfreeze(permission);
                        }
                    } else {
                        Logger2.log("停启用权限时,权限为null");
                    }
                    break;
            }
        }
    }

    /**
     * Reads the outer activity's fields directly; the weak reference only serves to skip messages
     * once the activity is gone. Each change has a send message, a success message and an error
     * message: 72, 73 and 74 for delete, 75, 76 and 77 for freeze, 78, 79 and 80 for unfreeze.
     */
    private class ActivityHandler extends Handler {

        private WeakReference<AssignPermisionActivity> activityRef;

        public ActivityHandler(AssignPermisionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the message once the activity has been collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                //蓝牙未连接,先连接
                case 0:
                    // The request methods post this when the lock is not connected; the action
                    // resumes only when bleListener gets a valid time-sync reply with status 1.
                    bleDevice.connect(lock);
                    break;
                //校时失败
                case 5:
                    //停止loading
                    AssignPermisionActivity.this.dismissLoading();
                    BleSetTimeResponse bleSetTimeResponse = (BleSetTimeResponse) msg.obj;
                    // Time-sync replies with a status other than 1 end here, with the loading
                    // closed and no further step taken.
                    AssignPermisionActivity.this.showToast(R.string.set_time_fail);
                    break;
                //蓝牙删除权限
                case 72:
                    // The loading stays up until the lock's command reply reaches 73 or 74.
                    AssignPermisionActivity.this.showLoading(R.string.ble_deleting_permission);
                    // Delete sends 0 as the first argument, where freeze and unfreeze send 2, with
                    // the permission's uid, level and time window.
                    BleSender.sendUserCommand(0, permission.getUid(), 0, permission.getLevel(),
                            permission.getStart_time(), permission.getEnd_time(), "");
                    break;
                case 73:
                    // The lock accepted the delete, so the server record is removed next;
                    // deletePermission hides the loading when it finishes.
                    deletePermission();
                    break;
                case 74:
                    //停止loading
                    AssignPermisionActivity.this.dismissLoading();
                    BleCommandResponse response = (BleCommandResponse) msg.obj;
                    if (response != null) {
                        int code = response.getErrorCode();
                        // Error codes 3 and 9 are handled like acceptance, so the server delete
                        // still runs; any other code only shows that code's message.
                        if (code == 3 || code == 9) {
                            sendEmptyMessage(73);
                        } else {
                            AssignPermisionActivity.this.showToast(BleCommandResponse.getErrorMessage(code));
                        }
                    }
                    break;
                //蓝牙停用权限
                case 75:
                    AssignPermisionActivity.this.showLoading(R.string.ble_frozen_permission);
                    // Same call as delete except that the first argument is 2 instead of 0.
                    BleSender.sendUserCommand(2, permission.getUid(), 0,
                            permission.getLevel(), permission.getStart_time(),
                            permission.getEnd_time(), "");
                    break;
                case 76:
                    //停止loading
                    AssignPermisionActivity.this.dismissLoading();
                    // Freeze on the server only after the lock has accepted the command.
                    freezePermission();
                    break;
                case 77:
                    //停止loading
                    AssignPermisionActivity.this.dismissLoading();
                    BleCommandResponse resFreeze = (BleCommandResponse) msg.obj;
                    if (resFreeze != null) {
                        int code = resFreeze.getErrorCode();
                        if (code == 3 || code == 9) {
                            // As with delete, error codes 3 and 9 still go on to the server
                            // freeze.
                            sendEmptyMessage(76);
                        } else {
                            AssignPermisionActivity.this.showToast(BleCommandResponse
                                    .getErrorMessage(resFreeze.getErrorCode()));
                        }
                    }
                    break;
                //蓝牙解冻权限
                case 78:
                    AssignPermisionActivity.this.showLoading(R.string.ble_unfrozen_permission);
                    // Differs from the freeze command only in the third argument, which is 1
                    // instead of 0.
                    BleSender.sendUserCommand(2, permission.getUid(), 1,
                            permission.getLevel(), permission.getStart_time(),
                            permission.getEnd_time(), "");
                    break;
                case 79:
                    //停止loading
                    AssignPermisionActivity.this.dismissLoading();
                    // Unfreeze on the server only after the lock has accepted the command.
                    unfreezePermission();
                    break;
                case 80:
                    //停止loading
                    AssignPermisionActivity.this.dismissLoading();
                    BleCommandResponse unfreezeResponse = (BleCommandResponse) msg.obj;
                    if (unfreezeResponse != null) {
                        int code = unfreezeResponse.getErrorCode();
                        // Unlike delete and freeze, every error code here only shows its message
                        // and never goes on to the server call.
                        AssignPermisionActivity.this.showToast(BleCommandResponse.getErrorMessage(code));
                    }
                    break;
            }
        }
    }

    /**
     * Turns lock replies into handler messages using pendingAction. Command 2 is the time-sync
     * reply and command 3 is the reply to a user command; other commands are ignored.
     */
    private BleCallback2 bleListener = new BleCallback2(this) {
        @Override
        public void onReceive(BlePacket blePacket) {
            if (blePacket == null) {
                return;
            }
            // The packet's command selects the reply type, and its data array is handed to that
            // type's parse.
            int messageId = blePacket.getCommand();
            int[] data = blePacket.getData();
            switch (messageId) {
                //校时结果
                case 2:
                    // The timeout is cancelled before the reply is checked, so even an invalid
                    // reply stops it.
                    cancelSetTimeTimeout();
                    BleSetTimeResponse setTimeResponse = new BleSetTimeResponse();
                    setTimeResponse.parse(data);
                    boolean successed = setTimeResponse.isValid();
                    if (successed) {
                        int status = setTimeResponse.getStatus();
                        if (status == 1) {
                            // Besides the direct send in the request methods when already
                            // connected, this branch is what turns a valid time-sync reply into
                            // the pending action's lock command; with pendingAction 0 nothing
                            // follows.
                            if (pendingAction == 1) {
                                handler.sendEmptyMessage(72);
                            } else if (pendingAction == 2) {
                                handler.sendEmptyMessage(75);
                            } else if (pendingAction == 3) {
                                handler.sendEmptyMessage(78);
                            }

                        } else {
                            // Any status other than 1 goes to message 5, which reports a time-sync
                            // failure.
                            handler.obtainMessage(5, setTimeResponse).sendToTarget();
                        }
                    } else {
                        onInvalidResponse();
                    }
                    break;
                //命令下发结果
                case 3:
                    // The command timeout is cancelled first, whether the reply turns out valid or
                    // not.
                    cancelCommandTimeout();
                    BleCommandResponse bleCommandResponse =
                            new BleCommandResponse();
                    bleCommandResponse.parse(data);
                    boolean sentSuccess = bleCommandResponse.isValid();
                    if (sentSuccess) {
                        // Status 1 sends the action's success message (73, 76 or 79) and any other
                        // status its error message (74, 77 or 80), with the parsed reply attached
                        // for the error code.
                        if (pendingAction == 1) {
                            //删除
                            int status = bleCommandResponse.getStatus();
                            if (status == 1) {
                                handler.obtainMessage(73, bleCommandResponse).sendToTarget();
                            } else {
                                handler.obtainMessage(74, bleCommandResponse).sendToTarget();
                            }
                        } else if (pendingAction == 2) {
                            //停用
                            int status = bleCommandResponse.getStatus();
                            if (status == 1) {
                                handler.obtainMessage(76, bleCommandResponse).sendToTarget();
                            } else {
                                handler.obtainMessage(77, bleCommandResponse).sendToTarget();
                            }
                        }
                        //解冻
                        else if (pendingAction == 3) {
                            int status = bleCommandResponse.getStatus();
                            if (status == 1) {
                                handler.obtainMessage(79, bleCommandResponse).sendToTarget();
                            } else {
                                handler.obtainMessage(80, bleCommandResponse).sendToTarget();
                            }
                        }
                    } else {
                        onInvalidResponse();
                    }
                    break;
            }
        }
    };

    /**
     * Takes the application-wide device and makes this screen its reply listener, replacing
     * whatever listener it had before.
     */
    private void bindBleDevice() {
        bleDevice = BaseApplication.getDevice();
        bleDevice.setCallback(bleListener);
    }

    /**
     * Bluetooth, location and network must all be available, because the change goes to the lock
     * first and then to the server; each failed check shows its own prompt and sets nothing.
     */
    private void requestDelete(Permission permission) {
        if (!BleUtils.isBluetoothEnabled()) {
            showToast(R.string.please_turn_on_ble);
            return;
        }

        if (!LocationChecker.isLocationEnabled()) {
            showToast(R.string.please_allow_gps_permission);
            return;
        }

        if (!ConnectionUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Both fields are set before any message is posted, so the handler and bleListener see the
        // right action and target.
        pendingAction = 1;
        this.permission = permission;

        // A connected lock gets the delete command right away; otherwise message 0 connects first
        // and the time-sync reply resumes the delete.
        if (bleDevice.isConnected()) {
            handler.sendEmptyMessage(72);
        } else {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Same checks and flow as requestDelete, with action 2 and freeze message 75.
     */
    private void requestFreeze(Permission permission) {
        if (!BleUtils.isBluetoothEnabled()) {
            showToast(R.string.please_turn_on_ble);
            return;
        }

        if (!LocationChecker.isLocationEnabled()) {
            showToast(R.string.please_allow_gps_permission);
            return;
        }

        if (!ConnectionUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        pendingAction = 2;
        this.permission = permission;

        if (bleDevice.isConnected()) {
            handler.sendEmptyMessage(75);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same checks and flow as requestDelete, with action 3 and unfreeze message 78.
     */
    private void requestUnfreeze(Permission permission) {
        if (!BleUtils.isBluetoothEnabled()) {
            showToast(R.string.please_turn_on_ble);
            return;
        }

        if (!LocationChecker.isLocationEnabled()) {
            showToast(R.string.please_allow_gps_permission);
            return;
        }

        if (!ConnectionUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        pendingAction = 3;
        this.permission = permission;

        if (bleDevice.isConnected()) {
            handler.sendEmptyMessage(78);
        } else {
            handler.sendEmptyMessage(0);
        }
    }
}
