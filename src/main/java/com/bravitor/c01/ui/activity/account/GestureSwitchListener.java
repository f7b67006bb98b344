/*
 * Handles the gesture-lock switch in AccountInfoActivity. With no stored gesture password it opens
 * SetGestureLockActivity and resets the switch. Otherwise, turning the switch on enables the lock,
 * and turning it off clears the password and the enabled and verified flags.
 */
package com.bravitor.c01.ui.activity.account;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.bravitor.c01.prefs.UserSession;

class GestureSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final AccountInfoActivity activity;

    GestureSwitchListener(AccountInfoActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (TextUtils.isEmpty(UserSession.getGesturePassword())) {
            activity.openActivity(SetGestureLockActivity.class);
            activity.gestureSwitch.setChecked(false);
            return;
        }

        if (isChecked) {
            activity.gestureSwitch.setChecked(true);
            UserSession.setGestureEnabled(true);
        } else {
            activity.gestureSwitch.setChecked(false);
            // With the password cleared, the next switch-on goes through setup again.
            UserSession.setGesturePassword("");
            UserSession.setGestureEnabled(false);
            UserSession.setGestureVerified(false);
        }
    }
}
