/*
 * Bridges the activity's 60-second timer to its BLE callback: each tick logs whole seconds left,
 * and expiry calls deviceCallback.onTimeout when one is set.
 */
package com.bravitor.c01.ui.activity.logpost;

import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.util.Logger2;

class LogCountdownListener implements TimeoutTimer.TimeoutListener {
   final LogActivity activity;

   LogCountdownListener(LogActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onTick2(long time) {
      Logger2.warn("录制人脸倒计时:" + (time / 1000));
   }

   @Override
   public void onTimeout() {
      if (activity.deviceCallback != null) {
         activity.deviceCallback.onTimeout();
      }
   }
}
