/*
 * Answers fingerprint questions through the platform FingerprintManager and a permission check,
 * always with the application context. Below API 23, or when the service is missing, the
 * FingerprintManager queries report false.
 */
package com.bravitor.c01.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bravitor.c01.application.BaseApplication;

public class FingerprintUtil {

    public static boolean hasEnrolledFingerprints2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager)
                    BaseApplication.getApplication().
                            getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Delegates to hasEnrolledFingerprints2, so both give the same answer.
     */
    public static boolean hasEnrolledFingerprints() {
        return hasEnrolledFingerprints2();
    }

    /**
     * Checks only that USE_FINGERPRINT is granted, not whether a sensor or enrolled fingerprints
     * exist.
     */
    public static boolean hasFingerprintPermission() {
        return ContextCompat.checkSelfPermission(BaseApplication.getApplication(),Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when the system reports a sensor.
     */
    public static boolean isFingerprintHardwareDetected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager)
                    BaseApplication.getApplication().
                            getSystemService(Context.FINGERPRINT_SERVICE);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }
        return false;
    }
}
