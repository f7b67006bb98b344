/*
 * Handles each reply of the firmware upgrade progress poll. A reply with data updates the title
 * for the module file type, the percentage text and the progress bar. It also stores is_last in
 * pollCount and records the outcome in maxRetry: 1 when the last module succeeded, 2 when a module
 * failed. A reply without data ends polling by cancelling pollTimer, then uses the two stored
 * values to show either the completion layout or the failure layout. The upgrade file record is
 * deleted whenever a module reports success or failure.
 */
package com.bravitor.ui.activity.gateway;

import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.httpresult.GetGatewayProgressResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

/**
 * 说明 网关升级的
 */
class GatewayProgressCallback extends ResultCallback<GetGatewayProgressResult> {
    final GatewayUpgradeActivity activity;

    GatewayProgressCallback(GatewayUpgradeActivity gatewayUpgradeActivity, BaseActivity activity) {
        super(activity);
        this.activity = gatewayUpgradeActivity;
    }

    @Override
    public void onSuccess(GetGatewayProgressResult data) {
        if (data == null) {
            return;
        }

        if (data.getData() != null) {
            activity.uploadResult = data.getData();

            // is_last is kept across replies because the final reply, which has no data, no longer
            // carries it.
            activity.pollCount = activity.uploadResult.getIs_last();
            int file_type = activity.uploadResult.getFile_type();
            // File types other than 4, 5 and 6 leave the previous title in place.
            switch (file_type) {
                case 4:
                    activity.progressTitleText.setText(R.string.gateway_firmware_zigBee);
                    break;
                case 5:
                    activity.progressTitleText.setText(R.string.gateway_firmware_main);
                    break;
                case 6:
                    activity.progressTitleText.setText(R.string.gateway_firmware_cat_eye);
                    break;
            }
            activity.progressPercentText.setText(activity.uploadResult.getProgress() + "%");//升级进度
            activity.progressBar.setProgress(activity.uploadResult.getProgress(), false);

            // For example, status 1 with is_last 1 sets maxRetry to 1. Status 1 with is_last 0
            // only logs and deletes the record. Status 2 sets maxRetry to 2, which later selects
            // the failure view.
            if (activity.uploadResult.getStatus() == 1 && activity.uploadResult.getIs_last() == 1) {
                Logger2.warn("所有模块升级成功");
//                                显示升级成功
                activity.maxRetry = 1;
                //删除升级文件记录
                activity.deleteUploadRecord();
            } else if (activity.uploadResult.getStatus() == 1) {
//                                显示当前模块升级成功
                Logger2.warn(activity.uploadResult.getFile_type() + ":升级成功");
                activity.deleteUploadRecord();
            } else if (activity.uploadResult.getStatus() == 2) {
//                               显示升级过程中升级失败了
                Logger2.warn(activity.uploadResult.getFile_type() + ":升级失败");
                activity.maxRetry = 2;
                //删除升级文件记录
                activity.deleteUploadRecord();
            }
        } else {
            // The null check lets a data-less reply arrive when no timer was ever created without
            // throwing.
            if (activity.pollTimer != null) {
                activity.pollTimer.cancel();
            }
            // Only maxRetry 1 together with pollCount 1 counts as success. For example, maxRetry
            // 2, or a run that never saw is_last 1, ends on the failure view.
            Logger2.warn("升级状态" + "status:" + activity.maxRetry + " is_last:" + activity.pollCount);
            //判断升级结果是成功还是失败: the fail view unless the last module succeeded
            if (!(1 == activity.maxRetry && activity.pollCount == 1)) {
                if (activity.progressStub != null) {
                    activity.progressStub.setVisibility(View.GONE);
                }
                // A ViewStub can be inflated only once, so the stub field doubles as an "already
                // inflated" flag, and later calls just make it visible again.
                if (activity.failStub == null) {
                    activity.failStub = activity.findViewById(R.id.failStub);
                    activity.detailLayout = activity.failStub.inflate();
                    // The retry button reports to the activity's own click handler.
                    activity.detailLayout.findViewById(R.id.retryUpgradeButton).setOnClickListener(activity);
                }
                activity.failStub.setVisibility(View.VISIBLE);
            } else {
                if (activity.progressStub != null) {
                    activity.progressStub.setVisibility(View.GONE);
                }
                if (activity.completeStub == null) {
                    activity.completeStub = activity.findViewById(R.id.completeStub);
                    activity.completeLayout = activity.completeStub.inflate();
                    activity.completeLayout.findViewById(R.id.back_btn).setOnClickListener(activity);
                    activity.completeLayout.findViewById(R.id.upgrade).setOnClickListener(activity);
                }
                activity.completeStub.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onFailure(ApiError data) {
        if (data != null) {
            activity.showToast(ErrorMessages.getMessage(data.getCode()));
        }
    }

    @Override
    public void onStart() {
    }
}
