/*
 * Handles the server reply to a permission assignment request for the swipe adapter. onStart
 * closes the adapter's loading dialog and calls completeRefresh. onFailure and onSuccess both turn
 * a non-null ApiError code into a toast through ErrorMessages, and the success path then also
 * reloads the permission list.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class AssignPermissionCallback extends ResultCallback<ApiError> {

    final AssignPermisionActivitySwipeAdapter adapter;

    AssignPermissionCallback(AssignPermisionActivitySwipeAdapter adapter, BaseActivity activity) {
        super(activity);
        this.adapter = adapter;
    }

    @Override
    public void onStart() {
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
     * Called from onSuccess with the reply body. A null error means there is nothing to report, so
     * there is no toast and no reload.
     */
    public void onAssignFailed(ApiError error) {
        if(null != error) {
            adapter.showToast(ErrorMessages.getMessage(error.getCode()));
            // refresh list of permissions
            adapter.reloadPermissions();
        }
    }
    
    @Override
    public void onSuccess(ApiError result) {
        onAssignFailed(result);
    }
    
}
