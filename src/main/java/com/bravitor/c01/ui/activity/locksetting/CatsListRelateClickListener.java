/*
 * On click, asks the SDK to relate the selected list entry to the activity's current lock, with a
 * progress dialog and timer running meanwhile.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

import com.bravitor.c01.R;

import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;

/**
 * Relates the selected cat device to the current lock.
 */
class CatsListRelateClickListener implements View.OnClickListener {

  final CatsListActivity catsListActivity;

  CatsListRelateClickListener(CatsListActivity catsListActivity) {
    this.catsListActivity = catsListActivity;
  }

  @Override
  public void onClick(View v) {
    // Needs a current lock, a selected row and a non-empty list; if only the selection is missing,
    // a prompt is shown, and otherwise nothing happens.
    if (catsListActivity.currentLock != null && catsListActivity.selectedPosition >= 0 && catsListActivity.locks != null && catsListActivity.locks.size() > 0) {
      // lockSn takes the selected entry's serial; RelateResultRunnable compares it with the
      // event's device serial and stores it as the lock's cat_sn.
      catsListActivity.lockSn = catsListActivity.locks.get(catsListActivity.selectedPosition).getSn();
      catsListActivity.showProgressDialog();
      catsListActivity.startTimer();

      DrarolinInterfaceEntity.initSDK(catsListActivity.getApplicationContext()).RelateYDLock(catsListActivity.currentLock.getSn(), catsListActivity.lockSn);

    } else if (catsListActivity.selectedPosition < 0 && catsListActivity.locks != null && catsListActivity.locks.size() > 0) {
      catsListActivity.showToastById(R.string.choose_cat_lock_first);
    }
  }
}
