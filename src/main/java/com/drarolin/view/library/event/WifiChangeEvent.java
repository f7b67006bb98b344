/*
 * Carries one SSID string, set in the constructor and never changed.
 */
package com.drarolin.view.library.event;

public class WifiChangeEvent {
    private final String ssid;
    public WifiChangeEvent(String ssid){
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
