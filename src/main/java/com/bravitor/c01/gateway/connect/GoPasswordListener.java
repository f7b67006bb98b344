/*
 * Dialog button handler that opens the password manager for the owner's lock, then finishes the
 * hosting activity if the fragment still has one.
 */
package com.bravitor.c01.gateway.connect;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bravitor.app.ui.activity.password.PasswordManagerActivity;

class GoPasswordListener implements DialogInterface.OnClickListener {
  final NbRegisterFragment owner;

  GoPasswordListener(NbRegisterFragment owner) {
    this.owner = owner;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("EXTRA_LOCK", owner.lock);
    owner.openActivity(PasswordManagerActivity.class, bundle);

    Activity owningActivity = owner.getActivity();
    if (owningActivity != null) {
      owningActivity.finish();
    }
  }
}
