/*
 * Forwards any click on the view it is registered with to the owning activity's password sync.
 */
package com.bravitor.app.ui.activity.password;

import android.view.View;

class ContentClickListener implements View.OnClickListener {

  final TimesPasswordContentActivity activity;

  ContentClickListener(TimesPasswordContentActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    activity.syncPassword();
  }
}
