package com.bravitor.app.ui.activity.password;

import android.os.Bundle;
import android.view.View;

class AddPasswordClickListener implements View.OnClickListener {
    final PasswordManagerActivity activity;

    AddPasswordClickListener(PasswordManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Closes the open rows before the add screen opens. The lock goes along under
        // EXTRA_LOCK.
        if (activity.adapter != null) {
            activity.adapter.closeAllExcept(null);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", activity.lock);
        activity.openActivity(AddPasswordActivity.class, bundle);
    }
}
