/*
 * Stand-in for the Aliyun push SDK's CloudPushService (not served by any public registry). There
 * is no push cloud here: registration gives this install a device id kept in its preferences;
 * binding an account, clicks and dismissals of notifications are only logged.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.UUID;

public class CloudPushService {

    private static final String TAG = "CloudPushService";
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("stand_in_cloud_push", Context.MODE_PRIVATE);
        deviceId = sp.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", deviceId).apply();
        }
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void bindAccount(String account, CommonCallback callback) {
        Log.i(TAG, "bound account " + account);
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        Log.i(TAG, "unbound account");
        callback.onSuccess("success");
    }

    public void clickMessage(CPushMessage message) {
        Log.i(TAG, "clicked " + (message == null ? null : message.getMessageId()));
    }

    public void dismissMessage(CPushMessage message) {
        Log.i(TAG, "dismissed " + (message == null ? null : message.getMessageId()));
    }
}
