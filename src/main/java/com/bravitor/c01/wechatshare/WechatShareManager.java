/*
 * Sends text or video-link messages to WeChat through the WeChat open SDK. One lazily created
 * instance holds a single IWXAPI registered with the app id. A caller gets a ShareContent from one
 * of the factory methods and passes it with a scene to shareByWebchat, which has the content build
 * its WXMediaMessage and then sends the request. WeChat's answer does not come back here; it
 * arrives through WXEntryActivity.
 */
package com.bravitor.c01.wechatshare;

import android.content.Context;

import com.bravitor.c01.application.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a text or a video link through WeChat (the app's WeChat id, BaseApplication.WEICHAT_APP_ID).
 * scene: SendMessageToWX.Req.WXSceneSession (0) for a chat.
 */
public class WechatShareManager {

    private static WechatShareManager instance;
    private final IWXAPI api;

    private WechatShareManager(Context context) {
        // The application context keeps the singleton from holding on to an Activity, and
        // registerApp makes the app id known to WeChat before any request is sent.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), BaseApplication.WEICHAT_APP_ID, true);
        api.registerApp(BaseApplication.WEICHAT_APP_ID);
    }

    /**
     * synchronized stops two threads from each creating an instance; the context passed on any
     * later call is ignored.
     */
    public static synchronized WechatShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WechatShareManager(context);
        }
        return instance;
    }

    public ShareContent getShareContentText(String text) {
        return new TextContent(text);
    }

    public ShareContent getShareContentVideo(String title, String description, String videoUrl) {
        return new ShareContentVideo(title, description, videoUrl);
    }

    public void shareByWebchat(ShareContent content, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the content's class name followed by the millisecond clock, e.g.
        // TextContent then the current millis, so each request gets its own tag.
        req.transaction = content.getClass().getSimpleName() + System.currentTimeMillis();
        // The message is built at send time from the content object, so a ShareContent can be
        // shared more than once.
        req.message = content.toMessage();
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Each subclass supplies toMessage; because that method is package-private, only classes in
     * this package can add new content kinds.
     */
    public abstract static class ShareContent {
        abstract WXMediaMessage toMessage();
    }

    public static class TextContent extends ShareContent {
        private final String text;

        TextContent(String text) {
            this.text = text;
        }

        @Override
        WXMediaMessage toMessage() {
            WXTextObject textObject = new WXTextObject();
            textObject.text = text;
            WXMediaMessage message = new WXMediaMessage(textObject);
            // The text is used both as the payload and as the message description.
            message.description = text;
            return message;
        }
    }

    public static class ShareContentVideo extends ShareContent {
        private final String title;
        private final String description;
        private final String videoUrl;

        ShareContentVideo(String title, String description, String videoUrl) {
            this.title = title;
            this.description = description;
            this.videoUrl = videoUrl;
        }

        @Override
        WXMediaMessage toMessage() {
            WXVideoObject videoObject = new WXVideoObject();
            videoObject.videoUrl = videoUrl;
            WXMediaMessage message = new WXMediaMessage(videoObject);
            message.title = title;
            message.description = description;
            return message;
        }
    }
}
