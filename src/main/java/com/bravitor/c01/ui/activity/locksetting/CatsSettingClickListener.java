/*
 * Any click on the attached view opens the activity's confirmation dialog; the view itself is
 * ignored.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

class CatsSettingClickListener implements View.OnClickListener {

  final CatsSettingActivity activity;

  CatsSettingClickListener(CatsSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showConfirmDialog();
  }
}
