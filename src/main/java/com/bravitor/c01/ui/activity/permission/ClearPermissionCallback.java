/*
 * Handles the server reply to a permission clear request for the swipe adapter, in the same shape
 * as the assign reply handler. onStart closes the loading dialog and calls completeRefresh. A
 * non-null ApiError is shown as a toast through ErrorMessages, and on the success path the
 * permission list is then reloaded.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ClearPermissionCallback extends ResultCallback<ApiError> {

    final AssignPermisionActivitySwipeAdapter adapter;

    ClearPermissionCallback(AssignPermisionActivitySwipeAdapter adapter, BaseActivity activity) {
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
     * Only a non-null result triggers the toast and the reload; a null body leaves the list as it
     * is.
     */
    public void onClearFailed(ApiError error) {
        if(null != error) {
            adapter.showToast(ErrorMessages.getMessage(error.getCode()));
            // refresh list of permissions
            adapter.reloadPermissions();
        }
    }
    
    @Override
    public void onSuccess(ApiError result) {
        onClearFailed(result);
    }
    
}
