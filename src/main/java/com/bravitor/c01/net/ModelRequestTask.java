/*
 * Sends one JSON POST with an optional bearer token, reads the reply and routes it by the
 * envelope's code to deliverer objects posted on HttpClient.mainHandler. The reply is parsed
 * twice: first as ApiError to read its code, then, on code 1, as the callback's type argument.
 * Exceptions become onError posts. A finish deliverer is posted from finally whenever the main
 * handler exists, and handler posts run in order, so it runs after any success, failure or error
 * post queued before it.
 */
package com.bravitor.c01.net;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import com.bravitor.c01.util.Logger2;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Runs one POST on an executor thread. Every result reaches the callback through the main
 * handler.
 */
final class ModelRequestTask implements Runnable {

    final String url;
    final String token;
    final String body;
    final ResultCallback callback;

    ModelRequestTask(String url, String token, String body, ResultCallback callback) {
        this.url = url;
        this.token = token;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;

        try {
            // 存在proxy时不发送请求, 仅在finally中通知结束
            if (!HttpClient.isProxyConfigured()) {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                new TrustedHostVerifier(this);

                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Connecting may take up to 30 s and each read up to 10 s; running past either
                // limit throws SocketTimeoutException, which is handled below.
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(10 * 1000);

                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                // A null or empty token sends the request without an Authorization header.
                if (!TextUtils.isEmpty(token)) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }

                // Getting the output stream already opens the connection, so the body is written
                // before connect(), which then has nothing left to do; an empty body skips
                // writing.
                if (!TextUtils.isEmpty(body)) {
                    Logger2.info("body:" + body);
                    OutputStream os = connection.getOutputStream();
                    os.write(this.body.getBytes());
                    os.flush();
                }

                connection.connect();

                // For an error status, getInputStream throws IOException, which reaches the
                // callback's onError; the finish deliverer in finally still runs.
                String json = StreamUtils.read(connection.getInputStream());
                Logger2.info("Result: " + json);

                // An empty reply makes Gson return null, which takes the else branch below instead
                // of the code checks.
                ApiError apiError = HttpClient.getParser().fromJson(json, ApiError.class);

                if (apiError != null) {
                    // obj != null表示数据请求成功
                    int code = apiError.getCode();

                    Logger2.info("Code: " + code);
                    Logger2.info("Message: " + apiError.getMessage());

                    // Code 1 means success. The entity type comes from the callback's generic
                    // superclass, e.g. new ResultCallback<User>() {}; a callback that names no
                    // type argument gets the ApiError.
                    if (code == 1 && callback != null) {
                        Type superType = callback.getClass().getGenericSuperclass();
                        Class entityClass = superType instanceof ParameterizedType
                                ? (Class) ((ParameterizedType) superType).getActualTypeArguments()[0] : ApiError.class;
                        // The whole reply is parsed again into that class, e.g. a GetCardResult
                        // whose data holds the card list, and that object is what onSuccess
                        // receives.
                        Object responseObj = HttpClient.getParser().fromJson(json, entityClass);
                        if (HttpClient.mainHandler != null) {
                            HttpClient.mainHandler.post(new ModelSuccessDeliverer(ModelRequestTask.this, responseObj));
                        }

                    } else if (code == ErrorMessages.LOGIN_OUT) {
                        // 登出, 清除保存在本地的用户信息
                        HttpClient.onLoginOut();

                    } else {
                        // Any other code hands the parsed envelope to the failure deliverer; the
                        // callbacks here turn error.getCode() into text through ErrorMessages.
                        if (HttpClient.mainHandler != null) {
                            HttpClient.mainHandler.post(new ModelFailureDeliverer(ModelRequestTask.this, apiError));
                        }
                    }
                } else {
                    // data请求失败
                    if (callback != null && HttpClient.mainHandler != null) {
                        // apiError is null on this path, so the failure deliverer carries null;
                        // the onFailure methods shown check for null before reading it.
                        HttpClient.mainHandler.post(new ModelFailureDeliverer(ModelRequestTask.this, apiError));
                    }
                }

            }

        } catch (SocketTimeoutException e) {
            // On a timeout, onFinish is called through the main handler.
            e.printStackTrace();
            if (callback != null && HttpClient.mainHandler != null) {
                HttpClient.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        } catch (ProtocolException e) {
            // SocketTimeoutException, ProtocolException and MalformedURLException are subclasses
            // of IOException, so they have to be caught before the IOException clause or the code
            // would not compile.
            e.printStackTrace();
            postError(e.getMessage());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            postError(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            postError(e.getMessage());
        } catch (JsonSyntaxException | IllegalStateException e) {
            // Gson throws these when the reply is not valid JSON or does not fit the target class;
            // the message is still passed to onError.
            Logger2.error("Gson parsing exception");
            postError(e.getMessage());
        } finally {

            // The connection is released whether the request succeeded or failed; it stays null
            // when the proxy check skips the request.
            if (connection != null) {
                connection.disconnect();
            }

            if (HttpClient.mainHandler != null) {
                HttpClient.mainHandler.post(new ModelFinishDeliverer(ModelRequestTask.this));
            }
        }
    }

    /**
     * Moves onError onto the main thread; nothing is posted without a callback or handler, and the
     * message may be null for exceptions that carry none.
     */
    private void postError(final String message) {
        if (callback != null && HttpClient.mainHandler != null) {
            HttpClient.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message);
                }
            });
        }
    }
}
