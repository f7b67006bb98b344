/*
 * Static helpers report on external storage, the clock and the microphone permission; each call
 * reads the system afresh and keeps no state.
 */
package com.bravitor.c01.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts for recording and snapshots.
 */
public class SystemUtils {

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableSdCardSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates to whole megabytes, e.g. 5,767,168 available bytes (5.5 MiB)
        // gives 5.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * A file-name-safe time stamp, e.g. 20240131_142501.
     */
    public static String getTimestampString() {
        // Locale.US keeps the digits ASCII whatever the device language, and a new formatter per
        // call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static boolean canRecordAudio(Context context) {
        // True only when RECORD_AUDIO is granted; a denied permission gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
