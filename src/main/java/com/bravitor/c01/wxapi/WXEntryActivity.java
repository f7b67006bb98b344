package com.bravitor.c01.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.event.CredentialsHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes the WeChat app's answers (the WeChat SDK starts <package>.wxapi.WXEntryActivity) and shows
 * nothing. A granted sign-in goes to LoginActivity as a CredentialsHolder: the authorisation code
 * and its source, "WECHAT". Any other answer, such as a share's SendMessageToWX.Resp, is posted as
 * it is for the screen that shared (WXShare).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXAPIFactory.createWXAPI(this, BaseApplication.WEICHAT_APP_ID, true).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new CredentialsHolder(((SendAuth.Resp) resp).code, "WECHAT"));
            }
        } else {
            EventBus.getDefault().post(resp);
        }
    }
}
