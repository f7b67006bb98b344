package standin.mqtt;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a cat-eye (the device itself): an MQTT client that takes the apps' commands on
 * drarolin/&lt;devUid&gt;/app and answers the app that sent one on
 * drarolin/&lt;devUid&gt;/dev/&lt;clientId&gt;: get_device_status with its status (battery,
 * signal, power mode, ring tune and volume, Wi-Fi, model and firmware), queryOnline with "online", WithLock/CancelWithLock
 * and ConfigAutoPir with the command done. While asleep (power-save) it answers nothing. ring()
 * is a press of its doorbell, sent to all apps on drarolin/&lt;devUid&gt;/dev.
 */
public class CatEyeDevice implements AutoCloseable {

    private final String devUid;
    private final MqttClient client;
    /** Answers go out on their own thread: the client's callback thread must not wait on a publish. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile boolean asleep;
    private final int battery;
    private final int wifiRssi;
    /** Its doorbell tune and volume (settings the app reads from its status). */
    private final int ring = 2, sound = 3;
    private static final String FIRMWARE = "1.0.0";

    public CatEyeDevice(String brokerHost, int brokerPort, String devUid, int battery, int wifiRssi) throws MqttException {
        this.devUid = devUid;
        this.battery = battery;
        this.wifiRssi = wifiRssi;
        client = new MqttClient("tcp://" + brokerHost + ":" + brokerPort, "device-" + devUid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe("drarolin/" + devUid + "/app", 2, (topic, message) -> {
            final String json = new String(message.getPayload(), "UTF-8");
            sender.execute(() -> answer(json));
        });
    }

    /** Power-save: the device no longer answers. */
    public void sleep() {
        asleep = true;
    }

    /** The doorbell was pressed: an alarm of mode RING stamped createTime, with its picture. */
    public void ring(long createTime) throws MqttException {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("cmd", "alarm");
        alarm.addProperty("type", "image");
        alarm.addProperty("mode", "RING");
        alarm.addProperty("url", "http://127.0.0.1/" + devUid + "/" + createTime + ".jpg");
        alarm.addProperty("from", devUid);
        alarm.addProperty("devUid", devUid);
        alarm.addProperty("createTime", createTime);
        client.publish("drarolin/" + devUid + "/dev", alarm.toString().getBytes(), 2, false);
    }

    private void answer(String json) {
        if (asleep) {
            return;
        }
        JsonObject command = new JsonParser().parse(json).getAsJsonObject();
        String cmd = command.get("cmd").getAsString();
        String clientId = command.has("clientId") && !command.get("clientId").isJsonNull()
                ? command.get("clientId").getAsString() : command.get("client_id").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        switch (cmd) {
            case "get_device_status":
                reply.addProperty("deviceId", devUid);
                reply.addProperty("battery", battery);
                reply.addProperty("wifi_rssi", wifiRssi);
                reply.addProperty("mode", 0);
                reply.addProperty("ring", ring);
                reply.addProperty("sound", sound);
                reply.addProperty("wifi", "home");
                JsonObject info = new JsonObject();
                info.addProperty("firm_version", FIRMWARE);
                info.addProperty("model", "K71");
                info.addProperty("macAddress", "02:00:00:00:00:01");
                info.addProperty("version_info", FIRMWARE);
                info.addProperty("version", FIRMWARE);
                reply.add("deviceInfo", info);
                break;
            case "queryOnline":
                reply.addProperty("online", "online");
                break;
            case "WithLock":
            case "CancelWithLock":
                reply.addProperty("devUid", devUid);
                reply.addProperty("lock_sn", command.get("lock_sn").getAsString());
                reply.addProperty("status", 1);
                break;
            case "ConfigAutoPir":
                reply.addProperty("dev_uid", devUid);
                reply.add("isAutoPir", command.get("isAutoPir"));
                reply.add("isEventPic", command.get("isEventPic"));
                break;
            default:
                return;
        }
        reply.addProperty("createTime", System.currentTimeMillis());
        try {
            client.publish("drarolin/" + devUid + "/dev/" + clientId, reply.toString().getBytes(), 2, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws MqttException {
        sender.shutdownNow();
        client.disconnect();
        client.close();
    }
}
