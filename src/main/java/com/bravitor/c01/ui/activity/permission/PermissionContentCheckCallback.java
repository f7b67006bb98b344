/*
 * Re-reads the permission list from the server before a permission on the content screen is
 * removed, and picks the route from the server's status. The entry whose uid matches the
 * permission held by this callback decides. Status 0 calls refreshPermissions behind a progress
 * dialog. Any other status first needs Bluetooth and location turned on, then sends message 72 to
 * the activity's handler if the device is connected, or message 0 otherwise.
 */
package com.bravitor.c01.ui.activity.permission;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.greendao.Permission;
import com.bravitor.c01.httpresult.GetPermissionResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LocationUtil;

import java.util.ArrayList;

class PermissionContentCheckCallback extends ResultCallback<GetPermissionResult> {
    final PermissionContentActivity activity;
    final Permission permission;

    PermissionContentCheckCallback(PermissionContentActivity activity, BaseActivity baseActivity, Permission permission) {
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
        if(null == result) {
            activity.showNoNetwork();
            return;
        }

        ArrayList<Permission> permissions = result.getData();
        // Only the first matching uid is used, because the return after handling stops the scan. A
        // null result and a list with no match both end in showNoNetwork.
        for(int i = 0; i < permissions.size(); i++) {
            if(permissions.get(i).getUid().equals(permission.getUid())) {
                int status = permissions.get(i).getStatus();

                // Status 0 needs no lock command; the permission is deleted on the server behind a progress
                // dialog.
                if(status == 0) {
                    activity.showDefaultProgress();
                    activity.refreshPermissions();
                } else {
                    // Check whether Bluetooth is enabled.
                    if(!BleUtils.isBluetoothEnabled()) {
                        activity.showToastById(R.string.tip_open_bluetooth);
                        return;
                    }

                    // check location service is enabled
                    if(!LocationUtil.isLocationReady()) {
                        activity.showToastById(R.string.tip_open_gps);
                        return;
                    }

                    if(activity.device.isConnected()) {
                        activity.handler.sendEmptyMessage(72);
                    } else {
                        activity.handler.sendEmptyMessage(0);
                    }
                }

                return;
            }
        }

        // the permission is not in the returned list
        activity.showNoNetwork();
    }
}
