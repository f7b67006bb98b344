package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.c01.event.LockListRefreshEvent;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 上传用户绑定回调
 **/
class BindUserCallback extends ResultCallback {

    private AddLockActivity activity;

    BindUserCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(Object result) {
        handleSuccess((ApiError) result);
    }

    /**
     * Tells the lock list to reload, then attaches a new User to the lock: current uid, level 0,
     * status 1, flag 0, the lock's sn. It is not written to the database here.
     */
    public void handleSuccess(ApiError error) {
        // 绑定成功
        EventBus.getDefault().post(new LockListRefreshEvent());

        User userInfo = new User();
        userInfo.setUid(UserSession.getUid());
        userInfo.setLevel(0);
        userInfo.setStatus(1);
        userInfo.setSn(activity.lock.getSn());
        userInfo.setFlag(0);

        activity.lock.setUser(userInfo);
        activity.lock.setUid(UserSession.getUid());

        activity.showBindResult(true);
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error is ignored and no toast is shown.
        if (error == null) {
            return;
        }
        activity.showToast(ErrorMessages.getMessage(error.getCode()));
    }
}
