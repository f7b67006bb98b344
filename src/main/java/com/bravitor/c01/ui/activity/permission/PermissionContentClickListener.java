package com.bravitor.c01.ui.activity.permission;

import android.view.View;

import com.bravitor.c01.greendao.Permission;

/**
 * Positive button of the delete confirmation; it starts deleting the permission it was created
 * with.
 */
class PermissionContentClickListener implements View.OnClickListener {

    final PermissionContentActivity activity;
    final Permission permission;

    PermissionContentClickListener(PermissionContentActivity activity, Permission permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onClick(View v) {
        activity.confirmUnbind(permission);
    }
}
