/*
 * Click handler for the positive button of AddDeviceActivity's settings dialog. The key given at
 * construction is mapped first to a number, then to a system settings screen. The screens are
 * Bluetooth, Wi-Fi, location sources, or this app's details page for a denied coarse-location
 * permission. An unknown key does nothing.
 */
package com.bravitor.lock.ui.activity.adddevice;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final AddDeviceActivity activity;
    final String permissionKey;
    SettingsClickListener(AddDeviceActivity activity, String permissionKey) {
        this.activity = activity;
        this.permissionKey = permissionKey;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        String str;
        int type;
        switch (str = this.permissionKey) {
            // This literal equals Manifest.permission.ACCESS_COARSE_LOCATION, the key that
            // showPermissionDialog passes for a denied permission.
            case "android.permission.ACCESS_COARSE_LOCATION":
                type = 3;
                break;
            case "wifi":
                type = 1;
                break;
            case "location":
                type = 2;
                break;
            case "bluetooth":
                type = 0;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:   //蓝牙跳转系统界面
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                activity.startActivity(intent);
                break;
            case 1:
                intent.setAction("android.settings.WIFI_SETTINGS");
                activity.startActivity(intent);
                break;
            case 2:    //定位跳转系统界面
                intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                activity.startActivity(intent);
                break;
            case 3:
                // The details screen is pointed at this app through a package: URI built from its
                // package name. NEW_TASK is added on this path only.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
