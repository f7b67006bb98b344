/*
 * Handles the server reply to removing a permission from the swipe adapter. onStart closes both
 * the progress dialog and the loading dialog, then calls completeRefresh. A non-null ApiError is
 * shown as a toast, and on the success path the permission list is reloaded afterwards.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class RemovePermissionCallback extends ResultCallback<ApiError> {

    final AssignPermisionActivitySwipeAdapter adapter;

    RemovePermissionCallback(AssignPermisionActivitySwipeAdapter adapter, BaseActivity activity) {
        super(activity);
        this.adapter = adapter;
    }

    @Override
    public void onStart() {
        adapter.dismissProgressDialog();
        adapter.dismissLoadingDialog();
        adapter.completeRefresh();
    }

    @Override
    public void onFailure(ApiError error) {
        if(error != null) {
            adapter.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
    
    /**
     * A null reply body means there is no error to report, so the list is not reloaded.
     */
    public void onRemoveFailed(ApiError error) {
        if(null != error) {
            adapter.showToast(ErrorMessages.getMessage(error.getCode()));
            // refresh list of permissions
            adapter.reloadPermissions();
        }
    }
    
    @Override
    public void onSuccess(ApiError result) {
        onRemoveFailed(result);
    }
    
}
