/*
 * Receives the outcome of registering with the Alibaba Cloud push channel and logs it under the
 * ALIYUN tag; nothing else is changed and nothing is retried.
 */
package com.bravitor.c01.application;

import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

class CloudChannelCallback implements CommonCallback {
    final BaseApplication application;
    final CloudPushService cloudPushService;

    CloudChannelCallback(BaseApplication application, CloudPushService cloudPushService) {
        this.application = application;
        this.cloudPushService = cloudPushService;
    }

    @Override
    public void onSuccess(String s) {
        // The device ID is read back from the push service rather than taken from the success
        // argument.
        final String deviceId = cloudPushService.getDeviceId();
        Log.d(BaseApplication.ALIYUN, "init cloudchannel success");
        Log.d(BaseApplication.ALIYUN, "getDeviceId:" + deviceId);
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        Log.d(BaseApplication.ALIYUN, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
    }
}
