/*
 * Lazily creates one process-wide Handler on the main looper of the first context passed in. Later
 * calls return that same instance and ignore their context.
 */
package com.drarolin.view.library.utils;

import android.content.Context;
import android.os.Handler;

public class MainHandler extends Handler {
    private static volatile MainHandler mInstance = null;

    private MainHandler(Context context) {
        super(context.getMainLooper());
    }

    public static MainHandler getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MainHandler.class) {
                if (mInstance == null) {
                    mInstance = new MainHandler(context);
                }
            }
        }
        return mInstance;
    }
}
