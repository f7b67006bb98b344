/*
 * Holds one scanned Wi-Fi network's name, signal level, connection state, capabilities and
 * frequency as strings, read and written through plain getters and setters. Its Comparable
 * ordering uses the numeric value of level, so lists of beans sort by signal strength.
 */
package drarolin.com.bravitor.wifi;

/**
 * Wifi的实体类
 **/

public class WifiBean implements Comparable<WifiBean> {

    private String wifiName;//名称
    /**
     * Kept as text, but compareTo parses it, so it must hold a base-10 integer before beans are
     * sorted or compared.
     */
    private String level;//等级（强度）
    private String state;//状态
    private String capabilities;//加密方式
    private String frequency;

    /**
     * 信号强度
     *
     * @return
     */
    public String getLevel() {
        return level;
    }

    /**
     * 信号强度
     *
     * @param level
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * 当前wifi是否已经连接上了
     *
     * @return
     */
    public String getState() {
        return state;
    }

    /**
     * 当前wifi是否已经连接上了
     *
     * @param state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * ScanResult 的成员变量capabilities
     *
     * @return
     */
    public String getCapabilities() {
        return capabilities;
    }

    /**
     * ScanResult 的成员变量capabilities
     *
     * @param capabilities
     */
    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * 获取WIFI SSID
     *
     * @return
     */
    public String getWifiName() {
        return wifiName;
    }

    /**
     * 设置WIFI名称
     * @param wifiName
     */
    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * WIFI频率
     * @return
     */
    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "WifiBean{" +
                "wifiName='" + wifiName + '\'' +
                ", level='" + level + '\'' +
                ", state='" + state + '\'' +
                ", capabilities='" + capabilities + '\'' +
                ", frequency='" + frequency + '\'' +
                '}';
    }

    @Override
    public int compareTo(WifiBean wifiBean) {
        // Sorts ascending by level. Comparing "-40" with "-70" gives 30, so the weaker -70 network
        // comes first. A null or non-numeric level on either bean throws NumberFormatException.
        return Integer.parseInt(getLevel()) - Integer.parseInt(wifiBean.getLevel());
    }
}
