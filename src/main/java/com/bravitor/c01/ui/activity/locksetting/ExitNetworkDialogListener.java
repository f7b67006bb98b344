package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

class ExitNetworkDialogListener implements View.OnClickListener {

  final LockSettingActivity activity;

  ExitNetworkDialogListener(LockSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Any click sends the clear network command directly.
    activity.sendClearNetworkCommand();
  }
}
