/*
 * Stand-in for the Aliyun push SDK's Huawei channel (not served by any public registry). There is
 * no vendor channel here: registering only logs it.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Context context) {
        Log.i("HuaWeiRegister", "no Huawei push channel on this device");
    }
}
