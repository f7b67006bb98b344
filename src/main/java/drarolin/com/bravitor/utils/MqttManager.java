/*
 * Keeps one process-wide MQTT client over TCP and wraps connect, subscribe, publish and disconnect
 * around it. getInstance builds the singleton from the first Context passed. connect creates the
 * client and options once, reuses them afterwards, and installs a PushCallback that forwards
 * connection and message events to the MessageHandlerCallBack set by the caller. When the link
 * drops, PushCallback starts a timer that keeps calling connect with the stored options, counting
 * attempts in the shared count field until a connection completes. subscribeMsg and publish do
 * nothing until connect has created a client.
 */
package drarolin.com.bravitor.utils;

import android.content.Context;

import drarolin.com.bravitor.utils.Logger;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

public class MqttManager {

    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static MqttManager mqttManager;
    private final Context mContext;
    private MqttAndroidClient mClient;
    private MqttConnectOptions mOptions;
    private MessageHandlerCallBack callBack;
    private String clientId;
    private String ipAddress;

    private MqttManager(Context context) {
        this.mContext = context;
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored. After release, the
     * next call builds a new manager.
     */
    public static MqttManager getInstance(Context context) {
        if (mqttManager == null) { //1：第一次判空
            synchronized (MqttManager.class) {   //2：锁住这个类，保证每次只有一个线程访问这块代码
                Logger.dd("synchronized mqttManager = " + mqttManager);
                if (mqttManager == null) {    //3：第二次判空，由于同步锁的限制，每次只有一个线程可以执行到这里，因为在2中锁住了MqttManager这个类
                    mqttManager = new MqttManager(context);   //4：创建实例
                }
            }

        }
        return mqttManager;
    }

    public void connect(String ipAddress, String clientId, String port, String user, String pwd) {
        Logger.ee("ipAddress = " + ipAddress + " port = " + port + " user = " + user
                + " password = ***" + " clientId = " + clientId);
        Logger.dd("开始连接Mqtt...");

        try {
            this.ipAddress = "tcp://" + ipAddress + ":" + port;
            this.clientId = clientId;

            // The client is created only on the first connect. Later calls keep its server URI and
            // client id, even when different values are passed.
            if (mClient == null) {
                mClient = new MqttAndroidClient(mContext, this.ipAddress, clientId);
            }

            if (mOptions == null) {
                mOptions = new MqttConnectOptions();
            }

            mOptions.setUserName(user);//设置连接用户名
            mOptions.setCleanSession(true);//设置是否清除会话
            // A null password ends the call here, before the timeouts and callback are set and
            // before any connection attempt.
            if (pwd == null) return;
            mOptions.setPassword(pwd.toCharArray());//mqtt密码

            // The connect timeout is 10 s and the keep-alive is 300 s. Automatic reconnect is
            // switched on only in this overload.
            mOptions.setConnectionTimeout(10);//设置连接超时时间,单位是s
            mOptions.setKeepAliveInterval(300);//设置mqtt保持一个活动状态
            mOptions.setAutomaticReconnect(true);

            // Each connect installs a fresh PushCallback that replaces the previous one.
            mClient.setCallback(new PushCallback());  //set Callback

            // Connecting is asynchronous in the Paho Android client; success is reported through
            // PushCallback.connectComplete.
            mClient.connect(mOptions);
            Logger.dd("clientId = " + mClient.getClientId());
        } catch (MqttException e) {
            Logger.ee("mqtt connect exception " + e.toString());
        }
    }

    /**
     * Works like the other connect, except that the caller supplies the clean-session flag,
     * automatic reconnect is not set, and the server URI and client id are not stored in fields.
     */
    public void connect(String ipAddress, String clientId, String port, String user, String pwd, Boolean cleanSession) {
        Logger.ee("ipAddress = " + ipAddress + " port = " + port + " user = " + user
                + " password = ***" + " clientId = " + clientId);
        Logger.dd("开始连接Mqtt...");

        try {
            String serverUri = "tcp://" + ipAddress + ":" + port;

            if (mClient == null) {
                mClient = new MqttAndroidClient(mContext, serverUri, clientId);
            }
            if (mOptions == null) {
                mOptions = new MqttConnectOptions();
            }

            mOptions.setUserName(user);//设置连接用户名
            mOptions.setCleanSession(cleanSession);//设置是否清除会话
            if (pwd == null) return;
            mOptions.setPassword(pwd.toCharArray());//mqtt密码

            mOptions.setConnectionTimeout(10);//设置连接超时时间,单位是s
            mOptions.setKeepAliveInterval(300);//设置mqtt保持一个活动状态

            mClient.setCallback(new PushCallback());  //set Callback

            mClient.connect(mOptions);
            Logger.dd("clientId = " + mClient.getClientId());
        } catch (MqttException e) {
            Logger.ee("mqtt connect exception " + e.toString());
        }
    }

    public void disconnect() {
        try {
            // Disconnects and unregisters only while the client reports it is connected.
            if (mClient != null && mClient.isConnected()) {
                mClient.disconnect();
                mClient.unregisterResources();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public MqttAndroidClient getClient() {
        return mClient == null ? null : mClient;
    }

    public String getClientId() {
        return mClient == null ? null : mClient.getClientId();
    }

    public MessageHandlerCallBack getMessageHandlerCallBack() {
        return callBack != null ? callBack : null;
    }

    /**
     * Any exception thrown by the client is reported as not connected.
     */
    public boolean isConnected() {
        try {
            return mClient != null ? mClient.isConnected() : false;
        } catch (Exception e) {
            return false;
        }
    }

    public void publish(String topic, String payloadMsg, boolean isRetained, int qos) {
        Logger.dd("MqttManager publish start");
        try {
            // Without a connected client, publishing is skipped and nothing is reported.
            if (mClient == null || !isConnected()) {
                return;
            }
            MqttMessage message = new MqttMessage();
            message.setQos(qos);
            message.setRetained(isRetained);
            // The payload is encoded with the platform default charset, which is UTF-8 on Android.
            message.setPayload(payloadMsg.getBytes());
            mClient.publish(topic, message);
            Logger.dd(" topic = " + topic + " --msg = " + payloadMsg + " --isRetained " + isRetained);

        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the client, the options and the singleton without disconnecting or unregistering. Any
     * retry timer then stops at its next run, and the next getInstance creates a new manager.
     */
    public void release() {
        if (mClient != null) {
            mClient = null;
        }
        if (mOptions != null) {
            mOptions = null;
        }
        if (mqttManager != null) {
            mqttManager = null;
        }
    }

    public void releaseClient(){
        // Requires an existing client. Unlike release, it unregisters the client's resources
        // before dropping the reference and keeps the singleton and options.
        mClient.unregisterResources();
        mClient = null;
    }

    public void setMessageHandlerCallBack(MessageHandlerCallBack messageHandlerCallBack) {
        this.callBack = messageHandlerCallBack;
    }

    /**
     * Counts reconnect attempts. It is shared by every PushCallback timer and reset to 0 by
     * connectComplete.
     */
    int count = 0;

    public class PushCallback implements MqttCallbackExtended {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            if (callBack != null) {
                callBack.connectComplete(reconnect, serverURI);
            }
            // A completed connection, first or reconnect, resets the retry counter.
            count = 0;
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Each loss starts its own Timer. The first run waits a random 0–999 ms, and the task
            // then repeats every 100 ms.
            Random random = new Random();
            int delay = random.nextInt(1000);
            Logger.dd("mqtt已失去连接，" + delay + "ms后 重新连接第 " + (count + 1) + "次 " + cause);
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // After 5 counted attempts the counter resets and cancel stops future runs of
                    // this task; the current run still goes on below.
                    if (count >= 5) {
                        count = 0;
                        cancel();
                    }
                    try {
                        // A client set to null by release or releaseClient stops the retries for
                        // this timer.
                        if (null == mClient) {
                            cancel();
                            count = 0;
                            Logger.ee("null == mClient, cancel timer");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.ee("reconnect " + e.toString());
                        return;
                    }
                    try {
                        // Only a call made while disconnected counts as an attempt. Exceptions
                        // from connect are swallowed, so the next tick tries again.
                        if (!mClient.isConnected()) {
                            Logger.ee("mqtt mClient reconnect start");
                            mClient.connect(mOptions);
                            count++;
                            Logger.ee("mqtt mClient reconnect end");
                        }
                    } catch (Exception e) {
                        // 重连失败时等待下一次定时重试
                    }
                }
            };
            timer.scheduleAtFixedRate(task, delay, 100);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // The payload is decoded as text with the default charset before it is logged and
            // forwarded with its topic.
            Logger.dd("接收消息 == " + new String(message.getPayload()));
            if (callBack != null) {
                callBack.messageSuccess(topic, new String(message.getPayload()));
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Logger.dd("发布消息成功的回调 token:" + token.isComplete());
        }
    }

    /**
     * 消息回调接口
     */
    public interface MessageHandlerCallBack {
        //连接服务器成功后调用
        void connectComplete(boolean reconect, String serverURI);

        //接收转发过来的消息。可以根据Topic来判断 是否是需要处理的信息
        void messageSuccess(String topic, String message);

    }

    /**
     * 订阅主题
     */
    public void subscribeMsg(String topic, int qos) {
        // The single topic and qos are wrapped into one-element arrays for the client. Nothing
        // happens when no client exists.
        if (mClient != null) {
            int[] qos1 = {qos};
            String[] topic1 = {topic};
            try {
                mClient.subscribe(topic1, qos1);
                Logger.dd(" 开始订阅: " + topic);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消订阅
     */
    public void unSubscribeMsg(String topic)
    {
        if (mClient != null)
        {
            // The single topic is wrapped into a one-element array. Nothing happens when no client
            // exists.
            String[] topicArr = {topic};
            try {
                mClient.unsubscribe(topicArr);
                Logger.dd(" 取消订阅: " + topic);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }
}
