/*
 * Keeps one shared ConnectivityManager.NetworkCallback in a lazily created, process-wide instance,
 * so later code can fetch the callback that earlier code stored. Both get and set create the
 * instance on first use under a class lock. getNetworkCallback returns null until set has run.
 */
package drarolin.com.bravitor.utils;

import android.net.ConnectivityManager;

/**
 * 缓存网络回调接口
 */
public class NetworkCacheCallback {

    private static NetworkCacheCallback mInstance;

    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private NetworkCacheCallback(){

    }

    public static NetworkCacheCallback get(){
        if (mInstance == null) {
            synchronized (NetworkCacheCallback.class) {
                if (mInstance == null) {
                    mInstance = new NetworkCacheCallback();
                }
            }
        }
        return mInstance;
    }

    public static NetworkCacheCallback set(ConnectivityManager.NetworkCallback callback){
        if (mInstance == null) {
            synchronized (NetworkCacheCallback.class) {
                if (mInstance == null) {
                    mInstance = new NetworkCacheCallback(callback);
                }
            }
        }
        // This line runs outside the lock, so a later set still replaces the callback on an
        // instance that already exists.
        mInstance.mNetworkCallback = callback;
        return mInstance;
    }

    public ConnectivityManager.NetworkCallback getNetworkCallback(){
        return mNetworkCallback;
    }

    private NetworkCacheCallback(ConnectivityManager.NetworkCallback callback) {
        mNetworkCallback = callback;
    }

    public void setExceptionSsid(String exceptionSsid) {
    }
    public void setExceptionSsidPassword(String exceptionSsidPassword) {
    }
}
