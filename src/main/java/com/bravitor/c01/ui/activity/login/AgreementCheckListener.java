/*
 * Ties the register button to the agreement checkbox, so registration can only be tapped while the
 * agreement is accepted.
 */
package com.bravitor.c01.ui.activity.login;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import com.bravitor.c01.R;

class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterActivity activity;

    AgreementCheckListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Enabled state and background always change together: checked gives an enabled yellow
        // button, unchecked a disabled gray one, so the look matches whether taps are accepted.
        if (checked) {
            activity.registerButton.setEnabled(true);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.button_yellow);
            activity.registerButton.setBackground(drawable);
        } else {
            activity.registerButton.setEnabled(false);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.button_gray);
            activity.registerButton.setBackground(drawable);
        }
    }
}
