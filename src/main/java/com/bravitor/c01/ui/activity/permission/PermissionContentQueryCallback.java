/*
 * Looks up the current server status of one permission and triggers the content screen's matching
 * action. onSuccess scans the returned list for the entry whose uid matches the held permission
 * and calls an activity method chosen by that status. Failures show the ApiError message as a
 * toast.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.httpresult.GetPermissionResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

class PermissionContentQueryCallback extends ResultCallback<GetPermissionResult> {
    final PermissionContentActivity activity;
    final Permission permission;

    PermissionContentQueryCallback(PermissionContentActivity activity, BaseActivity baseActivity, Permission permission) {
        super(baseActivity);
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(ApiError error) {
        if(error != null) {
            activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
    
    @Override
    public void onSuccess(GetPermissionResult result) {
        // A null result shows the no-network notice. A list without a matching uid ends silently,
        // with no message or action.
        if(null == result) {
            activity.showNoNetwork();
            return;
        }

        ArrayList<Permission> permissions = result.getData();
        for(int i = 0; i < permissions.size(); i++) {
            // Status 1 (active) freezes and 2 (frozen) unfreezes over the lock, 3 unfreezes on the
            // server and 0 says the permission is kept locally; other values do nothing.
            if(permissions.get(i).getUid().equals(permission.getUid())) {
                // The status comes from the server's copy of the entry, but the activity methods
                // receive the permission this callback was built with.
                int status = permissions.get(i).getStatus();

                if(status == 1) {
                    activity.handleOpenPermission(permission);
                } else if(status == 2) {
                    activity.handleStatusChange(permission);
                } else if(status == 3) {
                    activity.completeRefresh();
                } else if (status == 0) {
                    activity.showToastById(R.string.alert_save_permission_locally);
                }

                return;
            }
        }
    }
}
