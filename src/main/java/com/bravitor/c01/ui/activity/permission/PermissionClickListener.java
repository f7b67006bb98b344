package com.bravitor.c01.ui.activity.permission;

import android.view.View;

import com.bravitor.c01.greendao.Permission;

/**
 * Positive button of the delete confirmation; it starts deleting the permission it was built with.
 */
class PermissionClickListener implements View.OnClickListener {

    final AssignPermisionActivitySwipeAdapter adapter;
    final Permission permission;

    PermissionClickListener(AssignPermisionActivitySwipeAdapter adapter, Permission permission) {
        this.adapter = adapter;
        this.permission = permission;
    }

    @Override
    public void onClick(View v) {
        AssignPermisionActivitySwipeAdapter.requestRoleUpdate(adapter, permission);
    }
}
