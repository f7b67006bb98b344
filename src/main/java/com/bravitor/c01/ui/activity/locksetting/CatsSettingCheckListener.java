/*
 * Saves capture settings when the switch moves to a state different from the activity's
 * eventIsSnap flag.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.widget.CompoundButton;

class CatsSettingCheckListener implements CompoundButton.OnCheckedChangeListener {

  final CatsSettingActivity activity;

  CatsSettingCheckListener(CatsSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // An unchanged state, such as setChecked with the stored value, skips the save.
    if (activity.eventIsSnap != isChecked) {
      activity.saveCaptureSettings();
    }
  }
}
