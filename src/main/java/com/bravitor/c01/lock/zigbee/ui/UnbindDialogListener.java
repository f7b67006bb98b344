/*
 * Positive-button handler for the default-password dialog. It opens PasswordManagerActivity with
 * the fragment's lock under EXTRA_LOCK, then finishes the hosting activity.
 */
package com.bravitor.c01.lock.zigbee.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bravitor.app.ui.activity.password.PasswordManagerActivity;

class UnbindDialogListener implements DialogInterface.OnClickListener {
    final ZigbeeBindFragment fragment;

    UnbindDialogListener(ZigbeeBindFragment zigbeeBindFragment) {
        fragment = zigbeeBindFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LOCK", fragment.lock);
        fragment.openActivity(PasswordManagerActivity.class, args);
        // getActivity can be null once the fragment is detached, so finish is called only when an
        // activity is present.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
