/*
 * Runnable that sends a GET, reads the whole body as a string and decodes it with HttpClient's
 * Gson parser into an ApiError envelope whose code picks the outcome. Code 1 parses the same body
 * again into the callback's declared type argument and posts SuccessDeliverer; code 10002 calls
 * HttpClient.handleTokenExpired without notifying the callback; other codes, or a null envelope,
 * post FailureDeliverer. Exceptions become onError calls, or onFinish for timeouts, posted to
 * HttpClient.handler. FinishDeliverer is posted in finally after every run, including runs where
 * the network check skips the request.
 */
package com.bravitor.c01.net;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import com.bravitor.c01.util.Logger2;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

final class RequestTask implements Runnable {
    final String url;
    final String token;
    final ResultCallback callback;

    RequestTask(String url, String token, ResultCallback callback) {
        this.url = url;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;

        try {
            // isNetworkConnected reports a configured proxy: as in ModelRequestTask, nothing is
            // sent through one.
            if (!HttpClient.isNetworkConnected()) {
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                // 设置令牌
                if (!TextUtils.isEmpty(token)) {
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                }

                conn.connect();

                // Reads the entire body into memory before parsing; for error statuses
                // getInputStream throws IOException instead of returning.
                String result = StreamUtils.readStream(conn.getInputStream());
                // 输出返回的JSON数据
                Logger2.warn("Result: " + result);
                // This first pass reads only code and message; Gson ignores the caller-specific
                // fields during this parse.
                ApiError error = HttpClient.getJsonParser().fromJson(result, ApiError.class);
                if (error != null) {
                    int code = error.getCode();
                    Logger2.warn("Code: " + code);
                    String message = error.getMessage();
                    Logger2.warn("Message: " + message);
                    // 成功
                    if (code == 1 && callback != null) {
                        // 按回调声明的泛型类型解析数据 (no type argument: the ApiError)
                        Type superType = callback.getClass().getGenericSuperclass();
                        // For new ResultCallback<GetFirmwareResult>(activity) {...} the anonymous
                        // subclass's generic superclass is ResultCallback<GetFirmwareResult>, so
                        // clazz is GetFirmwareResult; a subclass of such a subclass sees a plain
                        // Class and falls back to ApiError.
                        Type clazz = superType instanceof ParameterizedType
                                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : ApiError.class;
                        Object data = HttpClient.getJsonParser().fromJson(result, clazz);
                        HttpClient.handler.post(new SuccessDeliverer(this, data));
                    } else if (code == 10002) {
                        // The callback gets neither success nor failure on this path; only
                        // FinishDeliverer from finally reaches it.
                        HttpClient.handleTokenExpired();
                    } else if (HttpClient.handler != null) {
                        // FailureDeliverer checks the callback for null itself, so only the
                        // handler is checked here.
                        HttpClient.handler.post(new FailureDeliverer(this, error));
                    }
                } else if (callback != null && HttpClient.handler != null) {
                    // error is null on this branch, so onFailure receives null.
                    HttpClient.handler.post(new FailureDeliverer(this, error));
                }
            }
        } catch (SocketTimeoutException ex) {
            // A timeout calls onFinish through the handler.
            ex.printStackTrace();
            // Caught before IOException, its superclass, so timeouts reach onFinish rather than
            // onError.
            if (callback != null && HttpClient.handler != null) {
                HttpClient.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        } catch (ProtocolException ex) {
            ex.printStackTrace();
            // Protocol, URL and I/O errors all pass the exception message, which may be null, to
            // onError through postError.
            postError(ex.getMessage());
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            postError(ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            postError(ex.getMessage());
        } catch (JsonSyntaxException | IllegalStateException ex) {
            Logger2.error("Gson parsing exception");
            // Raised by either Gson parse, for a body that is not JSON or does not fit ApiError or
            // clazz.
            postError(ex.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (HttpClient.handler != null) {
                // Posted after any result runnable this run posted to the same handler, so it runs
                // after that result is delivered.
                HttpClient.handler.post(new FinishDeliverer(this));
            }
        }
    }

    /**
     * Posts nothing when the callback or handler is null; onError runs on the handler's thread.
     */
    private void postError(final String message) {
        if (callback != null && HttpClient.handler != null) {
            HttpClient.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message);
                }
            });
        }
    }
}
