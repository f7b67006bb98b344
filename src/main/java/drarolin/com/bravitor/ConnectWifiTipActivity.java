/*
 * Guides the user onto the device's own Wi-Fi network, sends the device a scan token over a
 * socket, then polls the server until the binding is recorded. Two watchers can start the socket:
 * a 2-second timer that checks the DHCP gateway, and a receiver that reacts to a matching SSID.
 * onRestart only switches the UI and arms a three-minute timeout. Once the device replies,
 * mQueryStatusRunnable polls every 3 seconds, and onAppQueryAidBindReqSuccess ends the flow on a
 * known status. finish and onDestroy both tear down the handler callbacks, the timer, the receiver
 * and the socket.
 */
package drarolin.com.bravitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GlideUtils;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQueryAidBindEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppQueryAidBindRquView;
import com.drarolin.view.library.event.YdBindDeviceSuccessEvent;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.wifi.AppContants;
import drarolin.com.bravitor.wificlient.thread.ListenerThread;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own view for DrarolinController, so request results come back through the callback
 * methods below; only onAppQueryAidBindReqSuccess does any work.
 */
public class ConnectWifiTipActivity extends BaseActivity implements View.OnClickListener, DrarolinView, AppQueryAidBindRquView {
    private Button btnToConnect;
    private DrarolinController<DrarolinView> mController;
    private String mScanCode;
    private String mAid;

    private String mSsid;
    private String mPassword;

    private String mAppUid;
    private String mAppEnvid;
    private String mToken;

    private LinearLayout mConnectWifiTipView;
    private RelativeLayout queryBindPage;
    private ImageView mShowQueryBindImg;
    private TextView queryTitle;
    private LinearLayout spinnerContainerSpace1;

    private String deviceNickName;

    /**
     * Runs checkConnectedWifi on a background Timer thread from onCreate until finish or onDestroy
     * cancels it.
     */
    private Timer mCheckConnectionTimer;
    private TimerTask mCheckConnectionTimerTask;
    private ListenerThread listenerThread;

    /**
     * Counts status polls since the device replied and is reset to 0 when polling stops. These
     * fields are volatile because they are read and written from more than one thread, such as the
     * Timer thread that reaches createSocketThread.
     */
    private volatile int requestCount = 0;
    /**
     * Set when the device's reply is first seen, so a repeated reply does not start a second
     * polling chain; cleared in onResume and finish.
     */
    private volatile boolean isReceiveRtnMessage = false;
    /**
     * True while a socket attempt is in progress, so createSocketThread returns early. A received
     * message or a connect failure clears it.
     */
    private volatile boolean isConnectedDeviceHost = false;

    /**
     * Armed only by onRestart. If 3 minutes pass without a device reply, it opens the failure
     * screen with the scan code, nickname, aid, ssid and password, then finishes with
     * RESULT_CANCELED.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(ConnectWifiTipActivity.this, AddDeviceFailed.class);
            i.putExtra("mScanCode", mScanCode);
            i.putExtra("deviceNickName", deviceNickName);
            i.putExtra("aid", mAid);
            i.putExtra("ssid", mSsid);
            i.putExtra("password", mPassword);
            startActivity(i);
            ConnectWifiTipActivity.this.setResult(RESULT_CANCELED);
            ConnectWifiTipActivity.this.finish();
        }
    };

    /**
     * Re-sends the scan token every 3 seconds after the socket connects, until the device reply
     * removes this callback; it stops rescheduling once listenerThread is null.
     */
    private Runnable mResendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.ii("mResendRunnable listenerThread= " + listenerThread);
            if (listenerThread != null) {
                listenerThread.sendData(AppContants.scanToken);
                mHandler.postDelayed(mResendRunnable, 3 * 1000);
            }
        }
    };

    /**
     * Has no message handling and is used only to schedule the runnables. It is created with the
     * activity on the main thread, so they run there.
     */
    private Handler mHandler = new Handler() {
    };

    /**
     * Delayed socket start posted by the network-change receiver.
     */
    private Runnable socketRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.ii(">>> 3 createSocketThread <<<");
            createSocketThread();
        }
    };

    /**
     * Polls the server for the bind record every 3 seconds, starting as soon as the device
     * replies.
     */
    private Runnable mQueryStatusRunnable = new Runnable() {
        @Override
        public void run() {

            Logger.ii("QueryStatusRunnable run start requestCount= " + requestCount);

            // Only the first pass swaps the tip view for the binding page; later passes find it
            // already visible.
            if(queryBindPage.getVisibility() == View.GONE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnectWifiTipView.setVisibility(View.GONE);
                        queryTitle.setVisibility(View.VISIBLE);
                        spinnerContainerSpace1.setVisibility(View.VISIBLE);
                        queryBindPage.setVisibility(View.VISIBLE);
                        GlideUtils.loadGif(ConnectWifiTipActivity.this, R.mipmap.device_con, mShowQueryBindImg);
                    }
                });
            }

            // Gives up after 28 requests. requestCount goes 0 to 27 as requests are sent, and the
            // 29th run, at about 84 seconds, sees 28 and opens the failure screen.
            if (requestCount >= 28) {
                requestCount = 0;
                mHandler.removeCallbacks(mQueryStatusRunnable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ConnectWifiTipActivity.this, AddDeviceFailed.class);
                        i.putExtra("mScanCode", mScanCode);
                        i.putExtra("deviceNickName", deviceNickName);
                        i.putExtra("aid", mAid);
                        i.putExtra("ssid", mSsid);
                        i.putExtra("password", mPassword);
                        startActivity(i);
                        ConnectWifiTipActivity.this.setResult(RESULT_CANCELED);
                        ConnectWifiTipActivity.this.finish();
                    }
                });
                return;
            }

            // The result comes back through onAppQueryAidBindReqSuccess, which removes the pending
            // next poll when the status is final.
            mController.AppQueryAidBindReq(mAppUid, mAppEnvid, mAid, mToken);
            Logger.ii("AppQueryAidBindReq AppUid= " + mAppUid + " AppEnvid= " + mAppEnvid +
                    " Aid= " + mAid + " Token= " + mToken);
            requestCount++;
            mHandler.postDelayed(mQueryStatusRunnable, 3 * 1000);
        }
    };

    /**
     * Reads the device and Wi-Fi details from the launching intent and the account credentials
     * used by every poll. It then attaches this activity to the controller and starts both
     * connection watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_wifi_tip);
        mScanCode = getIntent().getStringExtra("scanCode");
        mAid = getIntent().getStringExtra("aid");
        deviceNickName = getIntent().getStringExtra("deviceNickName");

        mSsid = getIntent().getStringExtra("ssid");
        mPassword = getIntent().getStringExtra("password");

        mAppUid = YDPreferences.get().getAppUid();
        mAppEnvid = YDPreferences.get().getAppEnvid();
        mToken = YDPreferences.get().getToken();

        mController = new DrarolinController<>();
        mController.attachView(this);

        initView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        registerWifiConnectionReceiver();

        // Starts on the tip page; the binding page appears once the phone is on the device
        // network.
        queryBindPage.setVisibility(View.GONE);
        queryTitle.setText(getResources().getString(R.string.binding));

        mCheckConnectionTimer = new Timer();
        mCheckConnectionTimerTask = new TimerTask() {
            @Override
            public void run() {
                checkConnectedWifi();
            }
        };
        // A delay of 0 runs the first gateway check at once, then every 2000 ms.
        mCheckConnectionTimer.schedule(mCheckConnectionTimerTask, 0L, 2000L);
    }

    private void initView() {
        btnToConnect = findViewById(R.id.config_wifi_mode_connect_device);
        btnToConnect.setOnClickListener(this);
        mConnectWifiTipView = findViewById(R.id.connect_wifi_tip_view);
        queryTitle = (TextView) findViewById(R.id.query_title);
        spinnerContainerSpace1 = (LinearLayout) findViewById(R.id.spinner_container_space1);
        queryBindPage = (RelativeLayout) findViewById(R.id.query_bind_page);
        mShowQueryBindImg = (ImageView) findViewById(R.id.show_query_bind_img);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String code, String msg) {

    }

    @Override
    public void onRequestSuccess() {

    }

    /**
     * Branches on the poll result's status: RecordWithDevUid is a new binding and RecordBindBefore
     * an existing one. Any other status is only logged, and the next poll stays scheduled.
     */
    @Override
    public void onAppQueryAidBindReqSuccess(BaseAppEntity baseEntity) {
        AppQueryAidBindEntity entity = (AppQueryAidBindEntity) baseEntity;
        Log.d("NetworkChange", "QueryBindActivity onAppQueryAidBindReqSuccess baseAppEntity:" + baseEntity.toString());
        drarolin.com.bravitor.utils.Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess baseAppEntity:" + baseEntity.toString());

        AppQueryAidBindEntity.Content content = entity.getContent();
        if (content.getStatus().equals("RecordWithDevUid")) {
            drarolin.com.bravitor.utils.Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess " + content.getStatus());
            // Stops polling before leaving, so no further request fires after finish.
            mHandler.removeCallbacks(mQueryStatusRunnable);
            requestCount = 0;
            // subscribe to the device topics and ask whether it is online
            MqttManager mqttManager = MqttManager.getInstance(getApplicationContext());
            // Subscribes at QoS 2 to the device topic and to this client's app topic, then
            // publishes a queryOnline command carrying this client id to the device's publish-all
            // topic.
            mqttManager.subscribeMsg(MqttUtils.getAppSubTopic(content.getDev_uid()), 2);
            mqttManager.subscribeMsg(MqttUtils.getAppSubAppTopic(content.getDev_uid(), mqttManager.getClientId()), 2);
            CmdInfo cmdInfo = new CmdInfo();
            cmdInfo.setCmd("queryOnline");
            cmdInfo.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
            String cmdJson = GsonUtils.toJson(cmdInfo);
            mqttManager.publish(MqttUtils.getAppPubAllTopic(content.getDev_uid()), cmdJson, false, 2);
            // Set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            Intent intent = new Intent(this, AddDeviceSuccess.class);
            intent.putExtra("bind_status", content.getStatus());
            startActivity(intent);
            //绑定成功发广播告诉界面更新
            Intent intentUpdate = new Intent("action_add_aid_req_success");
            intentUpdate.putExtra("dev_uid", content.getDev_uid());
            sendBroadcast(intentUpdate);
            //发通知告诉更新设备列表
            EventBus.getDefault().post(new YdBindDeviceSuccessEvent());
            // 绑定成功后，将设备昵称保存到本地缓存
            SPreferences.get(getApplicationContext()).saveDeviceNick("device_nick_name" +
                    content.getDev_uid(), deviceNickName);
            finish();
        } else if (content.getStatus().equals("RecordBindBefore")) {
            drarolin.com.bravitor.utils.Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess RecordBindBefore entity:" + entity);
            mHandler.removeCallbacks(mQueryStatusRunnable);
            requestCount = 0;
            setResult(RESULT_OK);
            Intent intent = new Intent(this, AddDeviceSuccess.class);
            intent.putExtra("bind_status", content.getStatus());
            startActivityForResult(intent, 1);

            Intent intentUpdate = new Intent("action_add_aid_req_success_bind_before");
            intentUpdate.putExtra("dev_uid", content.getDev_uid());
            sendBroadcast(intentUpdate);

            EventBus.getDefault().post(new YdBindDeviceSuccessEvent());
            finish();
        } else {
            drarolin.com.bravitor.utils.Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess content.getStatus():" + content.getStatus());
        }
    }

    /**
     * The only click handled is the connect button, which opens the system Wi-Fi settings so the
     * user can join the device network.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.config_wifi_mode_connect_device) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo info = manager.getDhcpInfo();
        Logger.ii("onRestart checkConnectedWifi >> " + (info == null ? "dhcpInfo is null." : info.toString()));
        if (info != null) {
            String gateway = intToIp(info.gateway);
            Logger.ii("onRestart gateway: " + gateway);
            if (gateway.equals("192.168.43.1")) {
                Logger.ii(">>> onRestart show UI <<<");
                // The visibility check means the timeout is armed at most once while the page
                // stays shown.
                if(queryBindPage.getVisibility() == View.GONE) {
                    mConnectWifiTipView.setVisibility(View.GONE);
                    queryTitle.setVisibility(View.VISIBLE);
                    spinnerContainerSpace1.setVisibility(View.VISIBLE);
                    queryBindPage.setVisibility(View.VISIBLE);
                    GlideUtils.loadGif(ConnectWifiTipActivity.this, R.mipmap.device_con, mShowQueryBindImg);
                    mHandler.postDelayed(mTimeoutRunnable, 3 * 60 * 1000);
                }
            }
        }
    }

    /**
     * Clears both flags on each resume so a new socket attempt and a new polling chain are
     * allowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isReceiveRtnMessage = false;
        isConnectedDeviceHost = false;
    }

    /**
     * Up navigation cancels the flow with RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkConnectedWifi() {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo info = manager.getDhcpInfo();
        Logger.ii("checkConnectedWifi >> " + (info == null ? "dhcpInfo is null." : info.toString()));
        if (info != null) {
            String gateway = intToIp(info.gateway);
            Logger.ii("gateway: " + gateway);
            if (gateway.equals("192.168.43.1")) {
                Logger.ii(">>> 1 createSocketThread <<<");
                createSocketThread();
            }
        }
    }

    /**
     * Synchronized because the Timer thread, the main-thread socketRunnable and the failure
     * callback can all call it; the flag is tested and set under the lock, so only one caller goes
     * on.
     */
    private synchronized void createSocketThread() {

        Logger.ii(">>> createSocketThread , isConnectedDeviceHost= " + isConnectedDeviceHost + " <<<");
        if (isConnectedDeviceHost) return;
        isConnectedDeviceHost = true;

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // Closes any previous listener's socket before a new one replaces it.
        if (listenerThread != null) {
            listenerThread.closeSocket();
            listenerThread.interrupt();
            listenerThread = null;
        }
        // No new socket is opened once the activity is closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The one-element array lets the callbacks reach their own thread even after
        // listenerThread has been nulled or replaced.
        final ListenerThread[] self = new ListenerThread[1];
        listenerThread = self[0] = new ListenerThread(wm, new ListenerThread.onReceiverMsg() {
            @Override
            public void onReceiverMessage(final String message) {
                // Any message ends the current attempt. Only one containing the fixed marker
                // counts as the device reply: it stops resending and the timeout, and starts
                // polling once.
                isConnectedDeviceHost = false;
                Log.e("Drarolin", "onReceiverMessage " + message.trim());
                if (message != null && message.contains("100086")) {
                    mHandler.removeCallbacks(mResendRunnable);
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    if (!isReceiveRtnMessage) {
                        isReceiveRtnMessage = true;
                        Logger.ii("post runnable QueryStatusRunnable");
                        mHandler.post(mQueryStatusRunnable);
                    }
                }
            }

            @Override
            public void onSocketConnectSucc() {
                Logger.ii("ListenerThread onSocketConnectSucc");
                Log.e("Drarolin", " postDelayed " + AppContants.scanToken);
                self[0].sendData(AppContants.scanToken);
                mHandler.postDelayed(mResendRunnable, 3 * 1000);
            }

            @Override
            public void onSocketConnectException() {
                isConnectedDeviceHost = false;
                Log.e("Drarolin", "onSocketConnectException ");
                Logger.ii("onSocketConnectException >> ");

                if (listenerThread != null) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    listenerThread.interrupt();
                    listenerThread.closeSocket();
                    listenerThread = null;
                    Logger.ii(">>> 2 createSocketThread <<<");
                    createSocketThread();
                }
            }

            @Override
            public void onSendMsgFailed(Exception e) {
                Log.i("Drarolin_Device", "SendMsgFailed " + e.toString());
            }
        });
        // start throws IllegalThreadStateException if the thread was already started; the
        // exception is printed and ignored.
        if (listenerThread != null) {
            try {
                listenerThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The int holds the first octet in its lowest byte, so octets are read from the least
     * significant end; for example, 0x012BA8C0 gives 192.168.43.1. Masking with 0xFF also drops
     * the sign bits that >> copies in for a top octet of 128 or more.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Registered in onCreate and unregistered in finish or onDestroy; since both try, the
     * exception from the later attempt is swallowed.
     */
    private void registerWifiConnectionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiConnectionReceiver, filter);
    }

    /**
     * On each network state change, strips the quotes Android puts around SSIDs and skips unknown
     * ones. If the SSID contains the fixed digit sequence, it schedules socketRunnable 1.5 seconds
     * later.
     */
    private BroadcastReceiver mWifiConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (!intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) return;

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info == null) return;

            String curConnSsid = info == null ? null : info.getSSID();
            if (curConnSsid == null) return;
            if (curConnSsid.contains("unknown")) return;
            curConnSsid = curConnSsid.replaceAll("\"", "");
            boolean isDeviceNetwork = curConnSsid.startsWith("5944204") || curConnSsid.contains("5944204");

            Logger.ii(curConnSsid + " connected , startWith: " + isDeviceNetwork);
            Logger.ii("Wifi Status Changed >> " + info.toString());

            if (isDeviceNetwork) {
                // Removing before posting keeps only the latest pending start, so a burst of
                // broadcasts leads to one attempt.
                mHandler.removeCallbacks(socketRunnable);
                mHandler.postDelayed(socketRunnable, 1500L);
            }
        }
    };

    /**
     * Repeats the teardown in finish for a destroy that did not go through finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCheckConnectionTimerTask != null) {
            mCheckConnectionTimerTask.cancel();
            mCheckConnectionTimerTask = null;
        }
        if (mCheckConnectionTimer != null) {
            mCheckConnectionTimer.cancel();
            mCheckConnectionTimer = null;
        }
        mHandler.removeCallbacks(socketRunnable);
        mHandler.removeCallbacks(mQueryStatusRunnable);
        mHandler.removeCallbacks(mTimeoutRunnable);

        try {
            unregisterReceiver(mWifiConnectionReceiver);
        } catch (Exception e) {
        }

        if (listenerThread != null) {
            listenerThread.closeSocket();
            listenerThread.interrupt();
            listenerThread = null;
        }
    }

    /**
     * The success, failure and up-navigation paths all call this. Overriding it stops resending,
     * the timeout, the timer, polling, the receiver and the socket right away instead of waiting
     * for onDestroy, and resets both flags.
     */
    @Override
    public void finish() {
        super.finish();

        mHandler.removeCallbacks(mResendRunnable);
        mHandler.removeCallbacks(mTimeoutRunnable);
        isReceiveRtnMessage = false;
        isConnectedDeviceHost = false;
        if (mCheckConnectionTimerTask != null) {
            mCheckConnectionTimerTask.cancel();
            mCheckConnectionTimerTask = null;
        }
        if (mCheckConnectionTimer != null) {
            mCheckConnectionTimer.cancel();
            mCheckConnectionTimer = null;
        }
        mHandler.removeCallbacks(socketRunnable);
        mHandler.removeCallbacks(mQueryStatusRunnable);

        try {
            unregisterReceiver(mWifiConnectionReceiver);
        } catch (Exception e) {
        }

        if (listenerThread != null) {
            listenerThread.closeSocket();
            listenerThread.interrupt();
            listenerThread = null;
        }
    }
}
