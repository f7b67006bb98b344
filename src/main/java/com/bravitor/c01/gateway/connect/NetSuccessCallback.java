package com.bravitor.c01.gateway.connect;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

/**
 * Network callback for registration. Success only posts message 92 to handler, while failure
 * shows the server's message and reports a failed result.
 */
class NetSuccessCallback extends ResultCallback {

  final NbRegisterFragment owner;

  NetSuccessCallback(NbRegisterFragment owner, BaseFragment fragment) {
    super(fragment);
    this.owner = owner;
  }

  @Override public void onStart() {

  }

  @Override public void onSuccess(Object result) {
    // Assumes the result is an ApiError.
    onSuccessResult((ApiError) result);
  }

  @Override public void onFailure(ApiError error) {

    if (error != null) {
      owner.showToastById(ErrorMessages.getMessage(error.getCode()));
    }

    if (owner.isAdded()) {
      // The failure result is shown with empty text, and only while the fragment is attached.
      owner.updateResult(false, "");
    }
  }

  public void onSuccessResult(ApiError data) {
    owner.handler.sendEmptyMessage(92);
  }
}
