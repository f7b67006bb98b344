/*
 * Receives results of a drarolin subscribe request. On success it sets MainActivity's catLoggedIn
 * flag. It then shows the cat view when autoOpen is true, or otherwise initialises the drarolin
 * service. A request error shows a failure toast and logs both error strings. Progress hooks are
 * left empty.
 */
package com.bravitor.c01.ui.activity;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.view.AppSubscribeReqView;
import com.bravitor.c01.R;
import com.bravitor.c01.util.Logger2;

class SubscribeCallback implements AppSubscribeReqView {
    final MainActivity mainActivity;
    final Boolean autoOpen;

    SubscribeCallback(MainActivity mainActivity, Boolean autoOpen) {
        this.mainActivity = mainActivity;
        this.autoOpen = autoOpen;
    }

    @Override
    public void onRequestSuccess() {
    }

    @Override
    public void onSubscribeSuccess(BaseAppEntity baseAppEntity) {
        Logger2.logInfo("catLogin 结束");
        // The flag is set before either branch, so it is true even if showCatView or
        // initDrarolinService fails.
        mainActivity.catLoggedIn = true;
        if (autoOpen) {
            mainActivity.showCatView();
        } else {
            mainActivity.drarolinService.initDrarolinService();
        }
    }

    @Override
    public void onRequestError(String errorCode, String errorMessage) {
        mainActivity.showToastById(R.string.req_fail);
        Logger2.logInfo("s " + errorCode + "s1" + errorMessage);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }
}
