/*
 * Merges the server's copy of the lock's mode and sensor settings into LockSettingActivity's Lock,
 * then broadcasts it and redraws. On success with data, five fields are copied, the same Lock
 * instance is posted in a SecondLockHolder, and refreshSwitches updates the UI from it. A null
 * result or null data changes nothing. A failure shows the mapped error, and onStart does nothing.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetLockInfoResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class LockSettingInfoCallback extends ResultCallback<GetLockInfoResult> {

    final LockSettingActivity activity;

    LockSettingInfoCallback(LockSettingActivity activity, BaseActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(GetLockInfoResult successResult) {

        if (successResult != null) {

            Lock data = successResult.getData();

            if (data != null) {

                // Only these five fields are replaced; the rest of the Lock keeps its local
                // values.
                activity.lock.setOffice_mode(data.getOffice_mode());
                activity.lock.setFamily_mode(data.getFamily_mode());
                activity.lock.setDouble_check(data.getDouble_check());
                activity.lock.setSensor_status(data.getSensor_status());
                activity.lock.setTracking(data.getTracking());

                // Subscribers receive the same lock object that refreshSwitches then redraws
                // from.
                EventBus.getDefault().post(new SecondLockHolder(activity.lock));

                activity.refreshSwitches();
            }
        }
    }

    @Override
    public void onFailure(ApiError apiError) {

        if (apiError != null) {

            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    @Override
    public void onStart() {
    }
}
