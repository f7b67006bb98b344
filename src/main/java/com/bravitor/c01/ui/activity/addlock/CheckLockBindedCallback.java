/*
 * Handles the server's answer to a bind check for the lock being added, and the outcome depends on
 * lock.getDevice_type(). Device type 1 is shown as bound and a LockBindEvent is posted. Any other
 * type copies dev_code and model_image into the in-memory lock and sends message 0 to the
 * activity's handler.
 */
package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.c01.event.LockBindEvent;
import com.bravitor.c01.httpresult.CheckLockBindedResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 检查锁绑定回调
 **/
class CheckLockBindedCallback extends ResultCallback<CheckLockBindedResult> {

    private AddLockActivity activity;

    CheckLockBindedCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    /**
     * Empty, so starting the request changes nothing on screen.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(CheckLockBindedResult checkLockBindedResult) {
        // A null result does nothing. For device types other than 1, a null data block also stops
        // before any handler message is sent.
        if (checkLockBindedResult != null) {
            if (activity.lock.getDevice_type() == 1) {
                activity.showBindResult(true);
                EventBus.getDefault().post(new LockBindEvent());
            } else {
                CheckLockBindedResult.CheckResult checkResult = checkLockBindedResult.getData();
                if (checkResult == null)
                    return;
                activity.lock.setDev_code(checkResult.getDev_code());
                activity.lock.setModel_image(checkResult.getModel_image());
                //  发送消息更新UI
                activity.handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Only shows a toast: no dialog is dismissed and deleteUserInfo is not called.
     */
    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
