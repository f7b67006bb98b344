/*
 * Shows the users who hold permissions on one lock as a pull-to-refresh list of swipeable rows,
 * and runs the delete, freeze and unfreeze steps for a chosen row. The lock arrives in the
 * EXTRA_LOCK extra or in the saved state, and its owner's sn and level build the query that fills
 * the list; groupPermissions turns the reply into level sections with header rows. A row action
 * stores its target in selectedPermission and its step in operationType, then posts a message to
 * PermissionHandler. The handler connects the shared BLE device, sends the lock command and reads
 * the SetLockCommand result, and only after that calls the server. Both fields must be set before
 * those messages run, and onResume clears operationType.
 */
package com.bravitor.c01.ui.activity.permission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.bravitor.c01.adapter.ListDataAdapter;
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
import com.bravitor.c01.event.PermissionChangedEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseSwipeAdapterPullRefreshListViewActivity;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

// 分配权限
public class AssignPermisionActivitySwipeAdapter extends BaseSwipeAdapterPullRefreshListViewActivity implements OnClickListener {
    /**
     * 锁对象
     */
    Lock lock;
    /**
     * Owner of the loaded lock, taken from lock.getUser(); its sn and level form the role-users
     * URL used by onLoadData, requestRoleUsers and sendPermissionRoleRequest, and onLoadData only
     * logs an error while it is null.
     */
    private User user;

    /**
     * Found and wired only for model "E20" in initContent; for every other model these three
     * fields stay null.
     */
    private LinearLayout lockLayout;
    private LinearLayout addLayout;
    private LinearLayout transferLayout;

    /**
     * Flat list returned by groupPermissions; each call clears and refills it instead of replacing
     * it, so a reference taken from an earlier call sees the new contents.
     */
    private ArrayList<Permission> permissions;
    /**
     * Per-level buckets used while grouping; each gets a header row at index 0 before it is
     * appended to permissions.
     */
    private ArrayList<Permission> level1Permissions;
    private ArrayList<Permission> level2Permissions;

    /**
     * 选择权限
     */
    Permission selectedPermission;
    /**
     * 适配器
     */
    PermissionListAdapter adapter;
    /**
     * Created with the activity on the main thread, so the no-argument Handler binds to the main
     * Looper and every BLE and server step below runs on the UI thread; onDestroy drops its queued
     * messages.
     */
    PermissionHandler handler = new PermissionHandler(this);
    /**
     * 操作类型标识
     */
    int operationType = 0;
    /**
     * Installed on the shared BleDevice by registerDeviceListener on each resume, and reset in
     * handler message 0 before each connect.
     */
    private AbsBleCallback deviceListener = new DeviceResponseCallback(this, this);
    /**
     * Fetched in onResume; freezePermission and unfreezePermission call device.isConnected(), so
     * they rely on onResume having run first.
     */
    BleDevice device;

    /**
     * Posts to the delete path built from the selected permission's uid and sn, with the session
     * token and an empty body; handler message 73 calls it. For uid 7 and sn "A1" the path is
     * /app/lock/users/delete/7/A1.
     */
    void deleteUser() {
        String url = "/app/lock/users/delete/" + selectedPermission.getUid() + "/"
                + selectedPermission.getSn();
        HttpClient.post(url, UserSession.getToken(), "", new RemovePermissionCallback(this, this));
    }

    /**
     * Same shape as deleteUser on the frozen path; handler message 76 calls it after the lock
     * reports status 3 or 9 for the freeze command.
     */
    private void freezeUser() {
        String url = "/app/lock/users/frozen/" + selectedPermission.getUid() + "/"
                + selectedPermission.getSn();
        HttpClient.post(url, UserSession.getToken(), "", new AssignPermissionCallback(this, this));
    }

    /**
     * Same shape on the unfrozen path; handler message 79 calls it.
     */
    void unfreezeUser() {
        String url = "/app/lock/users/unfrozen/" + selectedPermission.getUid() + "/"
                + selectedPermission.getSn();
        HttpClient.post(url, UserSession.getToken(), "", new ClearPermissionCallback(this, this));
    }

    /**
     * Replaces whatever callback the application-wide device held, so BLE replies reach this
     * screen; running it on each resume puts this screen's callback back in place whenever the
     * screen returns.
     */
    private void registerDeviceListener() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceListener);
    }

    @Override
    public void onClick(View v) {
        // The lock travels under EXTRA_LOCK, the same key that initContent and
        // onRestoreInstanceState read back.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        switch (v.getId()) {
            // 添加
            case R.id.add_layout:
                if (adapter != null) {
                    // Closes any open swipe row so the list is not left half-swiped when the
                    // screen returns.
                    adapter.closeAllExcept(null);
                }
                openActivity(AddPermissionActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending message and callback, so no queued BLE or server step
        // runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(PermissionChangedEvent event) {
        // The content screen's delete, freeze and unfreeze callbacks post PermissionChangedEvent
        // before finishing, so returning from that screen reloads this list.
        startRefresh();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the lock under the key written in onSaveInstanceState and derives user from
            // it again; a null bundle or a null lock leaves both fields as they were.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts this screen's BLE callback back on the shared device each time the screen resumes.
        registerDeviceListener();
        // Clears the pending operation marker each time the screen returns. The markers are 1 for
        // delete, 2 for freeze and 3 for unfreeze, as set below.
        operationType = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the lock so onRestoreInstanceState can rebuild both lock and user when the
        // activity is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    // 供回调类调用
    static void requestRoleUpdate(AssignPermisionActivitySwipeAdapter activity, Permission permission) {
        // Static entry point that takes the activity explicitly and forwards to sendRoleUpdate,
        // the delete flow.
        activity.sendRoleUpdate(permission);
    }

    static void requestFreeze(AssignPermisionActivitySwipeAdapter activity, Permission permission) {
        // Forwards to freezePermission, so its Bluetooth, location and network checks still apply.
        activity.freezePermission(permission);
    }

    static void requestUnfreeze(AssignPermisionActivitySwipeAdapter activity, Permission permission) {
        // Forwards to unfreezePermission, with the same checks.
        activity.unfreezePermission(permission);
    }

    void reloadPermissions() {
        // Package-visible way to run the same load as a pull-to-refresh.
        startRefresh();
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    public float dpToPx(int dp) {
        // Converts dp to pixels with the application's display metrics; at density 2.0,
        // dpToPx(110) returns 220.0, which fillValues truncates to an int.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication
                .getApplication().getResources().getDisplayMetrics());
    }

    @Override
    protected int getEmptyBackgroundRes() {
        return R.drawable.ic_blank_permission;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.permission_blank_text;
    }

    protected void getContentView() {
        // Hides R.id.temp only for model "E20"; lock must be non-null here.
        if ("E20".equals(lock.getModel())){
            findViewById(R.id.temp).setVisibility(View.GONE);
        }
    }

    private void requestRoleUsers(User user, Permission permission) {
        // Queries the role users for the owner's sn and level and hands the row's permission to
        // PermissionQueryCallback. With sn "A1" and level 1 the URL is
        // /app/app-user/role/users/A1/1, the same query onLoadData runs but with a different
        // callback.
        int roleLevel = user.getLevel();
        String url = "/app/app-user/role/users/" + user.getSn() + "/" + roleLevel;
        HttpClient.get(url, UserSession.getToken(), new PermissionQueryCallback(this, this,
                permission));
    }

    private void showDeleteConfirm(final Permission permission) {
        // Skips the dialog while the activity is finishing, so no dialog is attached to a closing
        // screen.
        if (!isFinishing()) {
            final CustomDialogBuilder cdb = new CustomDialogBuilder(this);
            cdb.create();
            cdb.hideView(1);
            cdb.setTitle(R.string.delete_permission_confirm_title);
            cdb.setMessage(R.string.delete_permission_confirm_message);
            // Only the positive button acts, through PermissionClickListener, which holds this
            // row's permission.
            cdb.setPositiveButton(R.string.delete, new PermissionClickListener(this, permission));
            cdb.setNegativeButton(R.string.cancel, null);
            cdb.show();
        }
    }

    private void unfreezePermission(Permission permission) {
        // Checks run in the order Bluetooth, location, network; the first failure shows its
        // message and returns before operationType or selectedPermission change.
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.permission_bluetooth_disabled);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_permission);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Marker and target are stored before the message is posted, because handler cases 78 and
        // 79 read selectedPermission when they run.
        operationType = 3;
        selectedPermission = permission;
        // A connected device gets the unfreeze command at once through message 78; otherwise
        // message 0 only starts a connection and this method sends no command.
        if (device.isConnected()) {
            handler.sendEmptyMessage(78);
        } else {
            // 请求蓝牙
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void initContent(View view) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Reads the lock from the launching intent; extras without a lock finish the screen at
        // once, and the owner user is taken from that lock.
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        }
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.assign_permisssion);

        // Model "E20" switches the title and shows the lock, add and transfer rows, with this
        // activity as their click handler; any other model gets a right-hand title bar button
        // handled by RightClickListener instead.
        if ("E20".equals(lock.getModel())){
            titleBar.setTitle(R.string.gloable_permission_title);
            lockLayout = (LinearLayout) findViewById(R.id.lock_layout);
            addLayout = (LinearLayout) findViewById(R.id.add_layout);
            transferLayout = (LinearLayout) findViewById(R.id.transfer_layout);

            lockLayout.setVisibility(View.VISIBLE);
            addLayout.setOnClickListener(this);
            transferLayout.setOnClickListener(this);
        }else{
            titleBar.setRightType(2);
            titleBar.setRightOnClickListener(new RightClickListener(this));
        }
        getContentView();

        // The adapter is set before the first load; without a network showNoNetwork runs and no
        // request is made.
        adapter = new PermissionListAdapter();
        listView.setAdapter(adapter);

        if (NetworkUtils.isNetworkAvailable()) {
            startRefresh();
        } else {
            showNoNetwork();
        }
    }

    /**
     * 冻结权限
     *
     * @param permission
     */
    private void freezePermission(Permission permission) {
        // Same precondition order as unfreezePermission. Marker 2 is set, and if the device is
        // connected message 75 sends the freeze command directly.
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.permission_bluetooth_disabled);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_permission);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Cases 75 and 76 read selectedPermission, so it is stored before the message is posted.
        operationType = 2;
        selectedPermission = permission;
        if (device.isConnected()) {
            handler.sendEmptyMessage(75);
        } else {
            // When the device is not connected, message 0 connects it and the freeze command is
            // not sent from here.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onLoadData(boolean isPullToRefresh) {
            // Loads the list with the same role-users URL as requestRoleUsers, but through
            // PermissionListCallback; if lock or user is missing it only logs an error and sends
            // no request.
            if (lock != null && user != null) {
                int roleLevel = user.getLevel();
                String url = "/app/app-user/role/users/" + user.getSn() + "/" + roleLevel;
                HttpClient.get(url, UserSession.getToken(), new PermissionListCallback(this,
                        this));
            } else {
                Logger2.error("extra_lock = null or extra_user = null");
            }
    }

    /**
     * Splits the reply into level sections: each level-1 or level-2 item is bucketed in input
     * order, items of any other level are dropped, and each non-empty bucket gets a header in
     * front. Input [A level 2, B level 1, C level 3, D level 1] gives [header 1, B, D, header 2,
     * A]; an empty input gives an empty list. originPermission must not be null.
     */
    public ArrayList<Permission> groupPermissions(ArrayList<Permission> originPermission) {
        if (permissions == null) {
            permissions = new ArrayList<>();
        } else {
            permissions.clear();
        }
        if(level1Permissions == null){
            level1Permissions = new ArrayList<>();
        }else {
            level1Permissions.clear();
        }
        if(level2Permissions == null){
            level2Permissions = new ArrayList<>();
        }else {
            level2Permissions.clear();
        }

        Permission permission;
        int permissionSize = originPermission.size();
        for (int posi = 0; posi < permissionSize; posi++) {
            permission = originPermission.get(posi);
            // Clears the header flag on every real item, so a flag set earlier does not make
            // fillValues draw the item as a section header.
            permission.first = false;
            switch (permission.getLevel()) {
                case 1:
                    level1Permissions.add(permission);
                    break;
                case 2:
                    level2Permissions.add(permission);
                    break;
                default:
                    break;
            }
        }
        if (level1Permissions != null && !level1Permissions.isEmpty()) {
            // A header is a fresh Permission carrying only first = true and its level, which
            // fillValues uses to pick the section title.
            permission = new Permission();
            permission.first = true;
            permission.setLevel(1);
            level1Permissions.add(0, permission);
            permissions.addAll(level1Permissions);
        }
        if (level2Permissions != null && !level2Permissions.isEmpty()) {
            permission = new Permission();
            permission.first = true;
            permission.setLevel(2);
            level2Permissions.add(0, permission);
            permissions.addAll(level2Permissions);
        }
        // The returned list is the permissions field itself, which the next call reuses.
        return permissions;
    }

    // 发起查询权限角色请求
    private void sendPermissionRoleRequest(User user, Permission permission) {
        // Same role-users query, but the status button's permission goes to
        // PermissionRoleCallback.
        int roleLevel = user.getLevel();
        String url = "/app/app-user/role/users/" + user.getSn() + "/" + roleLevel;
        HttpClient.get(url, UserSession.getToken(), new PermissionRoleCallback(this, this,
                permission));
    }

    /**
     * Only the network is checked here. It sets marker 1 (delete) and queries role users;
     * PermissionQueryCallback then deletes over the lock, or on the server alone when not activated.
     */
    private void sendRoleUpdate(Permission permission) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Marker 1 is set before the asynchronous query starts, so it is already in place when the
        // query's callback runs.
        operationType = 1;
        requestRoleUsers(user, permission);
    }

    class PermissionHandler extends Handler {
        /**
         * Weak reference to the activity, so a message that arrives after the activity has been
         * collected is ignored; the cases read the outer fields lock, device and
         * selectedPermission directly.
         */
        private WeakReference<AssignPermisionActivitySwipeAdapter> activityRef;

        public PermissionHandler(AssignPermisionActivitySwipeAdapter activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null && activityRef.get() != null) {
                switch (msg.what) {
                    case 0:
                        // 连接设备
                        if (deviceListener != null) {
                            // Resets the BLE callback's state and then connects to this lock; this
                            // case posts no further step itself.
                            deviceListener.reset();
                        }
                        device.connect(lock);
                        break;
                    case 5: {
                        // Message 5 always closes the loading dialog and ends in the time-setting
                        // failure toast.
                        dismissLoadingDialog();
                        SetNetworkTimeCommand connectResult = (SetNetworkTimeCommand) msg.obj;
                        showToastById(R.string.toast_set_time_failed);
                        break;
                    }
                    case 72:
                        showLoadingDialog(R.string.deleting_user_on_lock);
                        // Delete sends the permission command with 0 as the first argument. Freeze
                        // and unfreeze both use 2 and differ only in the third argument, 0 for
                        // freeze and 1 for unfreeze; uid, level and the time window come from
                        // selectedPermission.
                        BleCommands.sendPermissionCommand(0, selectedPermission.getUid(), 0,
                                selectedPermission.getLevel(), selectedPermission.getStart_time(),
                                selectedPermission.getEnd_time(), "");
                        break;
                    case 73:
                        deleteUser();
                        break;
                    case 74: {
                        dismissLoadingDialog();
                        // Lock reply to the delete: status 3 or 9 goes on to the server delete
                        // through message 73, and any other status shows the text SetLockCommand
                        // maps it to, then stops. A null result only closes the dialog.
                        BaseCommand result = (SetLockCommand) msg.obj;
                        if (result != null) {
                            int status = result.getResult();
                            if (status != 3 && status != 9) {
                                showToastById(SetLockCommand.getMessageResId(status));
                                break;
                            }
                            // Queued rather than calling deleteUser directly, so the server step
                            // runs on a later pass of the main loop; for example, status 9 leads
                            // to message 73 and then to the delete POST.
                            sendEmptyMessage(73);
                        }
                        break;
                    }
                    case 75:
                        showLoadingDialog(R.string.freezing_user);
                        BleCommands.sendPermissionCommand(2, selectedPermission.getUid(), 0,
                                selectedPermission.getLevel(), selectedPermission.getStart_time(),
                                selectedPermission.getEnd_time(), "");
                        break;
                    case 76:
                        dismissLoadingDialog();
                        // The loading dialog closes before the server freeze request starts.
                        freezeUser();
                        break;
                    case 77: {
                        dismissLoadingDialog();
                        // Freeze reply, judged like the delete reply: status 3 or 9 continues to
                        // message 76, and any other status shows its message.
                        BaseCommand result = (SetLockCommand) msg.obj;
                        if (result != null) {
                            int status = result.getResult();
                            if (status != 3 && status != 9) {
                                showToastById(SetLockCommand.getMessageResId(result.getResult()));
                                break;
                            }
                            sendEmptyMessage(76);
                        }
                        break;
                    }
                    case 78:
                        showLoadingDialog(R.string.unfreezing_user);
                        BleCommands.sendPermissionCommand(2, selectedPermission.getUid(), 1,
                                selectedPermission.getLevel(), selectedPermission.getStart_time(),
                                selectedPermission.getEnd_time(), "");
                        break;
                    case 79:
                        dismissLoadingDialog();
                        unfreezeUser();
                        break;
                    case 80: {
                        dismissLoadingDialog();
                        // Message 80 shows the text for whatever status the unfreeze reply
                        // carries, 3 and 9 included; the server unfreeze runs only from message
                        // 79.
                        BaseCommand result = (SetLockCommand) msg.obj;
                        if (result != null) {
                            int status = result.getResult();
                            showToastById(SetLockCommand.getMessageResId(status));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Row adapter for the swipe list; it is also the click listener for each row's item, status
     * and mask views, so one onClick handles all three.
     */
    class PermissionListAdapter extends ListDataAdapter implements OnClickListener {

        private PermissionListAdapter() {
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflates a new row; every position uses the same R.id.swipe layout, and a tap on an
            // open row closes it.
            View v = View.inflate(AssignPermisionActivitySwipeAdapter.this, R.layout.item_swipelayout_left, null);
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.setClickToClose(true);

            return v;
        }

        @Override
        public void onClick(View v) {
            // Closes any open swipe row before acting; the permission comes from the tag that
            // fillValues set on the tapped view.
            closeAllExcept(null);
            Permission permission = (Permission) v.getTag();
            switch (v.getId()) {
                // A tap on the mask leads to the delete confirmation; a missing tag only logs an
                // error.
                case R.id.mask_layout:
                    if (permission == null) {
                        Logger2.error("When the permission is deleted, the permission is null");
                        break;
                    }
                    showDeleteConfirm(permission);
                    break;
                // The status button starts the role query with this row's permission.
                case R.id.status_btn:
                    if (permission != null) {
                        sendPermissionRoleRequest(user, permission);
                    } else {
                        Logger2.error("Permission is null when permission is disabled");
                    }
                    break;
                case R.id.item_layout:
                    // A tap on the row opens the detail screen with both the lock and the
                    // permission.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    bundle.putSerializable("EXTRA_PERMISSION", permission);
                    openActivity(PermissionContentActivity.class, bundle);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void fillValues(int position, View view) {
            View itemLayout = view.findViewById(R.id.item_layout);
            ImageView levelImg = (ImageView) view.findViewById(R.id.level_img);
            // phoneTxt is bound to R.id.username_txt and shows the user name; usernameTxt is bound
            // to R.id.phone_txt and shows the cellphone.
            TextView phoneTxt = (TextView) view.findViewById(R.id.username_txt);
            TextView usernameTxt = (TextView) view.findViewById(R.id.phone_txt);
            TextView statusTxt = (TextView) view.findViewById(R.id.status_txt);//状态（正常，未挂失,未生效,失效,冻结）
            TextView firstTxt = (TextView) view.findViewById(R.id.first_txt);//首页的文本
            View statusBtn = view.findViewById(R.id.status_btn);
            TextView stateTxt = (TextView) view.findViewById(R.id.state_txt);//状态（正常，未挂失,冻结）
            ImageView stateImg = (ImageView) view.findViewById(R.id.state_img);//状态图片
            LinearLayout mask = (LinearLayout) view.findViewById(R.id.mask_layout);

            LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.contentlayer);

            itemLayout.setOnClickListener(this);
            statusBtn.setOnClickListener(this);
            mask.setOnClickListener(this);
            Permission permission = (Permission) getItem(position);
            if (permission != null) {
                // The header rule depends on the model: for "E20" only position 0 is a header,
                // with a fixed label; for other models any row with first set is a header,
                // labelled by its level. For a non-E20 list [header 1, B], position 0 shows the
                // master label and position 1 a normal row.
                if(("E20".equals(lock.getModel()) && position == 0)
                        || !"E20".equals(lock.getModel()) && permission.first){
                    //隐藏主内容
                    itemLayout.setVisibility(View.GONE);//隐藏这个也逻辑
                    firstTxt.setVisibility(View.VISIBLE);

                    // A header collapses the content layer to 0 by 0 so only its title shows; the
                    // other branch restores 110 by 70 dp, so each branch sets size and visibility
                    // itself.
                    ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                    contentLayout.setLayoutParams(layoutParams);

                    if(!"E20".equals(lock.getModel())){
                        switch (permission.getLevel()) {
                            case 1:
                                firstTxt.setText(R.string.permission_level_master);
                                break;
                            case 2:
                                firstTxt.setText(R.string.permission_level_normal);
                                break;
                            default:
                                break;
                        }
                    } else {
                        firstTxt.setText("共享用户");
                    }
                } else {
                    //显示主内容
                    itemLayout.setVisibility(View.VISIBLE);
                    firstTxt.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                    layoutParams.width = (int) dpToPx(110);
                    layoutParams.height = (int) dpToPx(70);

                    contentLayout.setLayoutParams(layoutParams);

                    // The tags let onClick recover this row's permission; header rows get no tags.
                    itemLayout.setTag(permission);
                    mask.setTag(permission);
                    statusBtn.setTag(permission);

                    String permissionUserName = permission.getUser_name();
                    // A missing user name shows "- -".
                    if(permissionUserName != null) {
                        phoneTxt.setText(permissionUserName);
                    }else{
                        phoneTxt.setText("- -");
                    }

                    // Statuses 0 to 3 choose the status text; any other value leaves the text as
                    // it was.
                    switch (permission.getStatus()) {
                        case 0:
                            statusTxt.setText(R.string.permission_status_uninitialized);
                            break;
                        case 1:
                            statusTxt.setText(R.string.permission_status_normal);
                            break;
                        case 2:
                            statusTxt.setText(R.string.permission_status_loss);
                            break;
                        case 3:
                            statusTxt.setText(R.string.invalid);
                        default:
                            break;
                    }

                    String mobile = permission.getCellphone();
                    usernameTxt.setText(mobile);

                    switch (permission.getLevel()) {
                        case 1:
                            levelImg.setBackgroundResource(R.drawable.permission_administrator);
                            break;
                        case 2:
                            levelImg.setBackgroundResource(R.drawable.permission_normal);
                            break;
                        default:
                            break;
                    }

                    // Statuses 0 and 1 show the freeze action and status 2 shows the frozen state;
                    // any other status is logged and leaves the state image and text unchanged.
                    switch (permission.getStatus()) {
                        case 0:
                        case 1:
                            stateImg.setBackgroundResource(R.drawable.ic_unfreeze_permission);
                            stateTxt.setText(R.string.freeze);
                            stateTxt.setTextColor(getResources().getColor(R.color.dialog_negative_text));
                            break;
                        case 2:
                            stateImg.setBackgroundResource(R.drawable.ic_frozen_permission);
                            stateTxt.setText(R.string.permission_status_frozen);
                            stateTxt.setTextColor(getResources().getColor(R.color.permission_frozen_text));
                            break;
                        default:
                            Logger2.error("Get permission list, unknown permission status");
                            break;
                    }
                }
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Same swipe id for every position, matching generateView.
            return R.id.swipe;
        }
    }
}
