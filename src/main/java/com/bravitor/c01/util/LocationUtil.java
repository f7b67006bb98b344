/*
 * Checks whether location can be used on this device by combining the GPS provider's state from
 * LocationManager with the coarse-location runtime permission. Below API 23 the checks report
 * ready, enabled, and nothing missing.
 */
package com.bravitor.c01.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.bravitor.c01.application.BaseApplication;

public class LocationUtil {

    /**
     * On API 23 and later, ready means GPS is enabled and coarse location is granted; a network
     * provider alone does not count. The API level is parsed from the string Build.VERSION.SDK.
     */
    public static boolean isLocationReady() {
        boolean isPermissible = true;
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.M) {
            // get location manager
            LocationManager locationManager =
                    (LocationManager) BaseApplication.getApplication().
                            getSystemService(Context.LOCATION_SERVICE);
            // is GPS enabled
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // get coarse location permission
            boolean hasPermission = ContextCompat.checkSelfPermission(BaseApplication.getApplication(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // determine if it can be used
            isPermissible = isGpsEnabled && hasPermission;
        }
        return isPermissible;
    }

    /**
     * Gives the same result as isLocationReady.
     */
    public static boolean isLocationEnabled() {
        return isLocationReady();
    }

    /**
     * Checks only the GPS provider and ignores permissions.
     */
    public static boolean isGpsEnabled() {
        boolean isGpsEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // get location manager
            LocationManager locationManager =
                    (LocationManager) BaseApplication.getApplication().
                            getSystemService(Context.LOCATION_SERVICE);
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isGpsEnabled;
    }

    /**
     * Returns the permissions still to request, where an empty array means none. Only coarse
     * location is checked, so there is at most one entry.
     */
    public static String[] getMissingLocationPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return new String[0];
        }
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
