/*
 * Runs once after the detection screen's short delay. It sends the login at once with the session
 * uid when the device is already connected, and otherwise starts scanning for the screen's lock.
 */
package com.bravitor.c01.ui.activity.net;

import com.bravitor.ble.BleCommands;
import com.bravitor.c01.prefs.UserSession;

/**
 * {@link DetectionNetModuleActivity} 延时连接任务
 */
class DetectionDelayTask implements Runnable {
    final DetectionNetModuleActivity activity;
    DetectionDelayTask(DetectionNetModuleActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        //已连接则登录，否则扫描连接
        if(activity.device.isConnected()){
            BleCommands.login(UserSession.getUid());
        }else{
            activity.device.startScanForLock(activity.lock);
        }
    }
}
