/*
 * Immutable event carrying one WifiInfo object, which getIntent returns exactly as it was given.
 */
package com.drarolin.view.library.event;

import android.net.wifi.WifiInfo;

/**
 * @ClassName: NetworkChangeEvent
 * @Description:网络状态监听事件
 */
public class NetworkChangeEvent {
    private final WifiInfo mIntent;

    public NetworkChangeEvent(WifiInfo intent) {
        mIntent = intent;
    }

    public WifiInfo getIntent() {
        return mIntent;
    }

}
