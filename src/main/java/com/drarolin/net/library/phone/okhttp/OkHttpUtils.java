/*
 * Sends JSON POSTs on the HTTP client RetrofitUtil holds and hands each answer to an
 * OkHttpCallback on the main thread. post builds the URL from the base URL or takes a full one,
 * send enqueues the call, and the background callback parses the body before posting onSuccess or,
 * through fail, onFailure. A non-zero errcode still arrives as onSuccess; checking it is left to
 * the caller.
 */
package com.drarolin.net.library.phone.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.utils.RetrofitUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON POSTs to the cat-eye cloud (api/v2/&lt;Req&gt; under the base URL of RetrofitUtil) or to a
 * full URL, answered as a JSONObject on the main thread.
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile OkHttpUtils mInstance;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread OkHttp
     * answers on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * params goes out as the JSON body; path is relative to the cloud's base URL, e.g.
     * "api/v2/PartnerQueryDeviceListReq".
     */
    public void post(Object params, String path, OkHttpCallback callback) {
        // The slash is always added: base B and path "api/v2/AppAidReq" give "B/api/v2/AppAidReq".
        send(RetrofitUtil.getBaseUrl() + "/" + path, GsonUtils.toJson(params), callback);
    }

    public void post(String url, OkHttpCallback callback) {
        send(url, "{}", callback);
    }

    private void send(String url, String json, final OkHttpCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        RetrofitUtil.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException such as "HTTP 500 Internal Server
                    // Error", so the caller sees it as a failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // Read and parsed here on OkHttp's thread; a body that is not a JSON object
                    // throws JSONException.
                    final JSONObject answer = new JSONObject(response.body().string());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(answer);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // JSONException is wrapped so onFailure only ever gets an IOException.
                    fail(callback, e instanceof IOException ? (IOException) e : new IOException(e));
                } finally {
                    // Closed on every path, releasing the connection even when parsing fails.
                    response.close();
                }
            }
        });
    }

    private void fail(final OkHttpCallback callback, final IOException e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
