package com.hiflying.smartlink;

/**
 * Stand-in for HiFlying SmartLink's SmartLinkedModule: the module that answered.
 */
public class SmartLinkedModule {
    private final String mac;
    private final String ip;

    public SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    /** The module's MAC address, as it reported it. */
    public String getMac() {
        return mac;
    }

    /** The module's IP address. */
    public String getModuleIP() {
        return ip;
    }
}
