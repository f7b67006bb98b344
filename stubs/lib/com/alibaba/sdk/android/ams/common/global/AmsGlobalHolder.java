/*
 * Stand-in for the Aliyun SDK's AmsGlobalHolder (not served by any public registry): the app's
 * package name, set when the push service is initialised.
 */
package com.alibaba.sdk.android.ams.common.global;

public class AmsGlobalHolder {

    private static String packageName;

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }
}
