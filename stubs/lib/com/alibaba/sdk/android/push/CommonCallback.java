/*
 * Stand-in for the Aliyun (Alibaba Cloud) push SDK's CommonCallback, which is not served by any
 * public registry. Only the members this app calls.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
