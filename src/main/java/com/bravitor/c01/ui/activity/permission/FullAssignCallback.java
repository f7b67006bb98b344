/*
 * Handles the server's reply that assigns a uid to a new permission. A reply with data stores the
 * uid on the owner's permission and continues with updateLockPermission. An empty reply only
 * dismisses the progress dialog. A failure dismisses the dialog and shows either the owner's info
 * dialog or a mapped error message.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.httpresult.GetUidResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class FullAssignCallback extends ResultCallback<GetUidResult> {
    final AddPermissionActivity owner;

    FullAssignCallback(AddPermissionActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        owner = activity;
    }

    @Override
    public void onSuccess(GetUidResult data) {
        if (null != data && null != data.getData()) {
            String uid = data.getData().getUid();

            owner.permission.setUid(uid);

            // The progress dialog stays open here, because the flow continues into
            // updateLockPermission.
            owner.updateLockPermission();
        } else {
            owner.dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(ApiError error) {
        owner.dismissProgressDialog();
        if (null != error) {
            int code = error.getCode();
            // Code 20009 opens the owner's info dialog instead of a mapped message. A null error
            // only dismisses the progress dialog.
            if (code == 20009) {
                owner.showInfoDialog();
            } else {
                owner.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
            }
        }
    }
}
