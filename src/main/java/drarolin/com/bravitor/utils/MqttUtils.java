package drarolin.com.bravitor.utils;

/**
 * The MQTT topics of a cat-eye: apps publish their commands on the device's app topic; the
 * device publishes to all apps on its device topic, and its replies to one app on that app's
 * topic below it.
 */
public class MqttUtils {

    private static final String ROOT = "drarolin/";

    private MqttUtils() {
    }

    public static String getAppPubAllTopic(String devUid) {
        return ROOT + devUid + "/app";
    }

    public static String getAppSubTopic(String devUid) {
        return ROOT + devUid + "/dev";
    }

    public static String getAppSubAppTopic(String devUid, String clientId) {
        return ROOT + devUid + "/dev/" + clientId;
    }
}
