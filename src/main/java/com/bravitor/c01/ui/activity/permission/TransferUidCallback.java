/*
 * Resolves the uid needed for a permission transfer and passes it to
 * TransferPermissionActivity.transferPermission when it is non-empty. An empty uid closes the
 * progress dialog and logs an error. A failure always closes the progress dialog, then shows the
 * duplicate-user prompt for code 20009 or the mapped error text for other codes.
 */
package com.bravitor.c01.ui.activity.permission;

import android.text.TextUtils;

import com.bravitor.c01.httpresult.GetUidResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

class TransferUidCallback extends ResultCallback<GetUidResult>{

    final TransferPermissionActivity transferActivity;

    TransferUidCallback(TransferPermissionActivity activity, BaseActivity context) {
        super(context);
        transferActivity = activity;
    }

    @Override
    public void onSuccess(GetUidResult result) {
        // A null result does nothing, and the progress dialog stays open. A result without data
        // counts as an empty uid.
        if (result != null) {
            String uid = result.getData() == null ? null : result.getData().getUid();
            if (TextUtils.isEmpty(uid)) {
                transferActivity.dismissProgressDialog();
                Logger2.error("When the permission is handed over, the uid is successful but uid = null");
            }else {
                // The progress dialog is not closed here, so transferPermission receives the uid
                // while it is still open.
                transferActivity.transferPermission(uid);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        // Closed first, so a failure never leaves the dialog open; a null error ends here with no
        // message.
        transferActivity.dismissProgressDialog();
        if (error != null) {
            // Code 20009 is the only code with its own handling; any other code goes through
            // ErrorMessages to a toast.
            if (error.getCode() == 20009) {
                transferActivity.showDuplicateUser();
            }else {
                transferActivity.showToast(ErrorMessages.getMessage(error.getCode()));
            }
        }
    }
}
