/*
 * A network result callback tied to the password activity whose success and finish hooks are both
 * empty, so a completed request triggers nothing here.
 */
package com.bravitor.app.ui.activity.password;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class NoOpCallback extends ResultCallback<ApiError> {

  final TimesPasswordContentActivity activity;

  NoOpCallback(TimesPasswordContentActivity activity,
                BaseActivity baseActivity) {
    super(baseActivity);
    this.activity = activity;
  }

  @Override public void onSuccess(ApiError response) {
  }

  @Override public void onFinish() {
  }
}
