package drarolin.com.bravitor;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drarolin.com.bravitor.utils.StringUtils;

/**
 * Shares a picture to WeChat through the WeChat SDK. A request WeChat does not take is reported to
 * the listener as a failure.
 */
public class WXShare {
    private static final int THUMB_SIZE = 150;
    private final IWXAPI api;
    private OnResponseListener listener;

    public WXShare(Context context) {
        api = WXAPIFactory.createWXAPI(context, StringUtils.APP_ID_WX, false);
    }

    public WXShare register() {
        api.registerApp(StringUtils.APP_ID_WX);
        return this;
    }

    public void unregister() {
        api.unregisterApp();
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
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        if (!api.sendReq(req) && listener != null) {
            listener.onFail(context.getString(R.string.share_failed));
        }
        return this;
    }
}
