/*
 * Timer listener for the bind request on the cat list screen. Each tick logs the remaining
 * seconds, and the timeout posts CatsListTimeoutTask to the activity's UI thread.
 */
package com.bravitor.c01.ui.activity.locksetting;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

/**
 * Countdown callback after requesting the bind
 */
class CatsListCountdownCallback implements TimeoutTimer.TimeoutListener {

  final CatsListActivity activity;

  CatsListCountdownCallback(CatsListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTick2(long millisUntilFinished) {
    // Integer division drops the fraction, so 4999 ms logs as 4.
    Logger2.info("Card countdown:" + millisUntilFinished / 1000);
  }

  @Override
  public void onTimeout() {
    activity.runOnUiThread(new CatsListTimeoutTask(this));
  }
}
