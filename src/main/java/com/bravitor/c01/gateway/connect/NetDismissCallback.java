/*
 * Network callback that shows the owner's progress on start. A successful result is cast to
 * ApiError and passed to onSuccessResult, which does nothing here.
 */
package com.bravitor.c01.gateway.connect;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseFragment;

class NetDismissCallback extends ResultCallback {

  final NbRegisterFragment owner;

  NetDismissCallback(NbRegisterFragment owner, BaseFragment fragment) {
    super(fragment);
    this.owner = owner;
  }

  @Override public void onStart() {
    owner.showProgress();
  }

  @Override public void onSuccess(Object result) {
    onSuccessResult((ApiError) result);
  }

  @Override public void onFailure(ApiError error) {

  }

  public void onSuccessResult(ApiError data) {

  }
}
