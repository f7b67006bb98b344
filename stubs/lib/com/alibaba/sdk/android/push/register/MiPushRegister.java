/*
 * Stand-in for the Aliyun push SDK's Xiaomi channel (not served by any public registry). There is
 * no vendor channel here: registering only logs it.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "no Xiaomi push channel on this device");
    }
}
