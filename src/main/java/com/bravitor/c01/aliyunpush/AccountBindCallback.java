/*
 * Receives the push service's result for binding or unbinding an account and only logs it. Success
 * logs the returned string; failure logs both returned strings.
 */
package com.bravitor.c01.aliyunpush;

import com.alibaba.sdk.android.push.CommonCallback;
import com.bravitor.c01.util.Logger2;

/**
 * 绑定结果
 */
final class AccountBindCallback implements CommonCallback {
    @Override
    public void onSuccess(String s) {
        Logger2.info("Alibaba Cloud account unbind successfully:" + s);
    }

    @Override
    public void onFailed(String s, String s1) {
        Logger2.info("Alibaba Cloud account unbind failed:" + s + "---" + s1);
    }
}
