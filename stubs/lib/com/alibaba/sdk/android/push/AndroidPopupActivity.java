/*
 * Stand-in for the Aliyun push SDK's AndroidPopupActivity (not served by any public registry): the
 * screen a tapped system notification opens. It reads the notification from its Intent
 * (MessageReceiver.EXTRA_TITLE, EXTRA_SUMMARY and the developer fields as the Bundle EXTRA_MAP)
 * and hands it to onSysNoticeOpened.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> extraMap = new HashMap<>();
        Bundle bundle = getIntent().getBundleExtra(MessageReceiver.EXTRA_MAP);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extraMap.put(key, String.valueOf(bundle.get(key)));
            }
        }
        onSysNoticeOpened(getIntent().getStringExtra(MessageReceiver.EXTRA_TITLE),
                getIntent().getStringExtra(MessageReceiver.EXTRA_SUMMARY), extraMap);
    }

    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
    }
}
