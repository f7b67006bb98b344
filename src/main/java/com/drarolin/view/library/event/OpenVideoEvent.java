/*
 * Immutable event carrying one device id string, set once at construction.
 */
package com.drarolin.view.library.event;

public class OpenVideoEvent {
    private final String mDeviceId;

    public OpenVideoEvent(String deviceid) {
        mDeviceId = deviceid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
