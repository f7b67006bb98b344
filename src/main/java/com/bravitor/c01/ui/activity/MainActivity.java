/*
 * Main screen for a signed-in user, with a left drawer of account links and a two-column
 * pull-to-refresh grid of the user's locks, built from the local database and reloaded from the
 * server. Most refreshes go through MainHandler: message 100 starts the grid's refresh state,
 * RefreshListener then schedules message 0, which calls requestDeviceList, and message 101 ends
 * the animation when there is no network. EventBus subscribers either update stored lock rows and
 * rebuild the grid from the database, or post message 100 or 0. Tapping a lock checks the user's
 * schedule and status before opening a management screen, while device_type 1 entries go through
 * the Drarolin SDK login and view instead.
 */
package com.bravitor.c01.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.view.library.event.DrarolinDeviceNameChangedEvent;
import com.drarolin.view.library.event.DrarolinDeviceRemoveEvent;
import com.drarolin.view.library.event.QueryOnlineEvent;
import com.drarolin.view.library.event.YdBindDeviceSuccessEvent;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.bravitor.c01.aliyunpush.DoorBellData;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.ContactSaveEvent;
import com.bravitor.c01.event.DeleteLockEvent;
import com.bravitor.c01.event.DoorBellHolder;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.event.FourthLockHolder;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.event.LockListRefreshEvent;
import com.bravitor.c01.event.LoginOutEvent;
import com.bravitor.c01.event.PermissionChangeEvent;
import com.bravitor.c01.event.PermissionExpiredEvent;
import com.bravitor.c01.event.PermissionHandoverEvent;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.event.SixthLockHolder;
import com.bravitor.c01.event.ThirdLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.httpresult.Privacy;
import com.bravitor.c01.httpresult.Protocol;
import com.bravitor.c01.init.AppInitializer;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.FormatUtils;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.ui.activity.account.AboutUsActivity;
import com.bravitor.c01.ui.activity.account.AccountInfoActivity;
import com.bravitor.c01.ui.activity.account.AppGuideActivity;
import com.bravitor.c01.ui.activity.account.SetLanguageActivity;
import com.bravitor.lock.ui.activity.adddevice.AddDeviceActivity;
import com.bravitor.c01.ui.activity.lockmanager.EventsActivity;
import com.bravitor.c01.ui.activity.lockmanager.LockManagerActivity;
import com.bravitor.c01.ui.activity.lockmanager.LockSharerManagerActivity;
import com.bravitor.c01.ui.activity.login.AgreementActivity;
import com.bravitor.c01.ui.activity.login.LoginActivity;
import com.bravitor.c01.ui.activity.permission.ActiveLockActivity;
import com.bravitor.c01.ui.activity.video.VideoCallActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;
import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.NetworkCacheCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener , DrarolinView {
    TitleBar titleBar;
    private DrawerLayout drawerLayout;
    private TextView nameText, phoneText, guideText, languageText;
    protected PullToRefreshHeaderGridView gridView;
    private View footerView;
    /**
     * Created together with the activity, so it is bound to the main thread's looper. MainHandler
     * reads only its refresh cases through a weak reference; its other cases call this activity's
     * methods directly.
     */
    MainHandler handler = new MainHandler(this);
    LockListAdapter lockAdapter;
    /**
     * Shared BLE device taken from BaseApplication in every onStart, so it is null until the first
     * onStart has run; checkNetworkAndConnect and handler message 1000 use it without a null
     * check.
     */
    private BleDevice device;
    /**
     * Lock picked in the remove dialog. Handler messages 64 (server deletion) and 1000 (BLE scan)
     * read it later, so it has to be set before either message is sent.
     */
    private Lock selectedLock;
    private Lock catLock;//记录被点击的猫眼
    /**
     * Agreement-update dialog built in getContentView; only the agree button dismisses it.
     */
    private Dialog dialog;
    /**
     * The privacy and protocol results are read by getContentView and by the agree button in
     * onClick, so both must be non-null before handler message 10 arrives or the dialog can be
     * clicked.
     */
    Privacy primaryAgreement;
    Protocol secondaryAgreement;
    /**
     * Created on first use by loginCat or showCatView with the application context; onRestart
     * re-initialises it and onDestroy stops it, each only when it already exists.
     */
    DrarolinInterfaceEntity drarolinService;
    /**
     * True when the Drarolin view was reached from a ThirdLockHolder event, false after a tap on a
     * grid item. showCatView uses it to decide whether a device that is not online is passed on as
     * -1.
     */
    private boolean firstLogin;
    /**
     * When true, handleCatLogin skips the login and goes straight to showCatView. This class reads
     * it but never assigns it.
     */
    boolean catLoggedIn = false;

    /**
     * 检查蓝牙、定位是否都已打开
     */
    final void checkNetworkAndConnect() {
        // Bluetooth and then location are checked in that order. Each failure shows its own toast
        // and stops, so nothing is sent to the device until both are on.
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.setting_choose_unlock_mode);//打开蓝牙
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_enable_tip);//打开定位
            return;
        }
        // A live connection goes straight to message 55 (loading dialog plus clearPermission over
        // the existing link); otherwise message 1000 scans for selectedLock. The device must
        // already be bound by onStart.
        if (device.isConnected()) {
            handler.sendEmptyMessage(55);
        } else {
            handler.sendEmptyMessage(1000);
        }
    }

    /**
     * Returns every stored lock of the current uid. Callers remove ME and 53B models from this
     * list in place through its iterator, so the list returned by queryLocksByUid has to be
     * modifiable.
     */
    final List<Lock> getLocalLocks() {
        String uid = UserSession.getUid();
        return DBHelper.getInstance().queryLocksByUid(uid);
    }

    /**
     * Without network it only shows the no-network notice, so the agreement dialog is not offered
     * on this launch. Otherwise AgreementCallback, which holds this activity, handles the
     * response.
     */
    private void requestProtocol() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        HttpClient.get("/app/protocol/user", UserSession.getToken(), new AgreementCallback(this, this));
    }

    /**
     * Reached from handler message 0. Without network, message 101 is scheduled 300 ms later so
     * that a refresh animation started by message 100 is closed; otherwise LockListCallback
     * receives the device list.
     */
    private void requestDeviceList() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            handler.sendEmptyMessageDelayed(101, 300L);
            return;
        }
        HttpClient.get("/app/pro/deviceList", UserSession.getToken(), new LockListCallback(this, this));
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_main, null);
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.app_bg);
    }


    /**
     * 绑定蓝牙管理器
     */
    private void bindDeviceManager() {
        device = BaseApplication.getDevice();
        // Runs from every onStart, so the shared device's callback points back at this activity's
        // bleCallback whenever the screen becomes visible again.
        device.setCallback(bleCallback);
    }

    private void requestPermissions() {
        // Asks only for the location permissions that are still missing, with request code 101;
        // nothing is requested when the array is empty.
        String[] permissions = LocationUtil.getMissingLocationPermissions(this);
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, 101);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(View view) {
        // AppInitializer.init runs before any view is touched, and the drawer texts are filled
        // from UserSession at creation time only.
        AppInitializer.init();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawLayout);
        nameText = (TextView) findViewById(R.id.nameText);
        phoneText = (TextView) findViewById(R.id.phoneText);
        guideText = (TextView) findViewById(R.id.guideText);
        languageText = (TextView) findViewById(R.id.languageText);
        nameText.setText(UserSession.getNickname());
        // The phone number shown in the drawer is masked by FormatUtils before display.
        phoneText.setText(FormatUtils.maskPhoneNumber(UserSession.getPhone()));
        guideText.setOnClickListener(this);
        languageText.setOnClickListener(this);
        findViewById(R.id.mainsetting).setOnClickListener(this);
        findViewById(R.id.aboutLayout).setOnClickListener(this);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("");
        titleBar.setLeftType(2);
        titleBar.setStyle(0);
        // The left settings button is handled by MainSecondClickListener and the right button by
        // AddDeviceClickListener, both holding this activity.
        titleBar.setLeftSettingOnClickListener(new MainSecondClickListener(this));
        titleBar.setRightType(2);
        titleBar.setRightOnClickListener(new AddDeviceClickListener(this));


        // 首页底部按钮点击
        findViewById(R.id.bottom_button).setOnClickListener(this);

        gridView = (PullToRefreshHeaderGridView) findViewById(R.id.gridview);
        HeaderGridView listView = gridView.getRefreshableView();
        listView.setOverScrollMode(HeaderGridView.OVER_SCROLL_NEVER);
        // The grid shows two items per row; the header view added below spans the top of the grid.
        listView.setNumColumns(2);

        // 添加Header
        final View headerView = View.inflate(this, R.layout.header_lock_list, null);

        TextView dateText = (TextView) headerView.findViewById(R.id.dateText);
        // Date, greeting text and greeting image are computed once when the header is inflated, so
        // they are not updated while the screen stays open.
        dateText.setText(DateUtils2.getChineseDate());
        TextView greetingText = (TextView) headerView.findViewById(R.id.greetingText);
        greetingText.setText(DateUtils2.getGreeting(this));
        ImageView greetingImage = (ImageView) headerView.findViewById(R.id.greetingImage);
        int id = DateUtils2.getGreetingResId(this);
        greetingImage.setImageResource(id);
        listView.addHeaderView(headerView);

        gridView.setOnScrollListener(new TitleScrollListener(this));
        gridView.setOnRefreshListener(new RefreshListener());
        lockAdapter = new LockListAdapter();
        gridView.setAdapter(lockAdapter);
        // Passing null still leaves one entry, the add-device tile, so the grid is never empty
        // before the first server response.
        lockAdapter.setLocks(null);

        footerView = findViewById(R.id.footerLayout);

        // 首次请求门锁列表
        handler.sendEmptyMessageDelayed(100, 500L);

        // Order matters here: the grid and adapter are ready before message 100 fires 500 ms
        // later, and the agreement request and permission prompt start after that message is
        // queued.
        requestProtocol();

        requestPermissions();
    }

    @Override
    public void onClick(View view) {
        // One listener serves the drawer items, the bottom button and the views of the agreement
        // dialog built in getContentView.
        switch (view.getId()) {
            case R.id.guideText:
                // The guide needs network; the other drawer entries open without a check.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                    return;
                }
                openActivity(AppGuideActivity.class);
                break;
            case R.id.languageText:
                openActivity(SetLanguageActivity.class);
                break;
            case R.id.mainsetting:
                openActivity(AccountInfoActivity.class);
                break;
            case R.id.bottom_button:
            case R.id.image:
                openActivity(AddDeviceActivity.class);
                break;
            case R.id.home:
                // Sends the user to the launcher without dismissing the agreement dialog, which
                // stays up because it cannot be cancelled.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                break;
            case R.id.aboutLayout:
                openActivity(AboutUsActivity.class);
                break;
            case R.id.agreeButton:
                // Posts an agreement for each document whose is_update is true, then dismisses the
                // dialog in every case, even when requestAgreement stopped early for lack of
                // network.
                if (Boolean.valueOf(secondaryAgreement.getIs_update())) {
                    requestAgreement(secondaryAgreement.getPid());
                }
                if (Boolean.valueOf(primaryAgreement.getIs_update())) {
                    requestAgreement(primaryAgreement.getPid());
                }
                dialog.dismiss();
                break;
            case R.id.agreement:
                Bundle bundle = new Bundle();
                // The agreement link passes type 2 to AgreementActivity and the privacy link
                // passes type 1.
                bundle.putInt("type", 2);
                openActivity(AgreementActivity.class, bundle);
                break;
            case R.id.privacy:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                openActivity(AgreementActivity.class, bundle1);
                break;
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Instead of adjusting views, the activity finishes and starts a fresh instance, so every
        // view and field is rebuilt with the new configuration.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops delayed messages such as 100 (500 ms) or 0 (1200 ms) from
        // running after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (drarolinService != null) {
            drarolinService.stopDrarolinService();
            Logger2.info("onDestroy stopDrarolinService");
        }
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // The network callback kept by NetworkCacheCallback is unregistered only when one is
        // stored.
        ConnectivityManager.NetworkCallback networkCallback = NetworkCacheCallback.get().getNetworkCallback();
        if (networkCallback!=null) {
            cm.unregisterNetworkCallback(networkCallback);
        }
    }

    @Subscribe
    public void onEvent(LockListRefreshEvent event) {
        if (handler != null) {
            Logger2.info("MainActivity pull-down refresh lock list");
            handler.sendEmptyMessage(100);
        }
    }

    @Subscribe
    public void onEventLoginOut(LoginOutEvent loginOutEvent) {
        // BaseApplication.exit runs first and the login screen is started after it.
        BaseApplication.exit();
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Subscribe
    public void onEventPermissionChange(PermissionChangeEvent EventPermissionChange) {
        // Same sequence as logout, except that a new MainActivity is started instead of the login
        // screen.
        BaseApplication.exit();
        startActivity(new Intent(this, MainActivity.class));
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-initialises the Drarolin service only if one was created earlier by loginCat or
        // showCatView.
        if (drarolinService != null) {
            drarolinService.initDrarolinService();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 页面可见时，重新绑定蓝牙管理器
        bindDeviceManager();
    }

    @SuppressLint("StringFormatInvalid")
    public void getContentView() {
        // Called from handler message 10. If neither document has an update, nothing is built and
        // the dialog field keeps its previous value.
        boolean privacyUpdate = Boolean.valueOf(primaryAgreement.getIs_update());
        boolean protocolUpdate = Boolean.valueOf(secondaryAgreement.getIs_update());
        if (!privacyUpdate && !protocolUpdate) {
            return;//如果都没更新，下面全都不显示
        }
        dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.pro_agreement_update, null);
        TextView home = (TextView) contentView.findViewById(R.id.home);
        TextView agreeButton = (TextView) contentView.findViewById(R.id.agreeButton);
        TextView contentText = (TextView) contentView.findViewById(R.id.contentText);
        TextView agreement = (TextView) contentView.findViewById(R.id.agreement);
        TextView privacy = (TextView) contentView.findViewById(R.id.privacy);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());//可以滚动
        // Both texts go into the same TextView, so when both documents are already agreed, the
        // privacy text replaces the agreement text. Each date is the first 10 characters of
        // update_time, so that string must be at least 10 characters long.
        if (Boolean.valueOf(secondaryAgreement.getIs_agree())) {
            contentText.setText(getResources().getString(R.string.agreementBeenAgree, secondaryAgreement.getUpdate_time().substring(0, 10)));
        }
        if (Boolean.valueOf(primaryAgreement.getIs_agree())) {
            contentText.setText(getResources().getString(R.string.privacyBeenAgree, primaryAgreement.getUpdate_time().substring(0, 10)));
        }


        // Each link is visible only for a document that has an update; with only the privacy
        // update, only the privacy link shows.
        if (protocolUpdate) {
            agreement.setVisibility(View.VISIBLE);
        } else {
            agreement.setVisibility(View.GONE);
        }

        if (privacyUpdate) {
            privacy.setVisibility(View.VISIBLE);
        } else {
            privacy.setVisibility(View.GONE);
        }


        dialog.setContentView(contentView);
        // Neither an outside touch nor the back key closes the dialog; only the agree button
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        home.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        agreement.setOnClickListener(this);
        privacy.setOnClickListener(this);
    }

    /**
     * Bridges that let callbacks holding a MainActivity reach these private methods.
     */
    static void showActiveLockHint(MainActivity activity, Lock lock) {
        activity.showLockDialog(lock);
    }

    /**
     * Passes mustShow straight to loginCat; handleCatLogin schedules this indirectly through
     * ShowAlertRunnable.
     */
    void showAlert(Boolean mustShow) {
        loginCat(mustShow);
    }

    @Override
    public void showErrorMessage(int resId) {
        showErrorDialog(getString(resId));
    }

    /**
     * 切换MenuDrawer的显示隐藏状态
     */
    final void toggleDrawer() {
        // Does nothing before initView has found the drawer; otherwise it closes an open left
        // drawer or opens a closed one.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * 显示没有权限 对话框
     */
    private void showNoPermissionDialog() {
        // Every dialog helper here checks isFinishing first, so no dialog is attached to an
        // activity that is closing.
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setType(1);
            builder.setTitle(R.string.setting_no_permission_title);
            builder.setMessage(R.string.setting_no_permission_tip1);
            builder.setPositiveButton(R.string.i_know, null);
            builder.show();
        }
    }

    /**
     * 显示没有设置日程 对话框
     */
    private void showScheduleDialog() {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setType(1);
            builder.setMessage(R.string.setting_no_schedule_tip);
            builder.setPositiveButton(R.string.i_know, null);
            builder.show();
        }
    }

    private void showErrorDialog(String tip) {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setType(1);
            builder.setMessageText(getResources().getString(R.string.connect_server_fail_tips).concat(tip));
            builder.setPositiveButton(R.string.i_know, null);
            builder.show();
        }
    }

    private void showLockDialog(Lock lock) {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setType(1);
            builder.setMessageText(getResources().getString(R.string.active_lock_hint_new));
            // The positive button carries the lock to ActiveLockClickListener, which holds this
            // activity as well.
            builder.setPositiveButton(R.string.i_know, new ActiveLockClickListener(this, lock));
            builder.show();
        }
    }

    /**
     * 显示删除门锁 对话框
     */
    private void showRemoveLockDialog(final Lock lock) {
        if (!isFinishing()) {
            // selectedLock is stored before the dialog appears so that MainRefreshClickListener
            // and later handler messages 64 or 1000 work on this lock.
            selectedLock = lock;
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setType(1);
            builder.setTitle(R.string.delete_lock_tip2);
            builder.setMessage(R.string.delete_lock_tip1);
            builder.setPositiveButton(R.string.ok, new MainRefreshClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * DrarolinView requires these four callbacks; this screen takes no action on them.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onRequestSuccess() {
    }

    @Override
    public void onRequestError(String s, String s1) {
    }

    /**
     * Dispatches the integer codes posted by this activity, its listeners and its callbacks. Only
     * codes 100 and 101 go through the weak reference and stop when the activity is gone or
     * finishing.
     */
    class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 显示协议更新对话框
                case 10:
                    getContentView();
                    break;
                case 0:
                    requestDeviceList();
                    break;
                case 100:
                    // The grid is touched only while the activity exists and is not finishing;
                    // setRefreshing shows the refresh header and lets RefreshListener request the
                    // list.
                    if (activityRef.get() == null || activityRef.get().isFinishing()) {
                        return;
                    }
                    activityRef.get().gridView.setRefreshing();
                    break;
                case 101:
                    if (activityRef.get() == null || activityRef.get().isFinishing()) {
                        return;
                    }
                    activityRef.get().gridView.onRefreshComplete();
                    break;
                case 55:
                    // Shows the deleting text, then sends clearPermission with the array {0} over
                    // the current BLE link.
                    showLoadingDialogWithText(R.string.deleting_lock);
                    BleCommands.clearPermission(new int[]{0});
                    break;
                case 64:
                    // Server-side deletion of selectedLock; deleteLockUser dismisses the loading
                    // dialog when that lock is null.
                    deleteLockUser(selectedLock);
                    break;
                case 1000:
                    // Starts a scan for selectedLock; this is the path taken when the device was
                    // not connected in checkNetworkAndConnect.
                    device.startScanForLock(selectedLock);
                    break;
                case 103:
                    // Logs in to the Drarolin service without showing its view, because mustShow
                    // is false.
                    handleCatLogin(false);
                    break;
            }
        }

    }

    private void requestAgreement(String pid) {
        // Without network only the notice is shown. Otherwise the pid is appended to the path, an
        // empty body is posted, and AgreeProtocolCallback receives the pid as well.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        HttpClient.post("/app/protocol/agreement/" + pid, UserSession.getToken(), "", new AgreeProtocolCallback(this, this, pid));
    }

    private void deleteLockUser(Lock lock) {
        // With no lock, the loading dialog opened by message 55 is closed so it does not stay on
        // screen.
        if (lock == null) {
            dismissLoadingDialog();
            return;
        }
        showLoadingDialogWithText(R.string.delete_lock_hint);
        HttpClient.post("/app/lock/users/delete/info/" + lock.getSn(), UserSession.getToken(), "", new DeleteLockCallback(this, this, lock));
    }

    /**
     * After a reported reset the lock's new dev_code replaces the stored one.
     */
    void updateDevCode(Lock lock) {
        // queryLocksBySn can return several rows for one uid and sn, so every matching row
        // receives the new dev_code and is saved one by one.
        List<Lock> macLocks = DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), lock.getSn());
        for (Lock macLock : macLocks) {
            macLock.setDev_code(lock.getDev_code());
            DBHelper.getInstance().updateLock(macLock);
        }
    }

    /**
     * A reset lock keeps only its administrator, so a shared user is told to ask the administrator,
     * named by the root phone number, for access again.
     */
    void initLock(String rootCellphone) {
        if (!isFinishing()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.create();
            builder.setType(1);
            // The administrator's phone number is masked before being put into the message.
            builder.setMessageText(getString(R.string.lock_reset_ask_admin, FormatUtils.maskPhoneNumber(rootCellphone)));
            builder.setPositiveButton(R.string.i_know, null);
            builder.show();
        }
    }

    private void resetLock(Lock lock) {
        // A null lock is only logged; no request is sent.
        if (lock == null) {
            Logger2.error("Lock = null when the report lock is restored to factory settings");
            return;
        }
        // Only the lock's sn goes into the path; ReportLockResetCallback keeps the lock itself for
        // the response.
        HttpClient.post("/app/locks/lock/reset/factory/" + lock.getSn(), UserSession.getToken(), "", new ReportLockResetCallback(this, this, lock));
    }

    @Subscribe
    public void onEvent(SecondLockHolder SEcondLockHolder) {
        Logger2.info("MainActivity refreshes the door lock information");
        // Rebuilds the grid from the database without a server request. The ME and 53B filter is
        // repeated in the LockHolder and QueryOnlineEvent handlers, so a change to the hidden
        // models must be made in all three places.
        List<Lock> locks = getLocalLocks();
        for (Iterator<Lock> iterator = locks.iterator(); iterator.hasNext(); ) {
            Lock lock = iterator.next();
            String model = lock.getModel();
            if ("ME".equals(model) || "53B".equals(model)) {
                iterator.remove();
            }
        }
        lockAdapter.setLocks(locks);
    }

    @Subscribe
    public void onEvent(PermissionHandoverEvent EventPermissionChanged) {
        // Posts message 100, which shows the refresh header and reloads the list from the server.
        if (handler != null) {
            Logger2.info("Pull down the list of locks after the MainActivity permission is handed over");
            handler.sendEmptyMessage(100);
        }
    }

    @Subscribe
    public void onEvent(DeleteLockEvent DeleteLockEvent) {
        if (handler != null) {
            Logger2.info("MainActivity pulls down the door lock list after deleting the door lock");
            handler.sendEmptyMessage(100);
        }
    }

    //  Report the lock's factory reset
    @Subscribe
    public void onEvent(FifthLockHolder FifthLockHolder) {
        if (FifthLockHolder != null) {
            Lock lock = FifthLockHolder.getLock();
            // The reset report and the refresh start together; message 100 does not wait for
            // ReportLockResetCallback.
            if (lock != null) {
                resetLock(lock);
                // Refresh the list of locks
                handler.sendEmptyMessage(100);
            }

        }
    }

    @Subscribe
    public void onEvent(FourthLockHolder FourthLockHolder) {
        if (FourthLockHolder != null) {
            // Each of these three events only asks for a full refresh through message 100.
            handler.sendEmptyMessage(100);
        }
    }

    @Subscribe
    public void onEvent(ContactSaveEvent ContactSaveEvent) {
        if (ContactSaveEvent != null) {
            handler.sendEmptyMessage(100);
        }
    }

    @Subscribe
    public void onEvent(SixthLockHolder SixthLockHolder) {
        if (SixthLockHolder != null) {
            handler.sendEmptyMessage(100);
        }
    }

    @Subscribe
    public void onEvent(PermissionExpiredEvent PermissionExpiredEvent) {
        // Restarts this screen so the lock list and permissions are read again from scratch.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * update lock state
     */
    @Subscribe
    public void onEvent(LockHolder lockHolder) {
        // getLock must return a non-null lock, since its sn is read without a check.
        if (lockHolder != null) {
            Logger2.info("MainActivity refreshes the door lock battery");
            Lock lock = lockHolder.getLock();
            String sn = lock.getSn();
            if (!TextUtils.isEmpty(sn)) {
                List<Lock> macLocks = DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), sn);
                if (macLocks != null && !macLocks.isEmpty()) {
                    // Only the first stored row with this sn gets the new battery, zigbee_signal
                    // and status values. When no row matches, the grid is still rebuilt from the
                    // database.
                    Lock macLock = macLocks.get(0);
                    macLock.setBattery(lock.getBattery());
                    macLock.setZigbee_signal(lock.getZigbee_signal());
                    macLock.setStatus(lock.getStatus());
                    DBHelper.getInstance().updateLock(macLock);
                }
                // refresh the lock list
                List<Lock> locks = getLocalLocks();
                for (Iterator<Lock> iterator = locks.iterator(); iterator.hasNext(); ) {
                    Lock vlock = iterator.next();
                    String model = vlock.getModel();
                    if ("ME".equals(model) || "53B".equals(model)) {
                        iterator.remove();
                    }
                }
                lockAdapter.setLocks(locks);
            }
        }
    }

    /**
     * Backs the grid with the stored locks plus one trailing placeholder whose sn is "add_device";
     * getItemViewType returns only typeLock or typeAdd, matching the two view types reported to
     * the grid.
     */
    class LockListAdapter extends BaseAdapter implements View.OnClickListener {
        private ArrayList<Lock> lockList;
        private final int typeLock = 0;// 门锁
        private final int typeAdd = 1;// 添加门锁
        private final int typeOther = 2;
        /**
         * Marker sn of the placeholder entry; any entry carrying this sn is drawn as the
         * add-device tile.
         */
        private final String addDeviceSn = "add_device";// 添加门锁的特殊sn码

        /**
         * 设置门锁列表
         *
         * @param locks 门锁列表
         */
        public void setLocks(List<Lock> locks) {
            // The list is reused and cleared rather than replaced, and the placeholder is always
            // appended last. Example: three locks give a count of 4, with the add tile at position
            // 3.
            if (lockList == null) {
                lockList = new ArrayList<>();
            } else {
                lockList.clear();
            }
            if (locks != null) {
                lockList.addAll(locks);
            }
            // 添加添加门锁条目
            Lock add = new Lock();
            add.setSn(addDeviceSn);
            lockList.add(add);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero only before the first setLocks call; after that the placeholder keeps the count
            // at least 1.
            return lockList == null ? 0 : lockList.size();
        }

        @Override
        public Lock getItem(int position) {
            return lockList == null || lockList.isEmpty() ? null : lockList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the placeholder's sn selects the add tile; every other entry is drawn as a
            // lock.
            Lock lock = lockList.get(position);
            if (addDeviceSn.equals(lock.getSn())) {
                return typeAdd;
            }
            return typeLock;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == typeLock) {
                LockViewHolder holder = null;
                if (convertView == null) {
                    holder = new LockViewHolder();
                    convertView = View.inflate(MainActivity.this, R.layout.item_lock_list, null);
                    holder.itemLayout = convertView.findViewById(R.id.itemLayout);
                    holder.itemLayout.setOnClickListener(this);
                    holder.normalStatus = convertView.findViewById(R.id.normalStatus);
                    holder.modelImage = (ImageView) convertView.findViewById(R.id.modelImage);
                    holder.nameText = (TextView) convertView.findViewById(R.id.lockNameText);
                    holder.batteryIcon = (ImageView) convertView.findViewById(R.id.batteryIcon);
                    holder.batteryText = (TextView) convertView.findViewById(R.id.batteryText);
                    holder.signalIcon = (ImageView) convertView.findViewById(R.id.signalIcon);
                    holder.signalText = (TextView) convertView.findViewById(R.id.signalText);
                    holder.tipText = (TextView) convertView.findViewById(R.id.tipText);
                    holder.userStatusText = (TextView) convertView.findViewById(R.id.userStatusText);
                    holder.actionText = (TextView) convertView.findViewById(R.id.actionText);
                    convertView.setTag(holder);
                } else {
                    holder = (LockViewHolder) convertView.getTag();
                }
                Lock lock = getItem(position);
                if (lock != null) {
                    // The default door image is shown while loading and on failure; the disk cache
                    // keeps the decoded resource, and dontAnimate avoids a fade when recycled
                    // views are refilled.
                    RequestOptions option = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_door)
                            .error(R.drawable.default_door)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate();
                    Glide.with(MainActivity.this).load(lock.getModel_image()).apply(option).into(holder.modelImage);  //  加载门锁图片
                    // The lock is stored as the tag of both clickable views, because onClick reads
                    // it back from view.getTag.
                    holder.itemLayout.setTag(lock);
                    holder.actionText.setTag(lock);
                    String lockName = lock.getRemark();
                    if (TextUtils.isEmpty(lockName)) {// 门锁备注为空
                        // Without a remark, characters 3 to 6 of showSn (substring(3, 7)) choose a
                        // rewrite, and replaceFirst changes the first match anywhere in the
                        // string. Example: "XYZC30123" gives "C301", which contains C30, so the
                        // label becomes "XYZC3123". showSn must be at least 7 characters long, and
                        // the first matching branch wins.
                        String sn = lock.getShowSn();
                        String snType = sn.substring(3, 7);
                        if (snType.contains("530")) {
                            sn = sn.replaceFirst("530", "503");
                        } else if (snType.contains("531")) {
                            sn = sn.replaceFirst("531   ", "503-NB");
                        } else if (snType.contains("532")) {
                            sn = sn.replaceFirst("532   ", "503-NT");
                        } else if (snType.contains("533")) {
                            sn = sn.replaceFirst("533   ", "503-NM");
                        } else if (snType.contains("534")) {
                            sn = sn.replaceFirst("534   ", "503-NU");
                        } else if (snType.contains("C30")) {
                            sn = sn.replaceFirst("C30", "C3");
                        } else if (snType.contains("C32")) {
                            sn = sn.replaceFirst("C32", "C3");
                        } else if (snType.contains("E20")) {
                            sn = sn.replaceFirst("E20", "E2");
                        }
                        holder.nameText.setText(sn);
                    } else {
                        holder.nameText.setText(lockName);
                    }
                    // Battery is drawn first because showSignal may overwrite the battery icon and
                    // text for device_type 1.
                    showBattery(holder.batteryIcon, holder.batteryText, lock.getBattery());
                    showSignal(holder.signalIcon, holder.signalText, lock, holder.batteryIcon, holder.batteryText);

                    // 显示用户状态
                    User user = lock.getUser();
                    // A lock without a user shows its normal status and gets no remove listener on
                    // actionText.
                    if (user == null) {
                        holder.userStatusText.setVisibility(View.GONE);
                        holder.normalStatus.setVisibility(View.VISIBLE);
                    } else {
                        // device_type 0 uses the user's status (0 and 2 each replace the normal
                        // status with a text), while device_type 1 uses in_net, where 0 shows the
                        // offline text.
                        if (lock.getDevice_type() == 0) {
                            int status = user.getStatus();
                            switch (status) {
                                case 0:
                                    holder.userStatusText.setText(R.string.no_active_hint);
                                    holder.userStatusText.setVisibility(View.VISIBLE);
                                    holder.normalStatus.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    holder.userStatusText.setText(R.string.permission_freezed_title);
                                    holder.userStatusText.setVisibility(View.VISIBLE);
                                    holder.normalStatus.setVisibility(View.GONE);
                                    break;
                                default:
                                    holder.userStatusText.setVisibility(View.GONE);
                                    holder.normalStatus.setVisibility(View.VISIBLE);
                                    break;
                            }
                        } else if (lock.getDevice_type() == 1) {
                            if (lock.getIn_net() == 0) {
                                holder.userStatusText.setText(R.string.device_outline);
                                holder.userStatusText.setVisibility(View.VISIBLE);
                                holder.normalStatus.setVisibility(View.GONE);
                            } else {
                                holder.userStatusText.setVisibility(View.GONE);
                                holder.normalStatus.setVisibility(View.VISIBLE);
                            }
                        }
                        // The remove action is wired only for locks that have a user.
                        holder.actionText.setOnClickListener(this);
                    }
                }
            } else if (type == typeAdd) {
                convertView = View.inflate(MainActivity.this, R.layout.item_lock_list_add, null);
                View bottomButton = convertView.findViewById(R.id.image);
                bottomButton.setOnClickListener(this);
            }
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The tag is the lock for lock items and null for the add tile's image, which is
            // handled by the break and the openActivity call at the end.
            Lock lock = (Lock) view.getTag();
            switch (view.getId()) {
                case R.id.image:
                    break;
                case R.id.itemLayout:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    // Before leaving the list, any running BLE scan is stopped and a live
                    // connection is dropped.
                    if (device != null) {
                        if (device.isScanning()) {
                            device.stopScan();
                        }
                        if (device.isConnected()) {
                            device.disconnectByUser();
                        }
                    }

                    User user = lock.getUser();
                    if (user == null) {
                        Logger2.error("Click on the door lock in the door lock list, but user is null");
                        return;
                    }
                    //jumpToCatActivity
                    if (lock.getDevice_type() == 1) {
                        catLock = lock;
                        firstLogin = false;
                        handleCatLogin(true);
                        return;
                    }

                    String start_time = user.getStart_time();
                    // Access needs a start_time and an end_time in "yyyy-MM-dd HH:mm:ss" with now
                    // inside that window. A missing value, a future start or a past end each show
                    // the schedule dialog and stop.
                    if (TextUtils.isEmpty(start_time)) {
                        showScheduleDialog();
                        return;
                    }
                    long beginMillis = DateUtils2.parseTimeMillis(start_time, "yyyy-MM-dd HH:mm:ss");
                    if (beginMillis > System.currentTimeMillis()) {
                        showScheduleDialog();
                        return;
                    }
                    String end_time = user.getEnd_time();
                    if (TextUtils.isEmpty(end_time)) {
                        showScheduleDialog();
                        return;
                    }
                    long endMillis = DateUtils2.parseTimeMillis(end_time, "yyyy-MM-dd HH:mm:ss");
                    if (endMillis < System.currentTimeMillis()) {
                        showScheduleDialog();
                        return;
                    }

                    // Status 1 opens the manager, or the sharer manager for an E20 whose user
                    // level is not 0; status 0 opens activation; status 2 shows the no-permission
                    // dialog.
                    switch (user.getStatus()) {
                        case 1:
                            if ("E20".equals(lock.getModel()) && (user.getLevel() != 0)) {
                                openActivity(LockSharerManagerActivity.class, bundle);
                            } else {
                                openActivity(LockManagerActivity.class, bundle);
                            }

                            break;
                        case 0:
                            openActivity(ActiveLockActivity.class, bundle);
                            break;
                        case 2:
                            showNoPermissionDialog();
                            break;
                        default:
                            Logger2.error("Unknown user status in the door lock list");
                    }
                    // The device model is recorded after every status branch, including the
                    // no-permission dialog and an unknown status.
                    BaseApplication.setDeviceModel(lock.getModel());
                    return;
                case R.id.actionText:
                    showRemoveLockDialog(lock);
                    return;
                default:
                    return;
            }
            // Reached only through the break of the add tile's image case.
            openActivity(AddDeviceActivity.class);
        }

        /**
         * 计算门锁电量信息
         *
         * @param batteryIcon 电量图标
         * @param batteryText 电量文字
         * @param battery     电量字符串
         */
        private void showBattery(ImageView batteryIcon, TextView batteryText, String battery) {
            // Both battery views are made visible first, because a recycled view may hold an
            // INVISIBLE state set by showSignal.
            batteryIcon.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);
            // show battery
            if (!TextUtils.isEmpty(battery)) {
                // The battery string must be a plain integer, since Integer.valueOf parses it.
                // Example: "45" shows "45%" and, being above 30 and at most 50, icon_batter5;
                // values of 10 or less use icon_batter1 and values above 80 use icon_batter2.
                batteryText.setText(battery.concat("%"));
                int value = Integer.valueOf(battery);
                if (value <= 10) {
                    batteryIcon.setImageResource(R.drawable.icon_batter1);
                } else if (value > 10 && value <= 20) {
                    batteryIcon.setImageResource(R.drawable.icon_batter3);
                } else if (value > 20 && value <= 30) {
                    batteryIcon.setImageResource(R.drawable.icon_batter4);
                } else if (value > 30 && value <= 50) {
                    batteryIcon.setImageResource(R.drawable.icon_batter5);
                } else if (value > 50 && value <= 60) {
                    batteryIcon.setImageResource(R.drawable.icon_batter6);
                } else if (value > 60 && value <= 70) {
                    batteryIcon.setImageResource(R.drawable.icon_batter7);
                } else if (value > 70 && value <= 80) {
                    batteryIcon.setImageResource(R.drawable.icon_batter8);
                } else {
                    batteryIcon.setImageResource(R.drawable.icon_batter2);
                }
            } else {
                batteryText.setText(R.string.unknown_battery);
                batteryIcon.setImageResource(R.drawable.icon_batter_unknown);
            }
        }

        /**
         * 计算门锁网关信号
         *
         * @param signalIcon  信号图标
         * @param signalText  信号文字
         * @param lock        门锁
         * @param batteryIcon 电量图标
         * @param batteryText 电量文字
         */
        private void showSignal(ImageView signalIcon, TextView signalText, Lock lock, ImageView batteryIcon, TextView batteryText) {
            // Only device_type 0 and 1 show a signal; any other type hides both signal views.
            int deviceType = lock.getDevice_type();
            if (deviceType == 0) {
                // For device_type 0, the signal appears only when a gateway sn is set. Status 0
                // shows the offline text; otherwise zigbee_signal of 70 or less uses lockwsignal3,
                // 71 to 120 lockwsignal2, and 121 to 255 lockwsignal1. Example: 100 gives
                // lockwsignal2.
                if (TextUtils.isEmpty(lock.getGateway_sn())) {
                    signalIcon.setVisibility(View.GONE);
                    signalText.setVisibility(View.GONE);
                } else {
                    signalIcon.setVisibility(View.VISIBLE);
                    signalText.setVisibility(View.VISIBLE);
                    int mStatus = lock.getStatus();
                    int signal = lock.getZigbee_signal();
                    if (mStatus == 0) {
                        signalText.setText(R.string.wsgl_offline);
                        signalIcon.setBackgroundResource(R.drawable.wjlock6);
                    } else if (signal <= 70) {
                        signalIcon.setBackgroundResource(R.drawable.lockwsignal3);
                        signalText.setText(R.string.mlxx_xxq);
                    } else if (signal > 70 && signal <= 120) {
                        signalIcon.setBackgroundResource(R.drawable.lockwsignal2);
                        signalText.setText(R.string.mlxx_zq);
                    } else if (signal > 120 && signal <= 255) {
                        signalIcon.setBackgroundResource(R.drawable.lockwsignal1);
                        signalText.setText(R.string.mlxx_qz);
                    }
                }
            } else if (deviceType == 1) {
                signalIcon.setVisibility(View.VISIBLE);
                signalText.setVisibility(View.VISIBLE);
                int netStatus = lock.getIn_net();
                // For device_type 1, in_net 0 shows the offline text, and any in_net other than 0
                // or 1 hides the signal.
                if (netStatus == 0) {
                    signalText.setText(R.string.device_outline);
                    signalIcon.setBackgroundResource(R.drawable.wjlock6);
                } else if (netStatus == 1) {
                    int status = lock.getStatus();
                    // Here the signal is a negative value: above -70 uses lockwsignal1, above -90
                    // lockwsignal2, and anything lower lockwsignal3. Example: -80 gives
                    // lockwsignal2. Status 1 with a signal of 0 skips this branch and falls
                    // through to the last else.
                    if ((status == 1) && (lock.getZigbee_signal() != 0)) {
                        int signal = lock.getZigbee_signal();
                        if (signal > -70) {
                            signalIcon.setBackgroundResource(R.drawable.lockwsignal1);
                            signalText.setText(R.string.mlxx_qz);
                        } else if (signal > -90) {
                            signalIcon.setBackgroundResource(R.drawable.lockwsignal2);
                            signalText.setText(R.string.mlxx_zq);
                        } else {
                            signalIcon.setBackgroundResource(R.drawable.lockwsignal3);
                            signalText.setText(R.string.mlxx_xxq);
                        }
                    } else if (status == -1) {
                        batteryText.setText(R.string.unknown_battery);
                        batteryIcon.setImageResource(R.drawable.icon_batter_unknown);
                        signalText.setText(R.string.wsgl_offline);
                        signalIcon.setBackgroundResource(R.drawable.wjlock6);
                    } else if (status == 0) {
                        batteryText.setText(R.string.device_online);
                        batteryIcon.setImageResource(R.drawable.ic_lock_camera_online);
                        signalIcon.setVisibility(View.GONE);
                        signalText.setVisibility(View.GONE);
                    } else {
                        // Any other status, including 1 with a zero signal, hides the signal and
                        // makes the battery views INVISIBLE, which keeps their space in the
                        // layout.
                        signalIcon.setVisibility(View.GONE);
                        signalText.setVisibility(View.GONE);
                        batteryIcon.setVisibility(View.INVISIBLE);
                        batteryText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    signalIcon.setVisibility(View.GONE);
                    signalText.setVisibility(View.GONE);
                }
            } else {
                signalIcon.setVisibility(View.GONE);
                signalText.setVisibility(View.GONE);
            }
        }

        /**
         * 门锁列表Item
         */
        class LockViewHolder {
            View itemLayout, normalStatus;
            ImageView modelImage, batteryIcon, signalIcon;
            TextView nameText, batteryText, signalText, tipText, userStatusText, actionText;
        }
    }

    /**
     * 下拉刷新回调
     */
    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<HeaderGridView> {
        @Override
        public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
            // 下拉刷新，加载最新一页的数据
            String label = DateUtils.formatDateTime(BaseApplication.getApplication(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // 显示最后更新的时间
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            // The last-updated label is set before the network check, so it changes even when no
            // request is made; without network, message 101 ends the animation after 100 ms.
            if (!NetworkUtils.isNetworkAvailable()) {
                showNoNetwork();
                handler.sendEmptyMessageDelayed(101, 100L);
                return;
            }
            // 延迟0.3s请求数据，让刷新动画展示完整
            handler.sendEmptyMessageDelayed(0, 300L);
        }
    }

    /**
     * Built when the activity is constructed; bindDeviceManager hands it to the shared device on
     * each onStart.
     */
    private AbsBleCallback bleCallback = new DeviceMessageHandler(this,this);
    /**
     * Three paths: already logged in with mustShow opens the view at once; mustShow without login
     * shows a progress indicator and posts ShowAlertRunnable after 1 s and CheckLoginRunnable
     * after 2 s; mustShow false logs in directly, as handler message 103 does.
     */
    private void handleCatLogin(Boolean mustShow) {
        if (catLoggedIn && mustShow) {
            showCatView();
        }else {
            if (mustShow) {
                showDefaultProgress();
                handler.postDelayed(new ShowAlertRunnable(this, mustShow), 1000L);
                handler.postDelayed(new CheckLoginRunnable(this), 2000L);
            }else {
                loginCat(mustShow);
            }
        }
    }

    private void loginCat(Boolean mustShow) {
        Logger2.info("catLogin 开始");
        String account = UserSession.getAccount();
        // The SDK is created with the application context, and only the first time it is needed.
        if (drarolinService == null) {
            drarolinService = DrarolinInterfaceEntity.initSDK(getApplicationContext());
        }
        // The account from UserSession is the login name, and SubscribeCallback receives mustShow
        // along with this activity.
        drarolinService.login(account, new SubscribeCallback(this,mustShow), true);
        Logger2.info("catLogin 服务器true");
    }


    final void showCatView() {
        if (drarolinService == null) {
            drarolinService = DrarolinInterfaceEntity.initSDK(getApplicationContext());
        }
        // This activity is attached as the DrarolinView, so the SDK's loading, error and request
        // callbacks land in the methods above. catLock must already be set by a tap or a
        // ThirdLockHolder event.
        drarolinService.attach(this);
        String uid = UserSession.getAccount();
        String sn = catLock.getSn();
        String remark = catLock.getRemark();
        int in_net = catLock.getIn_net();
        // in_net 1 is passed unchanged; any other value becomes -1 on a first login and stays as
        // it is otherwise. Example: in_net 0 with firstLogin true passes -1, and with firstLogin
        // false passes 0.
        in_net = in_net == 1 ? in_net : (firstLogin ? -1 : in_net);
        boolean isAdmmin;
        // The user counts as administrator when the lock's uid equals its user's uid; with a lock
        // uid present, the user must be non-null.
        if (catLock.getUid() != null) {
            isAdmmin = catLock.getUid().equals(catLock.getUser().getUid());
        } else {
            isAdmmin = false;
        }
        Logger2.infoWithTag("jumpToCatActivity","sn:"+sn+" remark:"+remark+"\n in_net:"+in_net+" isMaster:"+isAdmmin+" isFirstLogin "+firstLogin);
        // The account is passed in both user-id positions.
        drarolinService.showDrarolinView(uid, uid, sn, remark, in_net, isAdmmin);
    }

    /**
     * 门铃提示
     */

    @Subscribe
    public void onEvent(DoorBellHolder doorBell) {
        if (doorBell != null) {
            DoorBellData doorBellData = doorBell.getDoorBell();
            // Both times are compared as milliseconds, so the push time has to use the same clock
            // as System.currentTimeMillis.
            long currentTime = System.currentTimeMillis();
            long pushTime = doorBellData.getTime();
            Bundle bundle = new Bundle();
            Logger2.error("MainActivity time = "+currentTime+",pushTime = "+pushTime+",差 = "+ (currentTime-pushTime));
            Logger2.error("DoorBellData = "+ doorBellData.toString());
            // Example: a push 20000 ms old opens the video call, while one 45000 ms old opens the
            // events screen with a Lock holding only the sn.
            if ((currentTime - pushTime) <= 30 * 1000) {// 门铃提示在30s内，推门铃视频呼叫界面
                bundle.putSerializable("DOORBELL", doorBellData);
                openActivity(VideoCallActivity.class, bundle);
            } else {// 其他情况，跳到门锁详情记录
                Lock lock = new Lock();
                lock.setSn(doorBellData.getSn());
                bundle.putSerializable("EXTRA_LOCK", lock);
                openActivity(EventsActivity.class, bundle);
            }
        }
    }

    /**
     * 猫眼设备移除后刷新门锁列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(DrarolinDeviceRemoveEvent lockHolder) {
        String sn = lockHolder.getSn();
        int code = lockHolder.getCode();
        String errorMsg = lockHolder.getException();
        Logger2.warn("sn: " + sn + " errorMsg:" + errorMsg);
        // Code 1 sends message 0, which requests the list directly without the refresh animation
        // that message 100 would start.
        if (code == 1) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 猫眼名称更改后刷新门锁列表
     */
    @Subscribe
    public void onEvent(DrarolinDeviceNameChangedEvent nameChangedEvent) {
        String sn = nameChangedEvent.getSn();
        String newName = nameChangedEvent.getNewName();
        int code = nameChangedEvent.getCode();
        String exception = nameChangedEvent.getException();
        // Only code 1 reloads the list; the name, code and error are logged either way.
        if (code == 1) {
            handler.sendEmptyMessage(0);
        }
        Logger2.warn("DrarolinDevice : " + sn + "'s Name Changed , newName = " + newName + " errorMsg" + exception);
    }

    /**
     * 跳转到猫眼界面
     */
    @Subscribe
    public void onEvent(ThirdLockHolder jumpCatEvent) {
        Logger2.info("JumpCatEvent" + jumpCatEvent.toString());
        catLock = jumpCatEvent.getLock();
        // Entered from outside the grid, so firstLogin is true and showCatView may pass -1 for a
        // device that is not online.
        firstLogin = true;
        handleCatLogin(true);
    }

    /**
     * 猫眼添加成功后调用此方法
     */
    @Subscribe
    public void onEvent(YdBindDeviceSuccessEvent jumpCatEvent) {
        Logger2.info("YdBindDeviceSuccessEvent" + jumpCatEvent.toString());
        // The list is requested 1.2 s after a successful bind, through message 0 and without the
        // refresh animation.
        handler.sendEmptyMessageDelayed(0, 1200L);
    }

    /**
     * 猫眼状态更新
     */
    @Subscribe
    public void onEvent(QueryOnlineEvent queryOnlineEvent) {
        Logger2.info("QueryOnlineEvent" + queryOnlineEvent.toString());
        String sn = queryOnlineEvent.getDevice_sn();
        // An empty sn ends the handler before any database work.
        if(TextUtils.isEmpty(sn))return;
        List<Lock> macLocks = DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), sn);
        if (macLocks != null && !macLocks.isEmpty()) {
            Lock macLock = macLocks.get(0);
            // Battery and Wi-Fi RSSI are copied only when the device reports online as 1. The RSSI
            // goes into zigbee_signal, which showSignal reads with negative thresholds for
            // device_type 1.
            if (queryOnlineEvent.getDeviceOnline() == 1) {
                macLock.setBattery(String.valueOf(queryOnlineEvent.getBattery()));
                macLock.setZigbee_signal(queryOnlineEvent.getWifi_rssi());
            }
            // Status is always overwritten with the online value, so showSignal then picks its
            // branch from 1, 0 or -1.
            macLock.setStatus(queryOnlineEvent.getDeviceOnline());
            DBHelper.getInstance().updateLock(macLock);
            // refresh the lock list
            List<Lock> locks = getLocalLocks();
            for (Iterator<Lock> iterator = locks.iterator(); iterator.hasNext(); ) {
                Lock vlock = iterator.next();
                String model = vlock.getModel();
                if ("ME".equals(model) || "53B".equals(model)) {
                    iterator.remove();
                }
            }
            lockAdapter.setLocks(locks);
        }
    }

}
