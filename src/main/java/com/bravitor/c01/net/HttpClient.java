/*
 * Starts network requests on a background executor and holds pieces shared by the request tasks: a
 * main-looper handler, a lazily created Gson parser, the base URL and the logout routine. post and
 * its aliases prefix the path with baseUrl and run a ModelRequestTask, get runs a RequestTask, and
 * download runs a DownloadTask with the URL exactly as given. onLoginOut clears the stored session
 * through UserSession and then posts a sticky LoginOutEvent on the default EventBus.
 */
package com.bravitor.c01.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravitor.c01.event.LoginOutEvent;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.Logger2;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class HttpClient {

    /**
     * Both names refer to one handler bound to the main looper, so anything posted to it runs on
     * the UI thread.
     */
    static final MainHandler mainHandler = new MainHandler();
    static final MainHandler handler = mainHandler;
    /**
     * Not final; getParser recreates it if it has been set to null.
     */
    protected static Gson parser = new Gson();

    /**
     * The lock cloud's base address; the system property "c01.api.url" (or this field) points it
     * elsewhere, e.g. at a stand-in server on 127.0.0.1.
     */
    public static String baseUrl = System.getProperty("c01.api.url", "https://apps.service.example");

    /**
     * Clearing comes before posting, so a subscriber reacting to the event already reads empty
     * values. The event is sticky, so a subscriber that registers later still receives it.
     */
    static void onLoginOut() {
        UserSession.clearUser();
        EventBus.getDefault().postSticky(new LoginOutEvent());
    }

    static void handleTokenExpired() {
        onLoginOut();
    }


    /**
     * Synchronized so that two threads finding parser null do not each create and assign their own
     * instance.
     */
    static synchronized Gson getParser() {
        if (parser == null) {
            parser = new Gson();
        }
        return parser;
    }

    static Gson getJsonParser() {
        return getParser();
    }


    // 判断proxy是否存在
    static boolean isProxyConfigured() {
        String host = System.getProperty("http.proxyHost");
        String portString = System.getProperty("http.proxyPort");
        // A property that is set but not numeric makes parseInt throw NumberFormatException; an
        // unset port becomes -1.
        int port = Integer.parseInt(portString != null ? portString : "-1");

        // For debugging
        System.out.println(host + "~");
        System.out.println("port = " + port);

        // True only when both are present. For example, a host with no port property gives port
        // -1, so the result is false.
        return (!TextUtils.isEmpty(host) && port != -1);
    }

    static boolean isNetworkConnected() {
        return isProxyConfigured();
    }


    public static <T> void post(String uri, String token, String body, ResultCallback<T> callback) {
        String url = baseUrl.concat(uri);
        Logger2.info(url);
        EventRegistry.getExecutor().execute(new ModelRequestTask(url, token, body, callback));
    }

    public static <T> void post(String uri, String token, ResultCallback<T> callback) {
        // Sends an empty string rather than null as the body.
        post(uri, token, "", callback);
    }

    public static <T> void request(String uri, String token, String body, ResultCallback<T> callback) {
        post(uri, token, body, callback);
    }

    public static <T> void sendRequest(String uri, String token, String body, ResultCallback<T> callback) {
        post(uri, token, body, callback);
    }

    public static <T> void postJson(String uri, String token, String body, ResultCallback<T> callback) {
        post(uri, token, body, callback);
    }


    public static <T> void get(String uri, String token, ResultCallback<T> callback) {
        String url = baseUrl.concat(uri);
        Logger2.info(url);
        EventRegistry.getExecutor().execute(new RequestTask(url, token, callback));
    }


    /**
     * Unlike post and get, this does not prefix baseUrl, so url must be absolute.
     */
    public static <T> void download(String url, String token, ResultCallback<T> callback) {
        Logger2.info(url);
        EventRegistry.getExecutor().execute(new DownloadTask(url, token, callback));
    }


    /**
     * Passing the main looper to the superclass is what makes posted work run on the UI thread
     * whatever thread creates the handler.
     */
    static final class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }


}
