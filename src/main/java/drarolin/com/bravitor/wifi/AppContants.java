/*
 * Holds display labels for three Wi-Fi connection states and a volatile scan-result token shared
 * between threads.
 */
package drarolin.com.bravitor.wifi;

/**
 * App常量
 */
public class AppContants {
    public static final String WIFI_STATE_UNCONNECT = "未连接";
    public static final String WIFI_STATE_CONNECT = "已连接";
    public static final String WIFI_STATE_ON_CONNECTING = "正在连接";
    /**
     * 扫描结果的token
     */
    public static volatile String scanToken;

}
