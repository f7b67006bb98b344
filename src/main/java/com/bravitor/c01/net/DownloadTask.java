/*
 * Runnable that sends a GET to the given URL and hands the raw response stream to the callback's
 * onStream on the thread running it. Other outcomes reach the callback as runnables posted to
 * HttpClient.handler: FailureNotifier for protocol, URL and I/O errors, an onFinish call for
 * timeouts, and FinishNotifier from the finally block. The connection is disconnected in finally
 * right after onStream returns, so onStream must consume the stream before returning.
 */
package com.bravitor.c01.net;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import com.bravitor.c01.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

final class DownloadTask implements Runnable {
    final String url;
    final String token;
    final ResultCallback callback;

    DownloadTask(String url, String token, ResultCallback callback) {
        this.url = url;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Read timeout is 30 s and connect timeout 10 s; either expiry arrives as the
            // SocketTimeoutException branch below.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            // 设置令牌
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }

            conn.connect();

            // For HTTP error statuses getInputStream throws an IOException, which is handled by
            // the IOException branch rather than these checks.
            InputStream is = conn.getInputStream();
            if (is != null && callback != null) {
                // Runs synchronously on this worker thread, not through the handler.
                callback.onStream(is);
            } else if (callback != null && HttpClient.handler != null) {
                HttpClient.handler.post(new FailureNotifier(this));
            } else {
                Logger2.error("downloadFile inner_handler = null");
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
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
            postFailure();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            postFailure();
        } catch (IOException ex) {
            ex.printStackTrace();
            postFailure();
        } catch (JsonSyntaxException | IllegalStateException ex) {
            Logger2.error("Gson parsing exception");
            callback.onError(ex.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (callback != null && HttpClient.handler != null) {
                // Posted after every outcome, success or exception, as long as the handler and callback exist.
                HttpClient.handler.post(new FinishNotifier(this));
            }
        }
    }

    /**
     * Shared by the protocol, URL and I/O branches; posts nothing when the callback or handler is
     * null.
     */
    private void postFailure() {
        if (callback != null && HttpClient.handler != null) {
            HttpClient.handler.post(new FailureNotifier(this));
        }
    }
}
