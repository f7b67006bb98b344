/*
 * Stand-in for the TUTK IOTC P2P camera SDK (com.tutk.IOTC), which no public registry serves.
 * Only the members this app calls; the P2P network is the stand-in cameras put online (see
 * Camera), and no media flows.
 */
package com.tutk.IOTC;

public class IOTCAPIs {

    static int sessionAliveTimeout;
    static int autoWakeUp;

    public static int IOTC_Setup_Session_Alive_Timeout(int seconds) {
        sessionAliveTimeout = seconds;
        return 0;
    }

    public static int IOTC_WakeUp_Setup_Auto_WakeUp(int enable) {
        autoWakeUp = enable;
        return 0;
    }
}
