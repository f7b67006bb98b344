/*
 * Defers AddDeviceActivity.requestRequiredPermissions until the posted Handler message runs.
 */
package com.bravitor.lock.ui.activity.adddevice;

class RequestPermissionsRunnable implements Runnable {
    final AddDeviceActivity activity;
    RequestPermissionsRunnable(AddDeviceActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.requestRequiredPermissions();
    }
}
