/*
 * Handles the server result of a password update. On success it stores the activity's current
 * password in the local database, posts a PasswordChangedEvent on the default EventBus and closes
 * the activity. On failure it shows a toast mapped from the error code.
 */
package com.bravitor.app.ui.activity.password;

import com.bravitor.c01.event.PasswordChangedEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

class PasswordUpdateCallback extends ResultCallback {

  final TimesPasswordContentActivity activity;

  PasswordUpdateCallback(TimesPasswordContentActivity activity,
      BaseActivity baseActivity) {
    super(baseActivity);
    this.activity = activity;
  }

  @Override public void onSuccess(Object t) {
    // The raw callback type hands over an Object, which is cast here to ApiError; any other type
    // would throw ClassCastException.
    onUpdateSuccess((ApiError) t);
  }

  public void onUpdateSuccess(ApiError response) {
    DBHelper.getInstance().updatePassword(activity.password);
    EventBus.getDefault().post(new PasswordChangedEvent());
    activity.finish();
  }

  @Override public void onFailure(ApiError error) {
    if (error != null) {
      activity.showToast(ErrorMessages.getMessage(error.getCode()));
    }
  }

  @Override public void onStart() {
    activity.dismissProgressDialog();
  }
}
