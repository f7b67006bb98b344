/*
 * Static helpers write a message to the Android log at debug, error, info or warning level, always
 * under the same fixed tag.
 */
package drarolin.com.bravitor.utils;

import android.util.Log;

public class Logger {

    private static final boolean DEBUG = true;

    private static final String TAG = "Drarolin_App";

    public static void dd(String msg)
    {
        Log.d(TAG, msg);
    }

    public static void ee(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void ii(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void ww(String msg)
    {
        Log.w(TAG, msg);
    }
}
