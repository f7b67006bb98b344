/*
 * Callback for the gateway OTA push request that only surfaces errors: it closes the loading
 * dialog in onStart and shows a toast for any non-null ApiError.
 */
package com.bravitor.c01.firmware.upgrade;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class UpgradeRequestCallback extends ResultCallback {
  final GatewayFirmwareFragment fragment;

  UpgradeRequestCallback(GatewayFirmwareFragment fragment, BaseFragment base) {
    super(base);
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(Object data) {
    // The success payload is expected to be an ApiError or null, and null shows nothing.
    ApiError e = (ApiError) data;
    handleError(e);
  }

  public void handleError(ApiError ae) {
    if (ae != null) {
      fragment.showToastById(ErrorMessages.getMessage(ae.getCode()));
    }
  }

  @Override
  public void onFailure(ApiError ae) {
    if (ae != null) {
      fragment.showToastById(ErrorMessages.getMessage(ae.getCode()));
    }
  }

  @Override
  public void onStart() {
    fragment.dismissLoadingDialog();
  }
}
