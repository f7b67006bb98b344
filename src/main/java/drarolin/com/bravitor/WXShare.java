/*
 * Wraps a WeChat API handle made with the app's WeChat id. register() registers the app with
 * WeChat and subscribes this object to the default EventBus. sharePicture() builds an image
 * message with a thumbnail and sends it, and onEvent() turns the SendMessageToWX.Resp from the bus
 * into a listener call. Call register() before sharing and unregister() when done, because the
 * answer only arrives while this object is subscribed. Both paths use the same listener, which may
 * be null; in that case outcomes are dropped.
 */
package drarolin.com.bravitor;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import drarolin.com.bravitor.utils.StringUtils;

/**
 * Shares a picture to WeChat through the WeChat SDK. A request WeChat does not take is reported to
 * the listener as a failure; while registered, WeChat's answer (posted by WXEntryActivity) is
 * reported as success, cancel or failure.
 */
public class WXShare {
    /**
     * Side in pixels of the square thumbnail. Both sides are forced to it, so the thumbnail does
     * not keep the picture's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private final IWXAPI api;
    private OnResponseListener listener;

    public WXShare(Context context) {
        api = WXAPIFactory.createWXAPI(context, StringUtils.APP_ID_WX, false);
    }

    public WXShare register() {
        api.registerApp(StringUtils.APP_ID_WX);
        // The isRegistered check lets register() be called more than once, because EventBus throws
        // when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return this;
    }

    public void unregister() {
        api.unregisterApp();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs for each SendMessageToWX.Resp posted to the default bus while this object is
     * registered. Any code other than ERR_OK or ERR_USER_CANCEL goes to onFail with the response's
     * own errStr.
     */
    @Subscribe
    public void onEvent(SendMessageToWX.Resp resp) {
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onSuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onFail(resp.errStr);
        }
    }

    public WXShare setListener(OnResponseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @param scene SendMessageToWX.Req scene: 0 chat, 1 moments
     */
    public WXShare sharePicture(Context context, int scene, Bitmap bitmap) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "img" followed by the current time in milliseconds, so requests sent in
        // different milliseconds get different tags.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // sendReq returns false when the request is not handed to WeChat, and that is reported at
        // once with the app's share_failed text. A request that is handed over is answered later
        // through onEvent.
        if (!api.sendReq(req) && listener != null) {
            listener.onFail(context.getString(R.string.share_failed));
        }
        return this;
    }
}
