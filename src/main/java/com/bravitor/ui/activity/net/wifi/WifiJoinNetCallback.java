/*
 * Handles the reply to WifiJoinNetActivity's join-network request. On success it stops the
 * connection monitor's timer, marks step three as done when the extra step view is visible, shows
 * a successful result and posts two EventBus events. On failure it shows the error as a toast and
 * a failed result. The loading dialog is closed both when the call starts and when it finishes.
 */
package com.bravitor.ui.activity.net.wifi;

import android.view.View;
import com.bravitor.c01.event.RefreshEvent;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class WifiJoinNetCallback extends ResultCallback {
    final WifiJoinNetActivity activity;

    WifiJoinNetCallback(WifiJoinNetActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.activity.dismissLoadingDialog();
    }

    /**
     * Cancelling the monitor timer first keeps it from reporting a timeout after the join has
     * already succeeded.
     */
    public void onJoinNetSuccess(ApiError result) {
        if (this.activity.connectionMonitor != null) {
            this.activity.connectionMonitor.cancelTimer();
        }

        // The third step is marked done only when the extra step view is shown.
        if (this.activity.extraStepView.getVisibility() == View.VISIBLE) {
            this.activity.step3Indicator.stopAnimation();
            this.activity.step3Indicator.setVisibility(View.GONE);
            this.activity.step3Label.setCompoundDrawables(null, null, this.activity.successIcon, null);
        }

        // The same second argument, 10, is passed on the failure path below.
        this.activity.showConnectResult(true, 10);
        // SecondLockHolder carrying the lock is posted before the general RefreshEvent.
        EventBus.getDefault().post(new SecondLockHolder(this.activity.lock));
        EventBus.getDefault().post(new RefreshEvent());
    }

    @Override
    public void onStart() {
        this.activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(Object result) {
        // The callback is a raw ResultCallback, so the result arrives as an Object; the cast
        // throws ClassCastException if it is not an ApiError.
        this.onJoinNetSuccess(((ApiError) result));
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error gives neither a toast nor a failed result.
        if (error != null) {
            this.activity.showToast(ErrorMessages.getMessage(error.getCode()));
            this.activity.showConnectResult(false, 10);
        }
    }
}
