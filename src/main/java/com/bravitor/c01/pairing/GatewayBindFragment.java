/*
 * Binds a lock to a gateway over Bluetooth and the server, then shows a success or failure screen.
 * startConnect checks Bluetooth, location and network. If the device is already connected it posts
 * the lock and gateway identifiers to /zigbee/net; otherwise it asks GatewayHandler to scan for
 * the lock. GatewayHandler runs numbered steps: 92 and 101 show a loading text, restart the
 * callback's timer and send a Bluetooth command, and 102 ends in success. 94 and 103 end in
 * failure: they ask the server to drop the white-list entry and then disconnect. The lock and
 * gateway arrive as Serializable arguments from newInstance.
 */
package com.bravitor.c01.pairing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.event.FourthLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import drarolin.com.bravitor.R;

public class GatewayBindFragment extends BaseFragment implements View.OnClickListener {

    Lock lock;
    Gateway gateway;
    private View rootView;
    private View resultView;
    private View hiddenView;
    private ImageView statusIcon;
    private TextView statusText;
    private View retryView;
    private Button primaryButton;
    private Button secondaryButton;
    private Button closeButton;
    /**
     * Created with the fragment, so it delivers messages on the creating thread's looper;
     * GatewayHandler lists the message codes.
     */
    GatewayHandler handler3 = new GatewayHandler(this);
    BleDevice device;
    /**
     * Set to true only by a successful showResult; nothing in this class resets it.
     */
    boolean connected = false;
    /**
     * Bind stage: -1 before any attempt, 1 while scanning or during the step started by message
     * 92, 2 after message 101 sends the heartbeat, and 0 once an end message (94, 102 or 103)
     * arrives.
     */
    int connectState = -1;
    /**
     * Created with this fragment at field initialisation; initDevice installs it on the device,
     * and the handler restarts or cancels its timer between steps.
     */
    AbsBleCallback callback = new NbRegisterCallback(this, this);

    // Asks the server to drop the lock from the gateway's white list after a failed bind
    final void deleteWhiteListEntry() {
        // Works on a local copy of lock; with no lock the method only logs and shows no loading
        // dialog.
        final Lock extra_lock = lock;
        if (null == extra_lock) {
            Logger2.error("The wifi version of the gateway failed to access the network. When the report server unbinds the door lock and the gateway, null = extra_lock");
            return;
        }
        showLoadingDialogWithText(R.string.loading);
        // The lock's serial number is the last path segment and the body is empty;
        // NbBindFailCallback receives the server's reply.
        HttpClient.post("/delete/white/list/" + extra_lock.getSn(),
                UserSession.getToken(), "",
                new NbBindFailCallback(this, this));
    }


    private void initDevice() {
        // The device comes from BaseApplication and is not created here; initDevice runs only on
        // the first inflate, so the callback is installed once per fragment instance.
        device = BaseApplication.getDevice();
        device.setCallback(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments come from newInstance; with none, lock and gateway stay null, and
        // requestZigbeeNet and deleteWhiteListEntry then only log.
        if (arguments != null && !arguments.isEmpty()) {
            lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
            gateway = (Gateway) arguments.getSerializable("EXTRA_GATEWAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; it is detached from its old parent first, because
        // Android refuses to add a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_gateway_bind, container, false);
        initDevice();
        setupViews();
        return rootView;
    }


    private void initViews() {
        resultView = rootView.findViewById(R.id.result_screen);
        statusIcon = ((ImageView) rootView.findViewById(R.id.ic_status));
        statusText = ((TextView) rootView.findViewById(R.id.tv_status));
        retryView = rootView.findViewById(R.id.tv_retry);
        primaryButton = ((Button) rootView.findViewById(R.id.btn_open));
        secondaryButton = ((Button) rootView.findViewById(R.id.bt_retry));
        closeButton = ((Button) rootView.findViewById(R.id.btn_cancel));

        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void setupViews() {
        resultView = rootView.findViewById(R.id.result_screen);
        // The view with id iv_gameway_test_reset is hidden on the first inflate; initViews then
        // binds the result screen and the three buttons.
        hiddenView = rootView.findViewById(R.id.iv_gameway_test_reset);
        hiddenView.setVisibility(View.GONE);
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the lock is saved; the gateway is read again from the arguments in onCreate, since
        // arguments survive recreation.
        outState.putSerializable("EXTRA_LOCK", lock);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // When a state bundle exists, its saved lock replaces the one taken from the
            // arguments.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the page becomes visible, a GatewayRefreshTask is posted on handler3 to
            // run 100 ms later.
            handler3.postDelayed(new GatewayRefreshTask(this), 100);
        }
    }

    /**
     * Checks run in order and stop at the first failure. Example: with Bluetooth on, location
     * ready, the network up and the device already connected, scanning is skipped and the
     * /zigbee/net request goes out at once; if the device is not connected, message 0 starts the
     * scan with connectState set to 1.
     */
    final void startConnect() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.toast_enable_bluetooth);
        } else if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.open_location_toast);
        } else if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
        } else if (device.isConnected()) {
            requestZigbeeNet(gateway.getZb_mac(), gateway.getSn());
        } else {
            connectState = 1;
            handler3.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the open and the cancel buttons end the hosting activity; getActivity returns
            // null once the fragment is detached, hence the check.
            case R.id.btn_open:
            case R.id.btn_cancel:
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
                break;
            case R.id.bt_retry:
                // Retry hides the result screen before starting over, so if a check inside
                // startConnect fails, the screen stays hidden while its message shows.
                hideResult();
                startConnect();
                break;
            default:
                break;
        }
    }

    private void hideResult() {
        resultView.setVisibility(View.GONE);
    }

    public static GatewayBindFragment newInstance(Lock lock, Gateway gateway) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", lock);
        args.putSerializable("EXTRA_GATEWAY", gateway);
        GatewayBindFragment fragment = new GatewayBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Closes the progress dialog and cancels the timer before showing the result. On success it
     * records the gateway serial on the lock, sets models to 1, writes the lock to the database
     * and posts a FourthLockHolder event. On failure, an empty text falls back to the default
     * failure string.
     */
    void showResult(boolean success, String text) {
        dismissProgressDialog();
        callback.cancelTimer();
        resultView.setVisibility(View.VISIBLE);
        if (success) {
            connected = true;
            statusIcon.setBackgroundResource(R.drawable.icon_success);
            statusText.setText(R.string.add_smart_lock_success);
            retryView.setVisibility(View.GONE);
            primaryButton.setVisibility(View.VISIBLE);
            lock.setGateway_sn(gateway.getSn());
            lock.setModels(1);
            DBHelper.getInstance().updateLock(lock);
            EventBus.getDefault().post(new FourthLockHolder(lock));
        } else {
            statusIcon.setBackgroundResource(R.drawable.icon_fail);
            if (TextUtils.isEmpty(text)) {
                statusText.setText(R.string.add_smart_lock_fail);
            } else {
                statusText.setText(text);
            }
            retryView.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Parameters are the gateway's ZigBee MAC and then its serial, matching the call in
     * startConnect; NbBindSuccessCallback receives the reply.
     */
    void requestZigbeeNet(String wbMac, String wbSn) {
        final Lock extra_lock = lock;
        if (null == extra_lock) {
            Logger2.error("When the wifi version gateway enters the network, extra_lock=null");
            return;
        }
        final String body = buildRequestBody(extra_lock, wbMac, wbSn);
        Logger2.warn("Wifi version gateway access request body:"+body);
        HttpClient.post("/zigbee/net",
                UserSession.getToken(), body,
                new NbBindSuccessCallback(this, this));
    }

    /**
     * Example result: {"lock_sn":lock sn,"lock_zb_mac":lock
     * mac,"gateway_sn":wbSn,"gateway_mac":wbMac}. If put throws, the empty string is returned, and
     * requestZigbeeNet still posts it.
     */
    private String buildRequestBody(Lock lock, String wbMac, String wbSn) {
        JSONObject jsonObject = new JSONObject();
        String string = "";
        try {
            jsonObject.put("lock_sn", lock.getSn());
            jsonObject.put("lock_zb_mac", lock.getZb_mac());
            jsonObject.put("gateway_sn", wbSn);
            jsonObject.put("gateway_mac", wbMac);
            string = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    @SuppressWarnings("WeakerAccess")
    class GatewayHandler extends Handler {

        private WeakReference<GatewayBindFragment> activityRef;

        GatewayHandler(GatewayBindFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 scans for the lock; 92 and 101 start a timed Bluetooth step; 93 forwards to
            // 101; 102 is success; 94 and 103 are failures.
            switch (msg.what) {
                case 0:
                    device.startScanForLock(lock);
                    break;

                case 92:
                    showLoadingDialogWithText(R.string.connect_normal_mode_message);
                    if (null != callback) {
                        callback.restartTimer();
                    }
                    connectState = 1;
                    BleCommands.sendUnencryptedIncoming();
                    break;

                case 93:
                    // Going through the queue makes step 101 run after the current message
                    // finishes.
                    sendEmptyMessage(101);
                    break;

                case 94:
                    dismissProgressDialog();
                    if (null != callback) {
                        callback.cancelTimer();
                    }
                    // isAdded guards only the screen update; the white-list request and the
                    // disconnect run even when the fragment is detached.
                    if (isAdded()) {
                        showResult(false, "");
                    }
                    deleteWhiteListEntry();
                    connectState = 0;
                    if (null != device) {
                        Logger2.warn("Wifi version of the gateway failed to access the network, actively disconnect Bluetooth");
                        device.disconnectByUser();
                    }
                    break;

                case 101:
                    showLoadingDialogWithText(R.string.open_lock_process);
                    if (null != callback) {
                        callback.restartTimer();
                    }
                    connectState = 2;
                    BleCommands.setZigbeeHeartbeat();
                    break;

                case 102:
                    dismissProgressDialog();
                    if (null != callback) {
                        callback.cancelTimer();
                    }
                    if (isAdded()) {
                        showResult(true, "");
                    } else {
                        lock.setGateway_sn(gateway.getSn());
                        lock.setModels(1);
                        DBHelper.getInstance().updateLock(lock);
                        EventBus.getDefault().post(new FourthLockHolder(lock));
                    }
                    // After the final step the stage is reset and the Bluetooth link used for the
                    // bind is released.
                    connectState = 0;
                    if (null != device) {
                        Logger2.warn("The wifi version gateway successfully enters the network and actively disconnects the Bluetooth");
                        device.disconnectByUser();
                    }
                    break;

                // Handled the same way as message 94.
                case 103:
                    dismissProgressDialog();
                    if (null != callback) {
                        callback.cancelTimer();
                    }
                    if (isAdded()) {
                        showResult(false, "");
                    }
                    deleteWhiteListEntry();
                    connectState = 0;
                    if (null != device) {
                        Logger2.warn("Wifi version of the gateway failed to access the network, actively disconnect Bluetooth");
                        device.disconnectByUser();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
