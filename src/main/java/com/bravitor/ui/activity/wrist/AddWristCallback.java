/*
 * Handles the server reply to an add-bracelet request for AddWristActivity. On success it shows
 * any error code in the reply as a toast, stores the activity's bracelet locally, posts it on
 * EventBus in a WristHolder and shows a positive result. On failure it shows a negative result,
 * then the toast.
 */
package com.bravitor.ui.activity.wrist;

import android.os.Bundle;

import com.bravitor.c01.event.WristHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class AddWristCallback extends ResultCallback<ApiError> {

    final AddWristActivity activity;

    AddWristCallback(AddWristActivity outer, BaseActivity baseActivity) {
        super(baseActivity);
        activity = outer;
    }

    @Override
    public void onSuccess(ApiError apiError) {
        if (null != apiError) {
            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
        // The local insert and the WristHolder post run even after an error toast above, so
        // subscribers such as the setting and sport-data screens still refresh their in-use
        // status.
        DBHelper.getInstance().insertWrist(activity.wrist);
        Bundle b = new Bundle();
        b.putSerializable("EXTRA_WRIST", activity.lock);
        EventBus.getDefault().post(new WristHolder(activity.wrist));
        activity.showResult(true);
    }

    @Override
    public void onFailure(ApiError apiError) {
        activity.showResult(false);
        if (null != apiError) {
            activity.showToast(ErrorMessages.getMessage(apiError.getCode()));
        }
    }

    @Override
    public void onStart() {
        activity.dismissProgressDialog();
    }
}
