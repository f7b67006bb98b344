package com.hiflying.smartlink;

/**
 * Stand-in for HiFlying SmartLink (SmartLinkedModule, obfuscated names kept): the module that
 * answered.
 */
public class v {
    private final String mac;
    private final String ip;

    public v(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    /** The module's MAC address, as it reported it. */
    public String c() {
        return mac;
    }

    /** The module's IP address. */
    public String b() {
        return ip;
    }
}
