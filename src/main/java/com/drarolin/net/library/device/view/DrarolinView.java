package com.drarolin.net.library.device.view;

/**
 * The screen side of a request: the controller shows and hides its progress and reports the
 * outcome. onRequestError gets the error (the server's errcode, or the transport failure) and the
 * name of the request that failed, e.g. "AppRemoveAidReq".
 */
public interface DrarolinView {
    void showLoading();

    void hideLoading();

    void onRequestSuccess();

    void onRequestError(String error, String requestName);
}
