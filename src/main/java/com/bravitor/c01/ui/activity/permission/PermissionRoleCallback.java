/*
 * Handles the reloaded permission list in the adapter's freeze and unfreeze flow. Each entry whose
 * uid equals the stored permission's uid is acted on by its status, through the adapter's static
 * requestFreeze or requestUnfreeze helpers or its unfreezeUser method. A null reply shows the
 * no-network message, and a failure shows the mapped error. onStart is overridden with an empty
 * body.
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

/**
 * Reloads permissions to find the current status of one uid. Depending on that status (0 not
 * activated, 1 active, 2 frozen, 3 expired) it freezes over the lock, unfreezes over the lock, or
 * unfreezes on the server.
 */
class PermissionRoleCallback extends ResultCallback<GetPermissionResult> {
    final AssignPermisionActivitySwipeAdapter adapter;
    final Permission permission;

    PermissionRoleCallback(AssignPermisionActivitySwipeAdapter adapter, BaseActivity baseActivity, Permission permission) {
        super(baseActivity);
        this.adapter = adapter;
        this.permission = permission;
    }

    @Override
    public void onSuccess(GetPermissionResult data) {
        if (null != data) {
            // When the reply is non-null, its list is assumed to be non-null as well.
            ArrayList<Permission> list = data.getData();

            // The loop does not stop at the first match, so duplicate uids each trigger an action,
            // except that status 0 returns at once with a toast.
            for (int i = 0; i < list.size(); i++) {
                // equals is called on the list entry's uid, so each entry needs a non-null uid.
                if (list.get(i).getUid().equals(this.permission.getUid())) {
                    int status = list.get(i).getStatus();

                    if (0 == status) {
                        adapter.showToastById(R.string.send_place);
                        return;
                    }

                    // Status values outside 0 to 3 match no branch, and nothing happens for them.
                    if (1 == status) {
                        // Freeze uid
                        AssignPermisionActivitySwipeAdapter.requestFreeze(adapter, permission);
                    } else if (2 == status) {
                        AssignPermisionActivitySwipeAdapter.requestUnfreeze(adapter, permission);
                    } else if (3 == status) {
                        // uid unfrozen
                        adapter.unfreezeUser();
                    }
                }
            }
        } else {
            adapter.showNoNetwork();
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (null != error) {
            adapter.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }

    @Override
    public void onStart() {

    }
}
