package com.drarolin.net.library.device.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP to the cat-eye cloud. Requests are JSON POSTs under one base URL, the setting "c01.api.url"
 * (a system property; by default the app's cloud host): the App/Partner API at api/v2/&lt;Req&gt;
 * and, once the app has switched it on with setmYdServer(true), the YD server at yd/&lt;path&gt;.
 * Answers and failures are handed on on the main thread.
 */
public class RetrofitUtil {

    public static final String BASE_URL_SETTING = "c01.api.url";
    private static final String DEFAULT_BASE_URL = "https://apps.service.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile RetrofitUtil mInstance;
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mYdServer = false;

    public interface ResultCallback {
        void onResult(String body);

        void onError(String error);
    }

    private RetrofitUtil() {
    }

    public static RetrofitUtil getInstance(Context context) {
        return getInstance();
    }

    public static RetrofitUtil getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitUtil.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitUtil();
                }
            }
        }
        return mInstance;
    }

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public void setmYdServer(boolean ydServer) {
        mYdServer = ydServer;
    }

    public boolean isYdServer() {
        return mYdServer;
    }

    /**
     * POSTs body as JSON to base URL + "/" + path, with "Authorization: Bearer token" when a token
     * is given. A 2xx answer goes to onResult, anything else to onError ("HTTP 404 ...", or the
     * transport's message).
     */
    public void post(String path, Object body, String token, final ResultCallback callback) {
        Request.Builder builder = new Request.Builder()
                .url(getBaseUrl() + "/" + path)
                .post(RequestBody.create(JSON, GsonUtils.toJson(body)));
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    response.close();
                    deliver(callback, null, String.valueOf(e.getMessage()));
                    return;
                }
                if (response.isSuccessful()) {
                    deliver(callback, text, null);
                } else {
                    deliver(callback, null, "HTTP " + response.code() + " " + response.message());
                }
                response.close();
            }
        });
    }

    private void deliver(final ResultCallback callback, final String body, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onResult(body);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
