/*
 * Applies a relate event on CatsListActivity. A matching success records the device serial on the
 * current lock, saves it, posts SecondLockHolder and opens CatsSettingActivity; anything else
 * shows the event's error. Both paths then stop the timer and the progress dialog.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;

import com.drarolin.view.library.event.RelateOrUnLockEvent;
import com.bravitor.c01.R;
import com.bravitor.c01.event.SecondLockHolder;
import com.bravitor.c01.greendao.DBHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the result of relating the cat device to the lock
 */
class RelateResultRunnable implements Runnable {

  final CatsListActivity activity;

  final RelateOrUnLockEvent event;

  RelateResultRunnable(CatsListActivity catsListActivity, RelateOrUnLockEvent event) {
    this.activity = catsListActivity;
    this.event = event;
  }

  @Override
  public void run() {
    int status = event.getStatus();
    String lockSn = event.getLock_sn();
    String catSn = event.getDevice_sn();

    // Success needs status 1 and both serials matching this screen's request, so an event for
    // another lock or device takes the failure path.
    if (status == 1 && lockSn != null && lockSn.equals(activity.currentLock.getSn()) && catSn != null && catSn.equals(activity.lockSn)) {
      // 保存cat_sn到本地
      activity.currentLock.setCat_sn(activity.lockSn);
      DBHelper.getInstance().updateLock(activity.currentLock);
      // 通过事件通知锁信息已更新
      EventBus.getDefault().post(new SecondLockHolder(activity.currentLock));

      Bundle bundle = new Bundle();
      bundle.putSerializable("EXTRA_LOCK", activity.currentLock);
      activity.openActivity(CatsSettingActivity.class, bundle);

      // Closes the list screen after the next screen is requested.
      activity.finish();


    } else {
      // 绑定失败
      String errMsg = event.getErrMsg();

      // A null or empty message falls back to the binding-timeout text.
      if (errMsg != null && !errMsg.isEmpty()) {
        activity.showToast(errMsg);

      } else {
        activity.showToastById(R.string.tip_binding_timeout);
      }
    }
    // Runs on both branches, including after finish().
    activity.cancelTimer();

    activity.dismissProgressDialog();
  }
}
