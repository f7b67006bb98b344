/*
 * Completes a fingerprint save. On success, the activity's fingerprint, already edited by
 * RemarkSaveClickListener, is written to the local database, a FingerprintChangedEvent is posted
 * on the default EventBus and the screen closes. On failure, an error toast is shown and the
 * screen stays open.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import com.bravitor.c01.event.FingerprintChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class SaveFingerprintCallback extends ResultCallback<ApiError> {

    private final FingerprintContentActivity activity;

    SaveFingerprintCallback(FingerprintContentActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiError result) {
        DBHelper.getInstance().updateFingerprint(activity.fingerprint);
        EventBus.getDefault().post(new FingerprintChangedEvent());
        activity.finish();
    }

    @Override
    public void onStart() {
        // The progress dialog is dismissed in onStart, not after the result arrives.
        activity.dismissProgressDialog();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
