/*
 * Handles the server reply to a firmware report. On success it copies each listed firmware version
 * onto the fragment's lock by type code, saves the lock through DBHelper and posts a
 * SixthLockHolder event. Failure and finish only log warnings. It reads and changes state shared
 * with OtaUpdateFragment, namely firmwareList and lock, so both are read when the reply arrives
 * rather than when the request starts.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.event.SixthLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

class FirmwareReportCallback extends ResultCallback {
    final OtaUpdateFragment fragment;

    FirmwareReportCallback(OtaUpdateFragment fragment, BaseFragment view) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response) {

        // The raw response is treated as an ApiError, and its message is logged after the versions
        // are applied.
        updateFirmwareVersions((ApiError) response);
    }

    @Override
    public void onFailure(ApiError error) {

        Logger2.warnWithTag(
                "Firmware information reporting server: onFail", error.getMessage());
    }

    @Override
    public void onFinish() {

        Logger2.warn(
                "Firmware information reporting server: onTimeOut");
    }

    public void updateFirmwareVersions(ApiError error) {
        // A null list skips the copy, but the lock is still logged, saved and posted below.
        if (fragment.firmwareList != null) {
            for (int i = 0; i < fragment.firmwareList.size(); i++) {
                Firmware element = fragment.firmwareList.get(i);
                // Type codes map to setters: 9 Wifi, 0 Sw, 7 Zb, 2 Ble, 1 Tp and 8 Sc. Any other
                // code is ignored, and a later entry with the same code overwrites an earlier one.
                switch (element.getType()) {
                    case 9:
                        fragment.lock.setWifi_ver(element.getVersion());
                        break;
                    case 0:
                        fragment.lock.setSw_ver(element.getVersion());
                        break;
                    case 7:
                        fragment.lock.setZb_ver(element.getVersion());
                        break;
                    case 2:
                        fragment.lock.setBle_ver(element.getVersion());
                        break;
                    case 1:
                        fragment.lock.setTp_ver(element.getVersion());
                        break;
                    case 8:
                        fragment.lock.setSc_ver(element.getVersion());
                        break;
                }
            }
        }
        Logger2.warnWithTag(
                "Firmware information reporting server: successful",
                fragment.lock.toString() + ": " + error.getMessage().toString());
        // The updated lock is persisted first, then the same object is posted so subscribers
        // receive the new versions.
        DBHelper.getInstance().updateLock(fragment.lock);

        // 通知主线程
        EventBus.getDefault().post(new SixthLockHolder(fragment.lock));
    }

}
