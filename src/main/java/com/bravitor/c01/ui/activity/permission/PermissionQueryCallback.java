/*
 * Re-checks one permission against the server list before it is removed from the swipe adapter. On
 * a uid match the permission is stored in adapter.selectedPermission for the steps that follow.
 * Status 0 then deletes the user on the server behind a progress dialog. Any other status needs
 * Bluetooth and location turned on, then sends handler message 72 if the device is connected, or 0
 * if not.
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

class PermissionQueryCallback extends ResultCallback<GetPermissionResult> {
    final AssignPermisionActivitySwipeAdapter adapter;
    final Permission permission;

    PermissionQueryCallback(AssignPermisionActivitySwipeAdapter adapter, BaseActivity activity, Permission permission) {
        super(activity);
        this.adapter = adapter;
        this.permission = permission;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(ApiError error) {
        if(error != null) {
            adapter.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
    
    @Override
    public void onSuccess(GetPermissionResult result) {
        if(null == result) {
            adapter.showNoNetwork();
            return;
        }

        // A null result and a list with no matching uid both end in showNoNetwork; the first match
        // returns.
        ArrayList<Permission> permissions = result.getData();
        for(int i = 0; i < permissions.size(); i++) {
            if(permissions.get(i).getUid().equals(permission.getUid())) {
                // This is set before the status branch, so it changes even when a Bluetooth or
                // location check then stops with a toast.
                adapter.selectedPermission = permission;
                int status = permissions.get(i).getStatus();

                if(status == 0) {
                    adapter.showDefaultProgress();
                    adapter.deleteUser();
                } else {
                    // Check whether Bluetooth is enabled.
                    if(!BleUtils.isBluetoothEnabled()) {
                        adapter.showToastById(R.string.tip_open_bluetooth);
                        return;
                    }

                    // check location service is enabled
                    if(!LocationUtil.isLocationReady()) {
                        adapter.showToastById(R.string.tip_open_gps);
                        return;
                    }

                    if(adapter.device.isConnected()) {
                        adapter.handler.sendEmptyMessage(72);
                    } else {
                        adapter.handler.sendEmptyMessage(0);
                    }
                }

                return;
            }
        }

        // the permission is not in the returned list
        adapter.showNoNetwork();
    }
}
