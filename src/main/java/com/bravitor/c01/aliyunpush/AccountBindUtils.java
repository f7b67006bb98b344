/*
 * Binds the push account for a user, keyed by that user's app token, or unbinds the current
 * account. Both calls share one static callback that only logs the result, and a null user is
 * ignored.
 */
package com.bravitor.c01.aliyunpush;

import androidx.annotation.Keep;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bravitor.c01.greendao.User;

/**
 * 绑定
 */
@Keep
public class AccountBindUtils {
    private static CommonCallback aliCallback = new AccountBindCallback();

    public static void bindAliPush(User user) {
        if (user == null) return;
        PushServiceFactory.getCloudPushService().bindAccount(user.getApp_token(), aliCallback);
    }

    public static void unbindAliPush() {
        PushServiceFactory.getCloudPushService().unbindAccount(aliCallback);
    }
}
