package drarolin.com.bravitor.updateapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tools {

    /**
     * The installed version code of the app, 0 if the package cannot be read.
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
