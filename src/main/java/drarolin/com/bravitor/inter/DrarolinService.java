/*
 * Keeps an MQTT link to the user's bound devices and turns their replies into EventBus events,
 * broadcasts or activity launches. Starting the service fetches the bound-device list over HTTP
 * into mDeviceList and connects MQTT with stored credentials. Both paths subscribe each device's
 * topics, so subscriptions happen whichever one finishes first. Broadcasts from inside the app
 * publish lock, online-query or auto PIR commands, record a send time and arm a 3-second Timer
 * that reports a failure unless a reply comes first. Replies land in messageSuccess and go through
 * MyServiceHandler, which matches them to mDeviceList by dev_uid. The timers, the handler and the
 * receiver share the timestamps, isDeviceOnline and the timer fields.
 */
package drarolin.com.bravitor.inter;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import com.drarolin.net.library.device.bean.AlarmEntity;
import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.bean.ConfigAutoPirEntity;
import com.drarolin.net.library.device.bean.DeviceStatusChangeEntity;
import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.bean.LockEntity;
import com.drarolin.net.library.device.bean.OpenVideoEntity;
import com.drarolin.net.library.device.bean.VideoUidEntity;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.utils.RetrofitUtil;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQueryDeviceListEntity;
import com.drarolin.net.library.phone.bean.DevConfigEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDInterfaceEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.json_bean.AppDownloadDevConfigEntity;
import com.drarolin.net.library.phone.json_bean.AppQueryDeviceListParams;
import com.drarolin.net.library.phone.json_bean.AppShareDeviceParams;
import com.drarolin.net.library.phone.okhttp.OkHttpCallback;
import com.drarolin.net.library.phone.okhttp.OkHttpUtils;
import com.drarolin.view.library.event.CloseSocketEvent;
import com.drarolin.view.library.event.ConfigAutoPirEvent;
import com.drarolin.view.library.event.QueryOnlineEvent;
import com.drarolin.view.library.event.RelateOrUnLockEvent;
import com.drarolin.view.library.event.RingEvent;

import drarolin.com.bravitor.AlarmActivity;
import drarolin.com.bravitor.R;
import drarolin.com.bravitor.VideoActivity;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.StringUtils;
import drarolin.com.bravitor.utils.snUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the MQTT message callback and as the DrarolinView attached to the SDK entity in
 * onCreate, so replies and view callbacks from those objects land here.
 */
public class DrarolinService extends Service implements MqttManager.MessageHandlerCallBack, DrarolinView {

    /**
     * One binder instance is handed to every client in onBind; clients get direct access to this
     * service through getService.
     */
    private final DrarolinServiceBinder drarolinServiceBinder = new DrarolinServiceBinder();

    //监听设备开关锁事件
    private static final String RELATE_OR_UNLOCK = "relate_or_unlock";
    /**
     * Timeout for the latest relate or cancel-lock command. A new command cancels and replaces it,
     * so only the newest command can report a failure.
     */
    private Timer RelativeLockTimer;
    /**
     * Send time of the last lock command; WithLock and CancelWithLock replies more than 3000 ms
     * after it are dropped in messageSuccess.
     */
    private long RelativeLockCreateTime;

    //设备配置模式事件
    private static final String QUERY_ALARM_EVENT_CAPTURE = "query_alarm_event_capture";
    /**
     * Timeout for the latest auto PIR request, replaced the same way as RelativeLockTimer.
     */
    private Timer AlarmEventCaptureTimer;
    /**
     * Send time of the last auto PIR request; ConfigAutoPir replies later than 3000 ms after it
     * are dropped.
     */
    private long ConfigAutoPirCreateTime;
    /**
     * Device serial from the most recent auto PIR request, copied into CONFIG_AUTO_PIR events
     * because the reply is not matched to a device by dev_uid.
     */
    private String query_device_sn = "";

    //查询设备在线消息
    private static final String QUERY_DEVICE_ONLINE = "query_device_online";
    /**
     * Shared by the online-query timeout and startQueryOnlineTimer; starting either one cancels
     * whichever task is pending.
     */
    private Timer mReplyTimer;
    /**
     * Set when an online query is published; only used in a log line when a status reply arrives.
     */
    private long QueryOnlineCreateTime;
    /**
     * The dev_uid of the device whose online query timeout is pending in mReplyTimer.
     */
    private String mQueryOnlineDevUid;

    /**
     * Broadcast from onDestroy.
     */
    private static final String FINISH_DRAROLIN_VIEW = "finish_drarolin_view";
    //结束服务
    private static final String STOP_DRAROLIN_SERVICE = "stop_drarolin_service";
    /** Signature permission declared in the manifest, so only apps signed like this one hold it. */
    public static final String RECEIVER_PERMISSION = "com.bravitor.c01.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /**
     * Message codes for MyServiceHandler; handleMessage switches on these, so the values must stay
     * distinct.
     */
    private static final int WITH_LOCK = 10;
    private static final int CANCEL_WITH_LOCK = 11;
    private static final int CONFIG_AUTO_PIR = 12;
    private static final int GET_DEVICE_STATUS = 4;
    private static final int DEVICE_OFFLINE = 7;
    private static final int RETURN_DEVICE_OFFLINE = 15;
    private static final int RETURN_DEVICE_SAVE_ELECTRICITY_MODE = 16;
    /**
     * createTime of the last RING alarm, used to skip a repeated alarm with the same createTime.
     */
    private long preCreateTime = 0;
    private Boolean isOnline = false;

    private String jwt = "";
    /**
     * Created and attached in onCreate, before any other setup.
     */
    private DrarolinInterfaceEntity initSDK = null;

    /**
     * Null until startConnectDevice runs, which is why every use checks it for null first.
     */
    private MqttManager mqttManager;
    /**
     * Replaced as a whole on each successful list load. The handler, the receiver and
     * connectComplete all read it to match dev_uid or serial numbers.
     */
    private List<DeviceEntity> mDeviceList = new ArrayList<>();
    private MyServiceHandler mHandler;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private ConnectDeviceReceiver receiver;
    /**
     * Prefix of the nickname key in SPreferences; the key is this prefix plus a join id or dev
     * uid.
     */
    private static final String DEVICE_NICK_NAME = "device_nick_name";
    /**
     * Shared by the lock, auto PIR and startQueryOnlineTimer paths. Sending a command clears it, a
     * reply within 3000 ms sets it, and the timer task reads it on its own thread to decide
     * whether to report offline.
     */
    private Boolean isDeviceOnline = false;

    /**
     * Binding does not start the MQTT connection; only onStartCommand does.
     */
    @Override
    public IBinder onBind(Intent intent) {
        drarolin.com.bravitor.utils.Logger.ee("DrarolinService---onBind");
        return drarolinServiceBinder;
    }

    /**
     * Creates the handler on the thread that runs onCreate, the main thread, so messages posted
     * from MQTT, Timer or HTTP threads are handled there.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        drarolin.com.bravitor.utils.Logger.ee("DrarolinService---onCreate");
        initSDK = DrarolinInterfaceEntity.initSDK(getApplicationContext());
        initSDK.attach(this);

        mHandler = new MyServiceHandler(this);

        receiver = new ConnectDeviceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RELATE_OR_UNLOCK);
        intentFilter.addAction(QUERY_DEVICE_ONLINE);
        intentFilter.addAction(STOP_DRAROLIN_SERVICE);
        intentFilter.addAction(QUERY_ALARM_EVENT_CAPTURE);
        // RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from sending these actions
        // to the service. Older versions require RECEIVER_PERMISSION, which only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Cancels every pending timeout first, so no task posts an offline result after the service is
     * gone, then clears queued handler messages and tears down MQTT.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        drarolin.com.bravitor.utils.Logger.ee("DrarolinService---onDestory");

        if (mReplyTimer != null) {
            mReplyTimer.cancel();
            mReplyTimer = null;
        }

        if (RelativeLockTimer != null) {
            RelativeLockTimer.cancel();
            RelativeLockTimer = null;
        }
        if (AlarmEventCaptureTimer != null) {
            AlarmEventCaptureTimer.cancel();
            AlarmEventCaptureTimer = null;
        }

        // Throws if the receiver was never registered; onCreate always registers it.
        unregisterReceiver(receiver);
        // A null token removes every queued message and callback, so replies already queued are
        // dropped.
        mHandler.removeCallbacksAndMessages(null);

        // release is called even when the manager is not connected, after disconnecting only when
        // it is.
        if (mqttManager != null) {
            if (mqttManager.isConnected()) {
                mqttManager.disconnect();
            }
            mqttManager.release();
        }
        // Tells listening screens to close because the service is gone.
        sendBroadcast(new Intent(FINISH_DRAROLIN_VIEW));
    }

    /**
     * These DrarolinView callbacks are intentionally empty, so the showLoading and hideLoading
     * calls in loadBindList have no effect here.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String errorCode, String errorMsg) {

    }

    @Override
    public void onRequestSuccess() {

    }

    /**
     * Bound clients cast the IBinder from onBind to this type and call getService to reach the
     * running instance.
     */
    public class DrarolinServiceBinder extends Binder {
        public DrarolinService getService() {
            return DrarolinService.this;
        }
    }

    //通过Handler 将EventBus对象从子线程 通知到主线程
    static class MyServiceHandler extends Handler {

        /**
         * Holds the service weakly so queued messages don't keep a destroyed service alive; a
         * message arriving after collection is ignored.
         */
        private WeakReference<DrarolinService> mOuter;

        public MyServiceHandler(DrarolinService activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every branch needs the service's device list or fields, so nothing runs once it has
            // been collected.
            DrarolinService activity = mOuter.get();
            if (activity != null) {
                switch (msg.what) {

                    // Posts one event for each device whose dev_uid matches the reply; with no
                    // match nothing is posted. The same event object is reused and posted again
                    // for each match.
                    case WITH_LOCK: //关联设备开关锁
                        LockEntity withLockEntity = (LockEntity) msg.obj;
                        drarolin.com.bravitor.utils.Logger.ee("DrarolinService mHandler WITH_LOCK withLockEntity:" + withLockEntity);
                        RelateOrUnLockEvent event = new RelateOrUnLockEvent();
                        // Loops 1-based and reads index i - 1, so every element from 0 to size - 1
                        // is visited.
                        for (int i = 1; i <= activity.mDeviceList.size(); i++) {
                            if (activity.mDeviceList.get(i - 1).getBindDeviceData().getDev_uid().equals(withLockEntity.getDevUid())) {
                                event.setCmd("WithLock");
                                event.setStatus(withLockEntity.getStatus());
                                event.setErrMsg(withLockEntity.getErrMsg());
                                // Posts the serial in the parsed form the receiver compares
                                // against, so subscribers can match it with the device_sn they
                                // sent.
                                event.setDevice_sn(snUtils.parseCatSnFromTag(activity.mDeviceList.get(i - 1).getBindDeviceData().getSn()));
                                event.setLock_sn(withLockEntity.getLock_sn());
                                EventBus.getDefault().post(event);
                            }
                        }

                        break;

                    // Same matching as WITH_LOCK, but builds a new event for each matching device.
                    case CANCEL_WITH_LOCK: //取消关联设备开关锁
                        LockEntity cancelWithLockEntity = (LockEntity) msg.obj;
                        drarolin.com.bravitor.utils.Logger.ee("DrarolinService mHandler CANCEL_WITH_LOCK cancelWithLockEntity:" + cancelWithLockEntity);

                        for (int i = 1; i <= activity.mDeviceList.size(); i++) {
                            if (activity.mDeviceList.get(i - 1).getBindDeviceData().getDev_uid().equals(cancelWithLockEntity.getDevUid())) {
                                RelateOrUnLockEvent event1 = new RelateOrUnLockEvent();
                                event1.setCmd("CancelWithLock");
                                event1.setErrMsg(cancelWithLockEntity.getErrMsg());
                                event1.setStatus(cancelWithLockEntity.getStatus());
                                event1.setDevice_sn(snUtils.parseCatSnFromTag(activity.mDeviceList.get(i - 1).getBindDeviceData().getSn()));
                                event1.setLock_sn(cancelWithLockEntity.getLock_sn());
                                EventBus.getDefault().post(event1);
                            }
                        }

                        break;

                    // The reply is not matched against mDeviceList. Status is always 1 because
                    // timed-out requests are reported by the capture timer instead.
                    case CONFIG_AUTO_PIR: //配置模式
                        ConfigAutoPirEntity configAutoPirEntity = (ConfigAutoPirEntity) msg.obj;
                        drarolin.com.bravitor.utils.Logger.ee("DrarolinService mHandler CONFIG_AUTO_PIR configAutoPirEntity:" + configAutoPirEntity);
                        ConfigAutoPirEvent configAutoPirEvent = new ConfigAutoPirEvent();
                        configAutoPirEvent.setCmd(configAutoPirEntity.getCmd());
                        // Uses the serial stored by the most recent auto PIR request, not a value
                        // from the reply.
                        configAutoPirEvent.setDevice_sn(activity.query_device_sn);
                        configAutoPirEvent.setAutoPir(configAutoPirEntity.getAutoPir());
                        configAutoPirEvent.setEventPic(configAutoPirEntity.getEventPic());
                        configAutoPirEvent.setStatus(1);
                        EventBus.getDefault().post(configAutoPirEvent);

                        break;

                    // Marks every device with the reply's dev_uid online and stores its status,
                    // then posts an online event with battery and Wi-Fi values.
                    case GET_DEVICE_STATUS: //设备在线

                        GetDeviceStatusEntity statusEntity = (GetDeviceStatusEntity) msg.obj;
                        drarolin.com.bravitor.utils.Logger.ee("DrarolinService mHandler GET_DEVICE_STATUS mstatusEntity1:" + statusEntity);

                        //查找dev_uid匹配的设备
                        for (int i = 1; i <= activity.mDeviceList.size(); i++) {
                            String device_sn = null;
                            if (activity.mDeviceList.get(i - 1).getBindDeviceData().getDev_uid().equals(statusEntity.getDeviceId())) {

                                // Updates the entry in place, so later readers of mDeviceList see
                                // the device as online with this status.
                                activity.mDeviceList.get(i - 1).setDeviceOnline(true);
                                activity.mDeviceList.get(i - 1).setStatusEntity(statusEntity);

                                QueryOnlineEvent onlineEvent = new QueryOnlineEvent();
                                device_sn = activity.mDeviceList.get(i - 1).getBindDeviceData().getSn();
                                device_sn = snUtils.parseCatSnFromTag(device_sn);
                                onlineEvent.setDevice_sn(device_sn);
                                onlineEvent.setBattery(activity.mDeviceList.get(i - 1).getStatusEntity().getBattery());
                                onlineEvent.setWifi_rssi(activity.mDeviceList.get(i - 1).getStatusEntity().getWifi_rssi());
                                onlineEvent.setDeviceOnline(1);
                                EventBus.getDefault().post(onlineEvent);
                                // Cancels the pending online-query timeout only when this reply is
                                // for the device that query was sent to. A status from another
                                // device, such as one requested by loadBindList, leaves that
                                // timeout running.
                                if (activity.mReplyTimer != null && statusEntity.getDeviceId().equals(activity.mQueryOnlineDevUid)) {
                                    activity.mReplyTimer.cancel();
                                    activity.mReplyTimer = null;
                                }
                            }
                        }

                        break;

                    // The event was fully built in sendToHandler; this only posts it from the
                    // handler thread.
                    case RETURN_DEVICE_OFFLINE: //返回在线状态查询结果
                        QueryOnlineEvent returnOfflineEvent = (QueryOnlineEvent) msg.obj;
                        drarolin.com.bravitor.utils.Logger.ee("DrarolinService mHandler RETURN_DEVICE_OFFLINE returnOfflineEvent:" + returnOfflineEvent);
                        EventBus.getDefault().post(returnOfflineEvent);
                        break;

                }
            }
        }
    }

    /**
     * Every start command reconnects and reloads the device list, so starting the service again
     * refreshes subscriptions.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //链接 mqtt 并 订阅设备消息
        startConnectDevice();

        // Keeps the default restart behaviour of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Callers pass the device serial in devuid, which becomes the event's device_sn.
     * adjustDeviceOfflineOrSaveElectricityMode passes 0 when the stored mode is -1 and -1 in all
     * other cases, including failures. The online event from GET_DEVICE_STATUS uses 1.
     */
    public void sendToHandler(String devuid, int online) {
        //发送在线状态事件
        QueryOnlineEvent returnOfflineEvent = new QueryOnlineEvent();
        returnOfflineEvent.setDevice_sn(devuid);
        returnOfflineEvent.setDeviceOnline(online);
        // Called from Timer and HTTP callback threads; going through the handler delivers the
        // event on the handler's thread.
        Message message1 = mHandler.obtainMessage();
        message1.what = RETURN_DEVICE_OFFLINE;
        message1.obj = returnOfflineEvent;
        message1.sendToTarget();
    }

    /**
     * Preferences must be set up before loadDb and loadBindList read credentials from them.
     */
    public void startConnectDevice() {
        //初始化YDPreferences
        YDPreferences.init(this);

        //初始化Retrofit
        RetrofitUtil.getInstance(this);
        //初始化SDK
        YDInterfaceEntity.initSDK(this);
        //初始化YDPreferences
        YDPreferences.init(this);

        // The callback is set before loadDb connects, so connectComplete and the first messages
        // reach this service.
        mqttManager = MqttManager.getInstance(getApplicationContext());
        mqttManager.setMessageHandlerCallBack(this);

        // Starts the MQTT connection while the HTTP list request below runs alongside it.
        loadDb();

        loadBindList(null, false, false, false);
    }

    /**
     * Only isRefresh is read; when it is false showLoading is called, which does nothing in this
     * service.
     */
    private void loadBindList(String aid, Boolean newDevice, Boolean isRefresh, Boolean isSilent) {
        AppQueryDeviceListParams params = new AppQueryDeviceListParams();
        String appUid = YDPreferences.get().getAppUid();
        String appEnvid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        params.setApp_uid(appUid);
        params.setApp_envid(appEnvid);
        params.setToken(token);
        drarolin.com.bravitor.utils.Logger.ee("DrarolinService loadBindList appUid:" + appUid + " appEnvid:" + appEnvid);

        if (!isRefresh) {
            showLoading();
        }

        // On success mDeviceList is replaced and each device is subscribed and asked for its
        // status; on failure nothing changes.
        OkHttpUtils.getInstance(this).post(params, "api/v2/PartnerQueryDeviceListReq", new OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                drarolin.com.bravitor.utils.Logger.ee("getDevList onFailure " + e.toString());
                e.printStackTrace();
            }

            @Override
            @TargetApi(11)
            public void onSuccess(JSONObject oriData) {
                drarolin.com.bravitor.utils.Logger.ee("loadBindList " + "oriData:" + oriData);
                AppQueryDeviceListEntity result = new AppQueryDeviceListEntity();

                try {
                    int errcode = oriData.getInt("errcode");
                    String errmsg = oriData.getString("errmsg");
                    JSONObject content = oriData.getJSONObject("content");
                    int bindNum = content.getInt("num");

                    AppQueryDeviceListEntity.Content content1 = new AppQueryDeviceListEntity.Content();
                    content1.setBindNum(bindNum);
                    ArrayList<DeviceEntity> bindList = new ArrayList<>();

                    result.setErrcode(errcode);
                    result.setErrmsg(errmsg);

                    DrarolinService.this.hideLoading();
                    // An empty account clears mDeviceList and returns before any subscription or
                    // status request.
                    if (bindNum == 0) {
                        mDeviceList.clear();
                        content1.setBindList(bindList);
                        result.setContent(content1);
                        drarolin.com.bravitor.utils.Logger.ee("loadBindList bindNum=0 " + "getDevList onSuccess " + result.toString());
                        return;
                    }

                    // "list" is an object whose values are device records; the keys are not used.
                    // For example, num 2 with two entries yields two DeviceEntity objects.
                    JSONObject deviceList = content.getJSONObject("list");
                    Iterator<String> keys = deviceList.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject json = deviceList.getJSONObject(key);
                        DeviceEntity entity = new DeviceEntity();
                        entity.setBindDeviceData(GsonUtils.fromJson(json.toString(), AppQueryDeviceListEntity.BindDeviceData.class));
                        // New entries start offline with no status until a get_device_status reply
                        // for their dev_uid reaches the handler.
                        entity.setDeviceOnline(false);
                        entity.setStatusEntity(null);
                        bindList.add(entity);
                    }
                    content1.setBindList(bindList);
                    result.setContent(content1);
                    drarolin.com.bravitor.utils.Logger.ii("DrarolinService load bindList " + bindList.toString());

                    // Tries to reconnect if the link is down. The loop below then skips
                    // subscriptions, and connectComplete subscribes later from mDeviceList.
                    if (mqttManager != null && !mqttManager.isConnected()) {
                        loadDb();
                    }
                    //订阅设备topic
                    for (DeviceEntity deviceEntity : bindList) {
                        // For a connected client, each device gets two topic subscriptions and a
                        // get_device_status request whose reply goes through GET_DEVICE_STATUS.
                        if (mqttManager != null && mqttManager.isConnected()) {
                            mqttManager.subscribeMsg(MqttUtils.getAppSubTopic(deviceEntity.getBindDeviceData().getDev_uid()), 2);
                            mqttManager.subscribeMsg(MqttUtils.getAppSubAppTopic(deviceEntity.getBindDeviceData().getDev_uid(), MqttManager.getInstance(getApplicationContext()).getClientId()), 2);
                            CmdInfo cmdInfo = new CmdInfo();
                            cmdInfo.setCmd("get_device_status");
                            cmdInfo.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
                            String log = GsonUtils.toJson(cmdInfo);
                            mqttManager.publish(MqttUtils.getAppPubAllTopic(deviceEntity.getBindDeviceData().getDev_uid()), log, false, 2);
                        }
                    }
                    drarolin.com.bravitor.utils.Logger.dd("0");
                    // The list is replaced only after the status requests are published, so a
                    // reply handled before this point is matched against the previous list.
                    mDeviceList.clear();
                    mDeviceList.addAll(bindList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Connects only when both ids are non-null and the manager exists but is not connected. The
     * client id joins them with a dash, for example "u1" and "e2" give "u1-e2".
     */
    private void loadDb() {
        String appUid = YDPreferences.get().getAppUid();
        String appEnvid = YDPreferences.get().getAppEnvid();
        if (appUid != null && appEnvid != null) {
            String clientId = appUid + "-" + appEnvid;
            String server_host = YDPreferences.get().getHost();
            String port = YDPreferences.get().getPort();
            String mqttUserName = YDPreferences.get().getUser();
            String mqttPassword = YDPreferences.get().getPass();
            if (mqttManager != null && !mqttManager.isConnected()) {
                drarolin.com.bravitor.utils.Logger.ii("DrarolinService loadDb connect mqtt start");
                mqttManager.connect(server_host, clientId, port, mqttUserName, mqttPassword);
            }
        }
    }

    /**
     * Subscribes the two topics for every device in the current list. It covers both the case
     * where the list loaded before the connection finished and a reconnect. It sends no status
     * request.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        drarolin.com.bravitor.utils.Logger.ee("mqtt connectComplete serverURI = " + serverURI + " reconnect = " + reconnect + " subscribeMsg start...");
        for (DeviceEntity deviceEntity : mDeviceList) {
            if (mqttManager != null && mqttManager.isConnected()) {
                mqttManager.subscribeMsg(MqttUtils.getAppSubTopic(deviceEntity.getBindDeviceData().getDev_uid()), 2);
                mqttManager.subscribeMsg(MqttUtils.getAppSubAppTopic(deviceEntity.getBindDeviceData().getDev_uid(), MqttManager.getInstance(getApplicationContext()).getClientId()), 2);
            }
        }
    }

    /**
     * Dispatches on the cmd field. Lock and auto PIR replies are accepted only within 3000 ms of
     * the matching send time: sent at 10000 and received at 12500 gives 2500 and is forwarded,
     * while 13200 gives 3200 and is dropped.
     */
    @Override
    public void messageSuccess(String topic, String msg) {
        drarolin.com.bravitor.utils.Logger.ee("DrarolinService cmdInfo msg = " + msg.toString());
        long reveiveTime = System.currentTimeMillis();
        CmdInfo cmdInfo = GsonUtils.fromJson(msg, CmdInfo.class);
        drarolin.com.bravitor.utils.Logger.ee("DrarolinService cmdInfo = " + cmdInfo.toString());

        if (cmdInfo.getCmd().equals("ConfigAutoPir")) {
            drarolin.com.bravitor.utils.Logger.ee("reveiveTime:" + reveiveTime + " ConfigAutoPirCreateTime:" + ConfigAutoPirCreateTime);
            // Setting isDeviceOnline before forwarding stops the capture timer from also reporting
            // offline.
            if (reveiveTime - ConfigAutoPirCreateTime <= 3 * 1000) {
                isDeviceOnline = true;
                ConfigAutoPirEntity configAutoPirEntity = GsonUtils.fromJson(msg, ConfigAutoPirEntity.class);
                if (configAutoPirEntity != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = CONFIG_AUTO_PIR;
                    message.obj = configAutoPirEntity;
                    message.sendToTarget();
                }
            }
        } else if (cmdInfo.getCmd().equals("get_device_status")) {
            drarolin.com.bravitor.utils.Logger.ee("reveiveTime:" + reveiveTime + " QueryOnlineCreateTime:" + QueryOnlineCreateTime);
            GetDeviceStatusEntity statusEntity = GsonUtils.fromJson(msg, GetDeviceStatusEntity.class);
            if (statusEntity != null) {
                Message message = mHandler.obtainMessage();
                message.what = GET_DEVICE_STATUS;
                message.obj = statusEntity;
                message.sendToTarget();
            }
        } else if (cmdInfo.getCmd().equals("WithLock")) {
            drarolin.com.bravitor.utils.Logger.ee("reveiveTime:" + reveiveTime + " RelativeLockCreateTime:" + RelativeLockCreateTime);
            // WithLock and CancelWithLock share RelativeLockCreateTime, since both are sent
            // through the same RELATE_OR_UNLOCK path.
            if (reveiveTime - RelativeLockCreateTime <= 3 * 1000) {
                isDeviceOnline = true;
                LockEntity withLockEntity = GsonUtils.fromJson(msg, LockEntity.class);
                if (withLockEntity != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = WITH_LOCK;
                    message.obj = withLockEntity;
                    message.sendToTarget();
                }
            }
        } else if (cmdInfo.getCmd().equals("CancelWithLock")) {
            drarolin.com.bravitor.utils.Logger.ee("reveiveTime:" + reveiveTime + " RelativeLockCreateTime:" + RelativeLockCreateTime);
            if (reveiveTime - RelativeLockCreateTime <= 3 * 1000) {
                isDeviceOnline = true;
                LockEntity cancelWithLockEntity = GsonUtils.fromJson(msg, LockEntity.class);
                if (cancelWithLockEntity != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = CANCEL_WITH_LOCK;
                    message.obj = cancelWithLockEntity;
                    message.sendToTarget();
                }
            }
        } else if (cmdInfo.getCmd().equals("offline")) {
            drarolin.com.bravitor.utils.Logger.dd("DrarolinService messageSuccess offline");
        } else if (cmdInfo.getCmd().equals("open_video")) {
            if (StringUtils.isForeground(getApplicationContext(), "drarolin.com.bravitor.VideoActivity")) {
                return;
            }

            OpenVideoEntity openVideoEntity = GsonUtils.fromJson(msg, OpenVideoEntity.class);

            String joinId = openVideoEntity.getJoin_id();
            String deviceName = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + joinId);
            int video_uid = openVideoEntity.getVideo_uid();

            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("device_name", deviceName);
            intent.putExtra("joinId", joinId);
            intent.putExtra("video_uid", video_uid);
            // A service starts activities in a new task only.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (cmdInfo.getCmd().equals("video_uid")) {
            drarolin.com.bravitor.utils.Logger.dd("device video: msg = " + msg);
            VideoUidEntity videoUidEntity = GsonUtils.fromJson(msg, VideoUidEntity.class);

            int video_Uid = videoUidEntity.getUid();
            Logger.dd("device video: video_Uid = " + video_Uid);
            Intent intent = new Intent("drarolin.com.wukong.video.uid");
            intent.putExtra("video_uid", video_Uid);
            sendBroadcast(intent);
        } else if (cmdInfo.getCmd().equals("close_socket")) {
            EventBus.getDefault().post(new CloseSocketEvent());
        } else if (cmdInfo.getCmd().equals("alarm")) {
            drarolin.com.bravitor.utils.Logger.dd("device alarm: msg = " + msg);
            AlarmEntity alarmEntity = GsonUtils.fromJson(msg, AlarmEntity.class);

            String type = alarmEntity.getType();
            String mode = alarmEntity.getMode();
            String url = alarmEntity.getUrl();
            String from = alarmEntity.getFrom();
            long createTime = alarmEntity.getCreateTime();

            String deviceName = "";
            String device_sn = alarmEntity.getDevUid();
            // Without a dev uid the nickname stays empty.
            if (device_sn != null) {
                deviceName = SPreferences.get(getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + device_sn);
            }
            drarolin.com.bravitor.utils.Logger.dd("adjust AlarmActivity isForeground");
            if (StringUtils.isForeground(getApplicationContext(), "drarolin.com.bravitor.AlarmActivity") && mode.equals("RING")) {
                drarolin.com.bravitor.utils.Logger.dd("AlarmActivity isForeground true");
                EventBus.getDefault().post(new RingEvent(alarmEntity.getUrl(), createTime));
            } else if (mode.equals("RING")) {
                drarolin.com.bravitor.utils.Logger.dd("AlarmActivity isForeground false");
                // Two RING messages with createTime 5000 start AlarmActivity once; the second is
                // skipped. A createTime of 0 never starts it.
                if (createTime != 0 && createTime != preCreateTime) {
                    Intent intent = new Intent(this, AlarmActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("mode", mode);
                    intent.putExtra("url", url);
                    intent.putExtra("createTime", createTime);
                    intent.putExtra("from", from);
                    intent.putExtra("device_name", deviceName);
                    intent.putExtra("devUid", device_sn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    drarolin.com.bravitor.utils.Logger.dd("AlarmEntity: type=" + type + " mode=" + mode + " url=" + url + " from=" + from);
                    startActivity(intent);
                }
                // Updated even when the activity was not started, so the next alarm is compared
                // with this one.
                preCreateTime = createTime;
            }
        }
    }

    /**
     * Registered with a null scheduler, so onReceive runs on the main thread, the same thread as
     * MyServiceHandler. Each action matches the device_sn extra against the parsed serial of each
     * device in mDeviceList.
     */
    public class ConnectDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Intent intent1 = null;

            // For each matching device on a live connection, publishes the lock command and arms a
            // 3-second failure timeout. A matched device with no connection counts as a match, so
            // no event is posted at all.
            if (intent.getAction() != null && intent.getAction().equals(RELATE_OR_UNLOCK)) {
                final String cmd = intent.getStringExtra("cmd");
                final String lock_sn = intent.getStringExtra("lock_sn");
                final String device_sn = intent.getStringExtra("device_sn");
                drarolin.com.bravitor.utils.Logger.ee("RelateOrUnLock" + " device_sn: " + device_sn + " lock_sn:" + lock_sn + " cmd:" + cmd);
                Boolean isMatch = false;
                drarolin.com.bravitor.utils.Logger.ee("RelateOrUnLock" + " mDeviceList:" + String.valueOf(mDeviceList));
                for (DeviceEntity entity : mDeviceList) {
                    drarolin.com.bravitor.utils.Logger.ee("mDeviceList getSn(): " + snUtils.parseCatSnFromTag(entity.getBindDeviceData().getSn()));
                    // Entries without a serial are skipped before parsing.
                    if (entity.getBindDeviceData().getSn() != null && snUtils.parseCatSnFromTag(entity.getBindDeviceData().getSn()).equals(device_sn)) {

                        if (mqttManager != null && mqttManager.isConnected()) {
                            final LockEntity lockEntity = new LockEntity();
                            lockEntity.setCmd(cmd);
                            lockEntity.setLock_sn(lock_sn);
                            lockEntity.setClient_id(MqttManager.getInstance(getApplicationContext()).getClientId());
                            String lockMsg = GsonUtils.toJson(lockEntity);
                            mqttManager.publish(MqttUtils.getAppPubAllTopic(entity.getBindDeviceData().getDev_uid()), lockMsg, false, 2);

                            // Stamped after publishing; a reply more than 3000 ms later is dropped
                            // in messageSuccess and this timer reports failure.
                            RelativeLockCreateTime = System.currentTimeMillis();
                            // Cancelling the previous timer keeps only the newest command's
                            // timeout.
                            if (RelativeLockTimer != null) {
                                RelativeLockTimer.cancel();
                                RelativeLockTimer = null;
                            }
                            // Cleared before arming so the timer reports offline unless a reply to
                            // this command arrives in time.
                            isDeviceOnline = false;
                            // Kept in a local so the task can tell whether the field still points
                            // to it.
                            final Timer lockTimer = new Timer();
                            RelativeLockTimer = lockTimer;
                            lockTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (!isDeviceOnline) {
                                        RelateOrUnLockEvent onlineEvent = new RelateOrUnLockEvent();
                                        onlineEvent.setCmd(cmd);
                                        onlineEvent.setStatus(-1);
                                        onlineEvent.setErrMsg(getResources().getString(R.string.device_offline));
                                        onlineEvent.setDevice_sn(device_sn);
                                        onlineEvent.setLock_sn(lock_sn);
                                        EventBus.getDefault().post(onlineEvent);
                                        lockTimer.cancel();
                                        // Clears the field only when no newer timer has replaced
                                        // it, so a newer command's timeout is not dropped.
                                        if (RelativeLockTimer == lockTimer) {
                                            RelativeLockTimer = null;
                                        }
                                    }
                                }
                            }, 3 * 1000);


                        }
                        isMatch = true;
                    }
                }
                // No device with that serial gives an immediate offline failure, with no MQTT
                // message sent.
                if (!isMatch) {
                    RelateOrUnLockEvent event1 = new RelateOrUnLockEvent();
                    event1.setCmd(cmd);
                    event1.setStatus(-1);
                    event1.setErrMsg(getResources().getString(R.string.device_offline));
                    event1.setDevice_sn(device_sn);
                    event1.setLock_sn(lock_sn);
                    EventBus.getDefault().post(event1);
                }

                return;
            } else if (intent.getAction() != null && intent.getAction().equals(QUERY_DEVICE_ONLINE)) {
                final String device_sn = intent.getStringExtra("device_sn");

                drarolin.com.bravitor.utils.Logger.ee("get_device_status" + " device_sn: " + device_sn);
                Boolean isMatch = false;

                for (final DeviceEntity data : mDeviceList) {
                    drarolin.com.bravitor.utils.Logger.ee("mDeviceList getSn(): " + snUtils.parseCatSnFromTag(data.getBindDeviceData().getSn()));
                    if (data.getBindDeviceData().getSn() != null && snUtils.parseCatSnFromTag(data.getBindDeviceData().getSn()).equals(device_sn)) {
                        if (mqttManager != null && mqttManager.isConnected()) {
                            CmdInfo cmdInfo = new CmdInfo();
                            cmdInfo.setCmd("get_device_status");
                            cmdInfo.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
                            String query_status = GsonUtils.toJson(cmdInfo);
                            mqttManager.publish(MqttUtils.getAppPubAllTopic(data.getBindDeviceData().getDev_uid()), query_status, false, 2);
                            // isOnline is only reset here and never read in this class.
                            QueryOnlineCreateTime = System.currentTimeMillis();
                            isOnline = false;
                            if (mReplyTimer != null) {
                                mReplyTimer.cancel();
                                mReplyTimer = null;
                            }
                            final Timer replyTimer = new Timer();
                            mReplyTimer = replyTimer;
                            // Lets the handler cancel this timeout only for a reply from this
                            // dev_uid.
                            mQueryOnlineDevUid = data.getBindDeviceData().getDev_uid();
                            replyTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    // Runs on the Timer thread three seconds after sending, unless
                                    // cancelled. It asks the server whether the device is offline
                                    // or in another mode, and the answer arrives later as
                                    // RETURN_DEVICE_OFFLINE.
                                    adjustDeviceOfflineOrSaveElectricityMode(data.getBindDeviceData().getApp_aid(), data.getBindDeviceData().getDev_uid(), device_sn);

                                    replyTimer.cancel();
                                    if (mReplyTimer == replyTimer) {
                                        mReplyTimer = null;
                                    }

                                    // Marks the entry captured when the query was sent as offline,
                                    // regardless of what the server answers.
                                    data.setDeviceOnline(false);
                                    data.setStatusEntity(null);
                                }
                            }, 3 * 1000);
                        }
                        isMatch = true;
                    }
                }
                // Unlike the other actions, an unknown serial only logs and posts no event.
                if (!isMatch) {
                    drarolin.com.bravitor.utils.Logger.ee(getResources().getString(R.string.device_offline));
                }

                return;
            } else if (intent.getAction() != null && intent.getAction().equals(STOP_DRAROLIN_SERVICE)) {
                drarolin.com.bravitor.utils.Logger.ee("ConnectDeviceReceiver " + "STOP_DRAROLIN_SERVICE");
                // Stopping the service runs onDestroy, which cancels timers and closes MQTT.
                intent1 = new Intent(DrarolinService.this, DrarolinService.class);
                stopService(intent1);

            } else if (intent.getAction() != null && intent.getAction().equals(QUERY_ALARM_EVENT_CAPTURE)) {

                drarolin.com.bravitor.utils.Logger.ee("ConnectDeviceReceiver " + "QUERY_ALARM_EVENT_CAPTURE");
                final String cmd = intent.getStringExtra("cmd");
                final String device_sn = intent.getStringExtra("device_sn");
                Boolean isAutoPir = intent.getBooleanExtra("isAutoPir", false);
                Boolean isEventPic = intent.getBooleanExtra("isEventPic", false);
                drarolin.com.bravitor.utils.Logger.ee("query_alarm_event_capture" + " device_sn: " + device_sn + " cmd:" + cmd);
                Boolean isMatch = false;
                drarolin.com.bravitor.utils.Logger.ee("query_alarm_event_capture" + " mDeviceList:" + String.valueOf(mDeviceList));

                for (final DeviceEntity entity : mDeviceList) {
                    drarolin.com.bravitor.utils.Logger.ee("mDeviceList getSn(): " + snUtils.parseCatSnFromTag(entity.getBindDeviceData().getSn()));
                    if (entity.getBindDeviceData().getSn() != null && snUtils.parseCatSnFromTag(entity.getBindDeviceData().getSn()).equals(device_sn)) {

                        if (mqttManager != null && mqttManager.isConnected()) {
                            ConfigAutoPirEntity autoPirEntity = new ConfigAutoPirEntity();
                            autoPirEntity.setCmd(cmd);
                            autoPirEntity.setAutoPir(isAutoPir);
                            autoPirEntity.setClient_id(MqttManager.getInstance(getApplicationContext()).getClientId());
                            autoPirEntity.setEventPic(isEventPic);
                            String alarmMsg = GsonUtils.toJson(autoPirEntity);
                            // Stored before publishing so that even a fast reply is posted with
                            // this serial.
                            query_device_sn = device_sn;
                            mqttManager.publish(MqttUtils.getAppPubAllTopic(entity.getBindDeviceData().getDev_uid()), alarmMsg, false, 2);

                            ConfigAutoPirCreateTime = System.currentTimeMillis();
                            if (AlarmEventCaptureTimer != null) {
                                AlarmEventCaptureTimer.cancel();
                                AlarmEventCaptureTimer = null;
                            }
                            // The same flag the lock path uses, so a pending lock timeout and this
                            // one both depend on whichever reply comes next.
                            isDeviceOnline = false;
                            final Timer captureTimer = new Timer();
                            AlarmEventCaptureTimer = captureTimer;
                            captureTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (!isDeviceOnline) {

                                        ConfigAutoPirEvent onlineEvent = new ConfigAutoPirEvent();
                                        onlineEvent.setCmd(cmd);
                                        onlineEvent.setDevice_sn(device_sn);
                                        onlineEvent.setStatus(-1);
                                        onlineEvent.setErrMsg(getResources().getString(R.string.device_offline));
                                        EventBus.getDefault().post(onlineEvent);
                                        captureTimer.cancel();
                                        if (AlarmEventCaptureTimer == captureTimer) {
                                            AlarmEventCaptureTimer = null;
                                        }
                                    }
                                }
                            }, 3 * 1000);
                        }
                        isMatch = true;
                    }
                }
                // No device with that serial gives an immediate offline failure.
                if (!isMatch) {
                    ConfigAutoPirEvent event1 = new ConfigAutoPirEvent();
                    event1.setCmd(cmd);
                    event1.setDevice_sn(device_sn);
                    event1.setStatus(-1);
                    event1.setErrMsg(getResources().getString(R.string.device_offline));
                    EventBus.getDefault().post(event1);
                }
            }
        }
    }

    //判断设备是离线还是省电模式 并发送相应状态
    private void adjustDeviceOfflineOrSaveElectricityMode(String aid, String devUid, String device_sn) {

        AppShareDeviceParams appDownloadDevConfigReq = new AppShareDeviceParams();
        String appUid = YDPreferences.get().getAppUid();
        String appEnvid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        appDownloadDevConfigReq.setApp_uid(appUid);
        appDownloadDevConfigReq.setApp_envid(appEnvid);
        appDownloadDevConfigReq.setToken(token);
        appDownloadDevConfigReq.setApp_aid(aid);
        appDownloadDevConfigReq.setDev_uid(devUid);

        // The callback may run on a background thread; sendToHandler moves the result to the
        // handler thread.
        OkHttpUtils.getInstance(DrarolinService.this).post(appDownloadDevConfigReq, "api/v2/AppDownloadDevConfigReq", new OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.ee("getAccount onFailure " + e.toString());
                sendToHandler(device_sn, -1);
            }

            @Override
            public void onSuccess(JSONObject oriData) {

                AppDownloadDevConfigEntity entity = new AppDownloadDevConfigEntity();
                Logger.ee("AppDownloadDevConfigReq" + " entity:" + entity.toString());

                try {
                    int errcode = oriData.getInt("errcode");
                    String errmsg = oriData.getString("errmsg");
                    JSONObject content = oriData.getJSONObject("content");
                    // A num of 0 means no config exists for this device.
                    int bindNum = content.getInt("num");

                    AppDownloadDevConfigEntity.Content content1 = new AppDownloadDevConfigEntity.Content();
                    content1.setBindNum(bindNum);
                    ArrayList<DevConfigEntity> bindList = new ArrayList<>();

                    entity.setErrcode(errcode);
                    entity.setErrmsg(errmsg);
                    content1.setBindList(bindList);
                    entity.setContent(content1);

                    if (bindNum == 0) {
                        sendToHandler(device_sn, -1);
                    } else {
                        JSONObject deviceConfigList = content.getJSONObject("list");
                        Iterator<String> keys = deviceConfigList.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject json = deviceConfigList.getJSONObject(key);
                            DevConfigEntity configEntity = GsonUtils.fromJson(json.toString(), DevConfigEntity.class);
                            String config = configEntity.getConfig();

                            // Base64 throws IllegalArgumentException on bad input and a missing
                            // device_status throws NullPointerException; the catch below handles
                            // both by sending -1.
                            DeviceStatusChangeEntity deviceStatusEntity = GsonUtils.fromJson(new String(Base64.decode(config, Base64.NO_WRAP)), DeviceStatusChangeEntity.class);
                            Logger.ee("AppDownloadDevConfigReq deviceStatusEntity:" + deviceStatusEntity.toString());
                            int mode = deviceStatusEntity.getDevice_status().getMode();
                            Logger.ee("AppDownloadDevConfigReq" + " mode:" + mode);
                            if (mode == -1) {
                                sendToHandler(device_sn, 0);
                            } else {
                                sendToHandler(device_sn, -1);
                            }
                        }
                        content1.setBindList(bindList);
                        entity.setContent(content1);
                    }

                } catch (Exception e) {
                    Logger.ee("getAccount" + " Exception " + e.toString());
                    sendToHandler(device_sn, -1);
                }
            }
        });
    }

    /**
     * Replaces any pending mReplyTimer, including an online-query timeout, with a 3-second task.
     * Both branches of the task only cancel the timer and clear the field if it is still current.
     * It does not set mQueryOnlineDevUid, so a status reply cancels it only when the last queried
     * uid matches.
     */
    public void startQueryOnlineTimer() {
        if (mReplyTimer != null) {
            mReplyTimer.cancel();
            mReplyTimer = null;
        }
        final Timer replyTimer = new Timer();
        mReplyTimer = replyTimer;
        replyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isDeviceOnline) {
                    replyTimer.cancel();
                    if (mReplyTimer == replyTimer) {
                        mReplyTimer = null;
                    }
                } else {
                    drarolin.com.bravitor.utils.Logger.ee("mDefaultDevice setDeviceOnline false");
                    replyTimer.cancel();
                    if (mReplyTimer == replyTimer) {
                        mReplyTimer = null;
                    }
                }
            }
        }, 3 * 1000);
    }
}
