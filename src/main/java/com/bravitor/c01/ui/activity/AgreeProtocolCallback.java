/*
 * Handles the reply to MainActivity's agreement report for one protocol pid. On success it sends
 * handler message 11 when the pid is the secondary agreement's and 12 when it is the primary's. On
 * failure it shows the text ErrorMessages gives for the code.
 */
package com.bravitor.c01.ui.activity;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

/**
 * Extends the raw ResultCallback, so ModelRequestTask finds no type argument and parses a success
 * reply as ApiError, which is what lets the cast in onSuccess hold.
 */
class AgreeProtocolCallback extends ResultCallback {
    final MainActivity mainActivity;
    final String protocolPid;

    AgreeProtocolCallback(MainActivity mainActivity, BaseActivity activity, String
            protocolPid) {
        super(activity);
        this.mainActivity = mainActivity;
        this.protocolPid = protocolPid;
    }

    @Override
    public void onStart() {
        Logger2.logInfoWithTag("/app/protocol/agreement", "完成");
    }

    @Override
    public void onSuccess(Object o) {
        onAgreementReported((ApiError) o);
    }

    public void onAgreementReported(ApiError error) {
        Logger2.logInfoWithTag("/app/protocol/agreement", "成功");
        if (error != null) {
            //阅读二级协议信息成功
            if (protocolPid.equals(mainActivity.secondaryAgreement.getPid())) {
                mainActivity.handler.sendEmptyMessage(11);
            }
            //阅读一级协议信息成功
            if (protocolPid.equals(mainActivity.primaryAgreement.getPid())) {
                mainActivity.handler.sendEmptyMessage(12);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            mainActivity.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
