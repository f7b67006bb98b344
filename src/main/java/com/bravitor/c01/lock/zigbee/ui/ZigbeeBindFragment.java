/*
 * Binds a lock to a Zigbee gateway: connect over BLE, register the lock with the server, send the
 * network entry and heartbeat commands, then show success or failure. Steps run as handler
 * messages: 0 scans, the login reply calls sendZigbeeNet, ZigbeeNetCallback's success posts 92,
 * the lock's reply posts 93 or 94 while state is 1, 93 leads to 101, and the heartbeat reply posts
 * 102 or 103 while state is 2. Failures delete the server white list entry and drop the BLE link;
 * success saves the gateway serial on the lock and posts FourthLockHolder.
 */
package com.bravitor.c01.lock.zigbee.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.event.FourthLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ZigbeeBindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both come from the arguments or the saved state; BleCallback changes lock in place, and
     * showResult saves it when binding succeeds.
     */
    Lock lock;
    Gateway gateway;

    private View rootView;


    private View loadingView;
    /**
     * Package-visible so BleCallback.onTimeout can test whether the result screen is already
     * showing.
     */
    View contentView;
    private ImageView statusIcon;
    private TextView statusText;
    private View failurePanel;
    private Button retryButton;

    private Button startButton;
    private Button backButton;

    /**
     * Application-wide BLE device taken in bindDevice; the handler and BleCallback use it to scan
     * and disconnect.
     */
    BleDevice device;


    /**
     * Created with the fragment but attached to the device only in bindDevice.
     */
    private AbsBleCallback bleCallback = new BleCallback(this, this);

    /**
     * Runs when leaving the page. If any non-super password stored for this user and lock equals
     * 12345678, the unbind dialog is shown. Otherwise, including when no passwords are stored, the
     * activity just finishes.
     */
    private void checkDefaultPassword() {
        DBHelper dbHelper = DBHelper.getInstance();
        List<Password> passwordList = dbHelper.queryPasswordsWithoutSuper(UserSession.getUid(), lock.getSn());
        if (passwordList != null && !passwordList.isEmpty()) {
            boolean contain = false;
            for (int i = 0, j = passwordList.size(); i < j; i++) {
                Password info = passwordList.get(i);
                if ("12345678".equals(info.getCode())) {
                    contain = true;
                    break;
                }
            }
            if (contain) {
                showUnbindDialog();
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Called on every failure path; a null lock skips the request and only logs.
     */
    final void deleteWhiteList() {
        if (lock == null) {
            Logger2.error("The network failed. When the report server unbinds the door lock and the gateway, null = extra_lock");
            return;
        }
        showLoadingDialogWithText(R.string.server_tips_deleting);

        // The lock serial is the path suffix, the request body is empty, and
        // DeleteWhiteListCallback handles the reply.
        HttpClient.request("/delete/white/list/" + lock.getSn(), UserSession.getToken(), "", new DeleteWhiteListCallback(this, this));
    }


    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(bleCallback);
    }

    private void initViews() {

        contentView = rootView.findViewById(R.id.content_panel);
        statusIcon = (ImageView) rootView.findViewById(R.id.ble_config_status_icon);
        statusText = (TextView) rootView.findViewById(R.id.ble_config_status_text);
        failurePanel = rootView.findViewById(R.id.failure_panel);
        retryButton = (Button) rootView.findViewById(R.id.ble_status_retry_button);

        startButton = (Button) rootView.findViewById(R.id.start_config_button);
        backButton = (Button) rootView.findViewById(R.id.back_button);

        retryButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    private void findLoadingView() {
        loadingView = rootView.findViewById(R.id.loading_panel);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    private void showContent() {
        if (loadingView != null && contentView != null) {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }


    private void showUnbindDialog() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.ble_tips_have_default_password);
            builder.setPositiveButton(R.string.common_called_delete, new UnbindDialogListener(this));
            builder.show();
        }
    }

    /**
     * Bluetooth, location and network are checked in that order. Each failure shows its message
     * and brings back the content panel so the start button can be pressed again. An already
     * connected lock skips scanning and goes straight to the server request; otherwise state
     * becomes 1 and message 0 starts the scan.
     */
    final void connectDevice() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.ble_tips_open_ble);
            showContent();
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.ble_scan_tips);
            showContent();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            showContent();
            return;
        }
        //如果门锁在已经在线
        if (device.isConnected()) {  //是否已经连接的好的门锁
            sendZigbeeNet(gateway.getZb_mac(), gateway.getSn());
        } else {
            state = 1;
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Retry and back both end in the default password check, which either finishes the
        // activity or shows the dialog.
        if (vid == R.id.ble_status_retry_button || vid == R.id.back_button) {
            checkDefaultPassword();
        } else if (vid == R.id.start_config_button) {
            // The loading panel is shown first, and connectDevice hides it again when a
            // precondition fails.
            showLoading();
            connectDevice();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            lock = (Lock) args.getSerializable("EXTRA_LOCK");
            gateway = (Gateway) args.getSerializable("EXTRA_GATEWAY");
        }
        // bindDevice needs nothing from the view, so it runs here, before onCreateView.
        bindDevice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, detached from any old parent first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_ble_config_net2, container, false);
        // These lookups must run before showLoading, showContent or showResult; of those, only
        // showContent checks the views for null.
        findLoadingView();
        initViews();
        return rootView;
    }


    /**
     * lock and gateway are saved and restored under the same keys as the arguments, so a recreated
     * fragment keeps the lock as BleCallback last changed it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_GATEWAY", gateway);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            gateway = (Gateway) savedInstanceState.getSerializable("EXTRA_GATEWAY");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible schedules connectDevice 100 ms later, with ConnectRunnable.class as
            // the token, so hiding the page cancels only that pending run.
            handler.postAtTime(new ConnectRunnable(this), ConnectRunnable.class, SystemClock.uptimeMillis() + 100);
        } else {
            handler.removeCallbacksAndMessages(ConnectRunnable.class);
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending message and runnable, so none of them reaches a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    public static ZigbeeBindFragment newInstance(Lock l, Gateway g) {
        Bundle args = new Bundle();
        ZigbeeBindFragment fragment = new ZigbeeBindFragment();
        args.putSerializable("EXTRA_LOCK", l);
        args.putSerializable("EXTRA_GATEWAY", g);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs the binding steps. state records which BLE command is waiting for a reply: -1 before
     * the start, 1 for network entry, 2 for the heartbeat, and 0 once the outcome is known.
     */
    MessageHandler handler = new MessageHandler(this);
    int state = -1;


    /**
     * isCall true means success: the lock gets the gateway serial and models 1, is saved in the
     * database and is published. false shows the given message, or the generic failure text when
     * the message is empty.
     */
    void showResult(boolean isCall, String message) {
        dismissProgressDialog();
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        if (isCall) {//配网成功
            statusIcon.setBackgroundResource(R.mipmap.img_success2);
            statusText.setText(R.string.zb_gateway_add_success_body);
            failurePanel.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            lock.setGateway_sn(gateway.getSn());
            lock.setModels(1);
            DBHelper.getInstance().updateLock(lock);
            EventBus.getDefault().post(new FourthLockHolder(lock));
        } else {
            statusIcon.setBackgroundResource(R.mipmap.img_failure);
            if(TextUtils.isEmpty(message)){
                statusText.setText(R.string.zb_gateway_dailed_adddevice);
            }else{
                statusText.setText(message);
            }
            failurePanel.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a null lock nothing is sent, so the flow stops without showing a result screen.
     */
    void sendZigbeeNet(String zigbeeMac, String gatewaySN) {
        if (lock == null) {
            Logger2.error("When the door lock zigbee enters the net,extra_lock=null");
            return;
        }
        String body = buildZigbeeBody(lock, zigbeeMac, gatewaySN);
        Logger2.warn("Zigbee network request body:" + body);
        HttpClient.request("/zigbee/net", UserSession.getToken(), body, new ZigbeeNetCallback(this, this));
    }

    /**
     * A JSONException leaves the body as an empty string, and that empty body is still sent.
     */
    private String buildZigbeeBody(Lock lock, String zigbeeMac, String gatewaySN) {
        JSONObject json = new JSONObject();
        String body = "";
        try {
            json.put("lock_sn", lock.getSn());
            json.put("lock_zb_mac", lock.getZb_mac());
            json.put("gateway_sn", gatewaySN);
            json.put("gateway_mac", zigbeeMac);
            body = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    class MessageHandler extends android.os.Handler {
        private WeakReference<ZigbeeBindFragment> fragmentRef;

        public MessageHandler(ZigbeeBindFragment fragment) {
            fragmentRef = new WeakReference<ZigbeeBindFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {   //扫描并连接门锁
                    // Each step that waits for the lock restarts the callback's timer, so
                    // onTimeout fires if no reply comes.
                    if (bleCallback != null) {
                        bleCallback.restartTimer();
                    }
                    // The scan targets the lock being bound, and BleCallback handles the lock's
                    // responses from here on.
                    device.startScanForLock(lock);
                    break;
                }
                case 93: {   //配网成功
                    // Network entry succeeded, so the flow moves straight on to the heartbeat
                    // step.
                    sendEmptyMessage(101);
                    break;
                }
                case 92: {   //开始配网
                    showLoadingDialogWithText(R.string.bt_operating_door_lock);
                    if (bleCallback != null) {
                        bleCallback.restartTimer();
                    }
                    // State 1 tells BleCallback to answer the next opcode 9 reply with 93 or 94.
                    state = 1;
                    BleCommands.sendUnencryptedIncoming();
                    break;
                }
                case 94: {   //配网失败
                    dismissProgressDialog();
                    if (bleCallback != null) {
                        bleCallback.cancelTimer();
                    }
                    if (isAdded()) {
                        showResult(false, "");
                    }
                    // Failure cleanup removes the server white list entry, resets state to 0 and
                    // drops the link.
                    deleteWhiteList();
                    state = 0;
                    if (device != null) {
                        Logger2.warn("Failed to access the network, actively disconnect Bluetooth");
                        device.disconnectByUser();
                    }
                    break;

                }
                case 101: {   //发送心跳包
                    showLoadingDialogWithText(R.string.bt_open_lock_later);
                    if (bleCallback != null) {
                        bleCallback.restartTimer();
                    }
                    // State 2 routes the next opcode 9 reply to 102 or 103.
                    state = 2;
                    BleCommands.setZigbeeHeartbeat();
                    break;
                }
                case 102: {   //心跳包发送成功
                    dismissProgressDialog();
                    if (bleCallback != null) {
                        bleCallback.cancelTimer();
                    }
                    if (isAdded()) {
                        showResult(true, "");
                    } else {
                        // Without an attached fragment, showResult is skipped, so the same lock
                        // update, database save and FourthLockHolder post are done here directly.
                        lock.setGateway_sn(gateway.getSn());
                        lock.setModels(1);
                        DBHelper.getInstance().updateLock(lock);
                        EventBus.getDefault().post(new FourthLockHolder(lock));
                    }
                    state = 0;
                    if (device != null) {
                        Logger2.warn("Successfully disconnected from the network, actively disconnected from Bluetooth");
                        device.disconnectByUser();
                    }
                    break;
                }
                case 103: {   //心跳包发送失败
                    dismissProgressDialog();
                    if (bleCallback != null) {
                        bleCallback.cancelTimer();
                    }
                    if (isAdded()) {
                        showResult(false, "");
                    }
                    deleteWhiteList();
                    state = 0;
                    if (device != null) {
                        Logger2.warn("Failed to access the network, actively disconnect Bluetooth");
                        device.disconnectByUser();
                    }
                    break;
                }
            }
        }
    }


}
