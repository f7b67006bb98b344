/*
 * Handles the reply to the join-network status request sent by ZigbeeNetActivity. When the reply
 * carries data, it builds a new pager adapter from the activity's lock and the reported status and
 * puts it on the activity's view pager. Errors with a code become a toast. The pager has no pages
 * until this success path runs.
 */
package com.bravitor.c01.ui.activity.net.zigbee;

import com.bravitor.c01.httpresult.GetGatewayJoinNetStateResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;

class ZigbeeMatchStatusCallback extends ResultCallback<GetGatewayJoinNetStateResult> {
    final ZigbeeNetActivity activity;

    ZigbeeMatchStatusCallback(ZigbeeNetActivity activity, BaseActivity baseActivity) {
        super(baseActivity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The progress dialog shown before the request is closed as soon as the call starts, not
        // when the reply arrives.
        this.activity.dismissProgressDialog();
    }

    @Override
    public void onSuccess(GetGatewayJoinNetStateResult httpResult) {
        if (httpResult != null) {
            GetGatewayJoinNetStateResult.Result data = httpResult.getData();
            if (data != null) {
                // It writes the activity's package-visible adapter field directly so that
                // onTrigger later counts pages on this same adapter.
                this.activity.adapter = this.activity.new ZigbeeFragmentAdapter(this.activity.getSupportFragmentManager(), this.activity.lock, data.getJoin_net_status());
                this.activity.viewPager.setAdapter(this.activity.adapter);
            }
        }
    }


    @Override
    public void onFailure(ApiError error) {
        if (error != null) {
            this.activity.showToast(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
