package standin.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.cloud.LockCloud;

/**
 * Stand-in for the WeChat app (a host program, package com.tencent.mm) on the Robolectric phone,
 * signed in as one WeChat user (openid). Installing it puts the package on the package manager
 * with the APK certificate the WeChat SDK checks for (WeChat's public one, as the SDK holds it) and
 * the entry activity the SDK starts (com.tencent.mm.plugin.base.stub.WXEntryActivity). A sign-in
 * request (SendAuth.Req) is granted: the answer carries a code that the stand-in lock cloud, as
 * WeChat's sign-in service would, resolves to this user. A share request (SendMessageToWX.Req)
 * keeps its message in shared and is answered as sent. Answers go back the way the SDK's own
 * channel (MMessageActV2) carries them, to the requesting app's .wxapi.WXEntryActivity.
 */
public class StandInWeChat {

    static StandInWeChat installed;

    /** The messages shared to WeChat, in order. */
    public final List<WXMediaMessage> shared = new CopyOnWriteArrayList<>();
    private final LockCloud cloud;
    private final String openid;

    public StandInWeChat(LockCloud cloud, String openid) throws ReflectiveOperationException {
        this.cloud = cloud;
        this.openid = openid;
        PackageInfo app = new PackageInfo();
        app.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        app.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = app.packageName;
        entry.name = ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME;
        entry.exported = true;
        app.activities = new ActivityInfo[] {entry};
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        installed = this;
    }

    /** What the entry activity was started with: a request of the SDK (its command type and fields). */
    public static void take(Activity entry, Intent request) {
        Bundle fields = request.getExtras();
        BaseResp answer;
        String transaction;
        if (request.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req signIn = new SendAuth.Req(fields);
            SendAuth.Resp granted = new SendAuth.Resp();
            granted.code = installed.cloud.weChatCode(installed.openid);
            granted.state = signIn.state;
            transaction = signIn.transaction;
            answer = granted;
        } else {
            SendMessageToWX.Req share = new SendMessageToWX.Req(fields);
            installed.shared.add(share.message);
            transaction = share.transaction;
            answer = new SendMessageToWX.Resp();
        }
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.transaction = transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        args.bundle = new Bundle();
        answer.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Context weChat = new ContextWrapper(entry.getApplicationContext()) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        };
        MMessageActV2.send(weChat, args);
    }
}
