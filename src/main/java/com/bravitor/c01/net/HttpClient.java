package com.bravitor.c01.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravitor.c01.event.SessionExpiredEvent;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * Static entry points. Every request runs on the shared executor.
 */
public class HttpClient {

    static final MainHandler mainHandler = new MainHandler();
    protected static b.e.a.p parser = new b.e.a.p();

    /**
     * The event is posted sticky so a subscriber that registers later still receives the session
     * expiry.
     */
    static void onLoginOut() {
        UserSession.clearUser();
        EventBus.getDefault().postSticky(new SessionExpiredEvent());
    }


    /**
     * Synchronized lazy creation, because parser is a non-final static field that can be set to
     * null.
     */
    static synchronized b.e.a.p getParser() {
        if (parser == null) {
            parser = new b.e.a.p();
        }
        return parser;
    }


    // 判断proxy是否存在
    static boolean isProxyConfigured() {
        // A missing port counts as -1, so a host alone is not treated as a proxy. A non-numeric
        // port throws NumberFormatException.
        String host = System.getProperty("http.proxyHost");
        String portString = System.getProperty("http.proxyPort");
        int port = Integer.parseInt(portString != null ? portString : "-1");

        // For debugging
        System.out.println(host + "~");
        System.out.println("port = " + port);

        return (!TextUtils.isEmpty(host) && port != -1);
    }


    public static <T> void postRequest(String uri, String token, String body, ResultCallback<T> callback) {
        String url = "https://apps.service.example".concat(uri);
        Logger2.info(url);
        ExecutorHolder.getExecutor().execute(new PostTask(url, token, body, callback));
    }


    public static <T> void getRequest(String uri, String token, ResultCallback<T> callback) {
        String url = "https://apps.service.example".concat(uri);
        Logger2.info(url);
        ExecutorHolder.getExecutor().execute(new RequestTask(url, token, callback));
    }


    /**
     * url is used as given, without the base host.
     */
    public static <T> void download(String url, String token, ResultCallback<T> callback) {
        Logger2.info(url);
        ExecutorHolder.getExecutor().execute(new DownloadTask(url, token, callback));
    }


    static final class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }


}
