package com.bravitor.c01.ui.fragment.event;

import com.bravitor.c01.R;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

/**
 * Handles the result of the events upload: on success, clear the events on the lock, show a
 * toast and reload the list.
 */
class AlarmClearCallback extends ResultCallback {
    final EventFragment fragment;

    AlarmClearCallback(EventFragment fragment, BaseFragment baseFragment) {
        super(baseFragment);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        // The callback is raw, so the result is cast to ApiError.
        ApiError error = (ApiError) result;
        onDeleteSuccess(error);
    }

    public void onDeleteSuccess(ApiError error) {
        fragment.handler.sendEmptyMessage(EventFragment.MSG_NO_MORE_EVENT);
        fragment.showToastById(R.string.delete_success);
        fragment.scheduleRefresh();
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            fragment.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        // Runs once the upload is done and empties fragment.events, the records collected from the
        // lock for it.
        fragment.dismissLoadingDialog();
        if (fragment.events.size() > 0) {
            fragment.events.clear();
        }
    }
}
