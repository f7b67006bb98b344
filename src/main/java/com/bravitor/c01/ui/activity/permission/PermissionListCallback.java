/*
 * Result handler for the permission list request. On success the returned permissions are grouped
 * by the owner and handed to its list adapter. On failure the message for the code is shown, and
 * onStart ends the owner's refresh.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.httpresult.GetPermissionResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Loads the lock's permissions and shows them grouped in the list adapter.
 */
class PermissionListCallback extends ResultCallback<GetPermissionResult> {
    /**
     * The owner; its own adapter field holds the list adapter that receives the items.
     */
    final AssignPermisionActivitySwipeAdapter adapter;

    PermissionListCallback(AssignPermisionActivitySwipeAdapter adapter, BaseActivity baseActivity) {
        super(baseActivity);
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(GetPermissionResult data) {
        if (null != data) {
            // A null list is passed to groupPermissions unchanged.
            ArrayList<Permission> list = data.getData();

            // Results are dropped when adapter is null.
            if (null != this.adapter.adapter) {
                ArrayList<Permission> lockPermissions = this.adapter.groupPermissions(list);
                this.adapter.adapter.setItems(lockPermissions);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (null != error) {
            this.adapter.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {
        this.adapter.completeRefresh();
    }
}
