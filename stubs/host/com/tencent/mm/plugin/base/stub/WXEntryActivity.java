package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the WeChat app's entry activity, which the WeChat SDK starts with each request:
 * hands the request to standin.wechat.StandInWeChat and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        standin.wechat.StandInWeChat.take(this, getIntent());
        finish();
    }
}
