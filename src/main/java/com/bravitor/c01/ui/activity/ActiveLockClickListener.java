/*
 * Click handler that opens ActiveLockActivity for one lock. Each click builds a new Bundle holding
 * the Lock under "EXTRA_LOCK" and passes it to MainActivity.openActivity. Lock must be
 * Serializable for putSerializable to accept it.
 */
package com.bravitor.c01.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.activity.permission.ActiveLockActivity;

class ActiveLockClickListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final Lock lock;

    ActiveLockClickListener(MainActivity mainActivity, Lock lock) {
        this.mainActivity = mainActivity;
        this.lock = lock;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        mainActivity.openActivity(ActiveLockActivity.class, bundle);
    }
}
