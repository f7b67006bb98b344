/*
 * Base callback for the HttpClient tasks, bound to either an activity or a fragment, with the
 * other left null. onSuccess forwards to onResult by default, onError posts a CloseEvent to the
 * default EventBus, and onFinish, which the tasks call on timeouts, asks the bound screen to show
 * its load-failed state.
 */
package com.bravitor.c01.net;

import com.bravitor.c01.event.CloseEvent;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * RequestTask reads T from the immediate generic superclass, so subclasses must declare the type
 * argument directly.
 */
public abstract class ResultCallback<T> {
    private BaseActivity activity;
    private BaseFragment fragment;

    public ResultCallback(BaseActivity activity) {
        this.activity = activity;
        fragment = null;
    }

    public ResultCallback(BaseFragment fragment) {
        this.fragment = fragment;
        activity = null;
    }

    public void onStart() {

    }

    public void onSuccess(T t) {
        onResult(t);
    }

    public void onResult(T t) {

    }

    public void onError(String errorMessage) {
        EventBus.getDefault().post(new CloseEvent());
    }

    public void onFailure(ApiError error) {

    }

    public void onStream(InputStream stream) {

    }

    public void onFinish() {
        if (activity != null) {
            activity.showLoadFailed();
        }

        if (fragment != null) {
            fragment.showLoadFailed();
        }
    }
}
