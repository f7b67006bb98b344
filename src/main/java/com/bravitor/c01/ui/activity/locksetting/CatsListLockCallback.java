/*
 * Handles the lock list response for CatsListActivity. A non-empty list shows the list view and
 * unbind button, hides the loading view and feeds the adapter; a failure shows the error text
 * mapped from its code.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.view.View;

import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.GetLockResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Callback of the lock list request
 */
class CatsListLockCallback extends ResultCallback<GetLockResult> {

  final CatsListActivity activity;

  /**
   * Last received list: null until a successful response, and replaced on every non-null result,
   * even when the new list is null or empty.
   */
  ArrayList<Lock> lockList = null;

  CatsListLockCallback(CatsListActivity activity, BaseActivity baseActivity) {
    super(baseActivity);
    this.activity = activity;
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onSuccess(GetLockResult result) {
    if (result != null) {
      lockList = result.getData();

      // A null or empty list leaves every view as it was, so the loading view stays visible.
      if (lockList != null && lockList.size() > 0) {
        activity.listView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
        activity.unbindButton.setVisibility(View.VISIBLE);
        activity.adapter.setData(lockList);
      }
    }
  }

  @Override
  public void onFailure(ApiError err) {
    if (err != null) {
      activity.showToastById(ErrorMessages.getMessage(err.getCode()));
    }
  }

}
