package standin.mqtt;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.cloud.CatEyeCloud;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for a cat-eye (the device itself): an MQTT client that takes the apps' commands on
 * drarolin/&lt;devUid&gt;/app and answers the app that sent one on
 * drarolin/&lt;devUid&gt;/dev/&lt;clientId&gt;: get_device_status with its status (battery,
 * signal, power mode, ring tune and volume, Wi-Fi, model and firmware), queryOnline with "online",
 * WithLock/CancelWithLock and ConfigAutoPir with the command done, set_device_setting by keeping
 * the tune and volume and echoing them, reset and control_device 3 (log upload) with success,
 * open_video with its video stream, UpdateDevice with the firmware it offers and
 * ConfirmUpdateDevice with the download's progress; control_device 4 and 2 start and end a call.
 * While asleep (power-save) it answers nothing. To all apps on drarolin/&lt;devUid&gt;/dev go:
 * ring() (a doorbell press, its picture uploaded as upload() does), call() (a visitor asks for a
 * call), remove_account (relayed: an account lost its share) and, after installUpgrade(), its new
 * status.
 */
public class CatEyeDevice implements AutoCloseable {

    private static final String OFFERED_FIRMWARE = "1.1.0";
    private static final int VIDEO_UID = 1001, AUDIO_UID = 1002;

    private final String devUid;
    private final MqttClient client;
    /** Answers go out on their own thread: the client's callback thread must not wait on a publish. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile boolean asleep;
    private volatile boolean inCall;
    private final int battery;
    private final int wifiRssi;
    /** Its doorbell tune and volume (settings the app reads from its status) and its firmware. */
    private volatile int ring = 2, sound = 3;
    private volatile String firmware = "1.0.0";
    /** The account the last remove_account named (the device drops it). */
    private volatile String removedAccount;

    public CatEyeDevice(String brokerHost, int brokerPort, String devUid, int battery, int wifiRssi) throws MqttException {
        this.devUid = devUid;
        this.battery = battery;
        this.wifiRssi = wifiRssi;
        client = new MqttClient("tcp://" + brokerHost + ":" + brokerPort, "device-" + devUid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        for (int attempt = 1; ; attempt++) {
            try {
                client.connect(options);
                client.subscribe("drarolin/" + devUid + "/app", 2, (topic, message) -> {
                    final String json = new String(message.getPayload(), "UTF-8");
                    sender.execute(() -> answer(json));
                });
                return;
            } catch (MqttException e) {
                // Moquette 0.17 drops a connection whose SUBSCRIBE comes before it has marked the
                // connection connected (set once its CONNACK is written): the device connects again
                if (attempt == 3 || e.getReasonCode() != MqttException.REASON_CODE_CONNECTION_LOST) {
                    throw e;
                }
            }
        }
    }

    /** Power-save: the device no longer answers. */
    public void sleep() {
        asleep = true;
    }

    /** True while a two-way call the app started (control_device 4) is not hung up (2). */
    public boolean inCall() {
        return inCall;
    }

    /** The account the device last dropped, as an app's remove_account named it. */
    public String removedAccount() {
        return removedAccount;
    }

    /** The doorbell tune the device plays. */
    public int ringTune() {
        return ring;
    }

    /**
     * The device uploads a capture (msgType call or alarm, fileType image or video) taken at
     * captureSeconds to the cloud's storage and tells the cloud; the file's URL. Named as the device
     * names its captures (CameraUtils: "A" for a call's picture, "M" for a motion picture, then
     * HH-mm-ss, a video without the letter; China time), under its day (yyyyMMdd) in the storage
     * domain. A picture is a small JPEG of the device's own colour, a video a small MP4 of its own.
     */
    public static String upload(CatEyeCloud cloud, String devUid, String msgType, String fileType, long captureSeconds) {
        boolean video = fileType.equals("video");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd"), time = new SimpleDateFormat("HH-mm-ss");
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        time.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date(captureSeconds * 1000);
        String key = "storage.example.com/" + day.format(date) + "/" + devUid + "/"
                + (video ? "" : msgType.equals("call") ? "A" : "M") + time.format(date) + (video ? ".mp4" : ".jpg");
        byte[] file = video ? video(devUid + " " + key) : picture(colour(devUid));
        return cloud.deviceUploaded(devUid, key, file, msgType, fileType, captureSeconds);
    }

    /** The colour of the device's pictures: a hue of its own, so a reader can tell whose a picture is. */
    private static int colour(String devUid) {
        return Color.HSBtoRGB((devUid.hashCode() * 0x9E3779B9 >>> 8) / (float) (1 << 24), 0.6f, 0.9f) & 0xFFFFFF;
    }

    /** A 64x48 JPEG of one colour (0xRRGGBB). */
    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jpeg.toByteArray();
    }

    /** A small MP4 file: its type box (isom) and a free box holding text. */
    private static byte[] video(String text) {
        byte[] note = text.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(24 + 8 + note.length).putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII))
                .putInt(8 + note.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(note).array();
    }

    /**
     * The doorbell was pressed: its picture is uploaded as an alarm capture to the cloud's storage,
     * then an alarm of mode RING stamped createTime (ms) goes out with the picture's URL.
     */
    public void ring(CatEyeCloud cloud, long createTime) throws MqttException {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("cmd", "alarm");
        alarm.addProperty("type", "image");
        alarm.addProperty("mode", "RING");
        alarm.addProperty("url", upload(cloud, devUid, "alarm", "image", createTime / 1000));
        alarm.addProperty("from", devUid);
        alarm.addProperty("devUid", devUid);
        alarm.addProperty("createTime", createTime);
        toAll(alarm);
    }

    /** A visitor asks for a two-way call: the apps are to join the device's audio channel. */
    public void call() throws MqttException {
        JsonObject call = new JsonObject();
        call.addProperty("cmd", "audio_call");
        call.addProperty("join_id", devUid);
        call.addProperty("audio_uid", AUDIO_UID);
        call.addProperty("createTime", System.currentTimeMillis());
        toAll(call);
    }

    /** The downloaded firmware is installed and the device restarted: it reports its new status. */
    public void installUpgrade() throws MqttException {
        firmware = OFFERED_FIRMWARE;
        JsonObject changed = new JsonObject();
        changed.addProperty("cmd", "device_status_changed");
        changed.add("device_status", status());
        toAll(changed);
    }

    private void toAll(JsonObject message) throws MqttException {
        client.publish("drarolin/" + devUid + "/dev", message.toString().getBytes(), 2, false);
    }

    private JsonObject status() {
        JsonObject status = new JsonObject();
        status.addProperty("deviceId", devUid);
        status.addProperty("battery", battery);
        status.addProperty("wifi_rssi", wifiRssi);
        status.addProperty("mode", 0);
        status.addProperty("ring", ring);
        status.addProperty("sound", sound);
        status.addProperty("wifi", "home");
        JsonObject info = new JsonObject();
        info.addProperty("firm_version", firmware);
        info.addProperty("model", "K71");
        info.addProperty("macAddress", "02:00:00:00:00:01");
        info.addProperty("version_info", firmware);
        info.addProperty("version", firmware);
        status.add("deviceInfo", info);
        return status;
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
        switch (cmd) {
            case "get_device_status":
                reply = status();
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
            case "set_device_setting":
                JsonObject tune = command.getAsJsonObject("ring");
                ring = tune.get("index").getAsInt();
                sound = tune.get("sound").getAsInt();
                reply = command.deepCopy();
                reply.remove("clientId");
                break;
            case "reset":
                reply.addProperty("status", 1);
                break;
            case "control_device":
                int type = command.get("control_type").getAsInt();
                if (type == 4 || type == 2) {
                    inCall = type == 4;
                    return;
                }
                reply.addProperty("control_type", type);
                reply.addProperty("status", 1);
                reply.addProperty("url", "http://127.0.0.1/" + devUid + "/device.log");
                break;
            case "open_video":
                reply.addProperty("join_id", devUid);
                reply.addProperty("video_uid", VIDEO_UID);
                break;
            case "UpdateDevice":
                reply.addProperty("updateStatus", OFFERED_FIRMWARE.equals(firmware) ? 0 : 1);
                reply.addProperty("newFirmVersionName", OFFERED_FIRMWARE);
                reply.addProperty("newFirmVersionDate", "2024-05-01");
                reply.addProperty("newFirmVersionContent", "[{\"content\":\"Faster wake-up\"}]");
                reply.addProperty("devUid", devUid);
                reply.addProperty("downloadUrl", "http://127.0.0.1/firmware/" + OFFERED_FIRMWARE + ".bin");
                break;
            case "ConfirmUpdateDevice":
                for (int state : new int[] {1, 2, 4}) { // started, downloading, downloaded (3 is failed)
                    JsonObject progress = new JsonObject();
                    progress.addProperty("cmd", "UpdateVersionUpload");
                    progress.addProperty("devUid", devUid);
                    progress.addProperty("updateState", state);
                    progress.addProperty("downloadSize", state == 2 ? 512 : 0);
                    progress.addProperty("totalSize", state == 2 ? 1024 : 0);
                    publish(clientId, progress);
                }
                return;
            case "remove_account":
                reply.addProperty("cmd", cmd);
                removedAccount = command.get("removeId").getAsString();
                reply.addProperty("appUid", removedAccount);
                reply.addProperty("devUid", devUid);
                try {
                    toAll(reply);
                } catch (MqttException e) {
                    throw new IllegalStateException(e);
                }
                return;
            default:
                return;
        }
        reply.addProperty("cmd", cmd);
        publish(clientId, reply);
    }

    private void publish(String clientId, JsonObject reply) {
        reply.addProperty("createTime", System.currentTimeMillis());
        try {
            client.publish("drarolin/" + devUid + "/dev/" + clientId, reply.toString().getBytes(), 2, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws MqttException {
        // answers under way are sent first: an interrupted publish would throw in the sender's
        // thread, and an uncaught exception ends the whole run (the app's crash handler exits)
        sender.shutdown();
        try {
            sender.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        client.disconnect();
        client.close();
    }
}
