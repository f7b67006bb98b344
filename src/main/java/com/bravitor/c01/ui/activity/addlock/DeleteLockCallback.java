package com.bravitor.c01.ui.activity.addlock;

import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.event.DeleteLockEvent;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 解绑安全智能锁绑定
 **/
class DeleteLockCallback extends ResultCallback {

    private AddLockActivity activity;

    DeleteLockCallback(AddLockActivity activity, BaseActivity softActivity) {
        super(softActivity);

        this.activity = activity;
    }

    @Override
    public void onStart() {
        // This one dismisses the progress dialog, not the loading dialog.
        activity.dismissProgressDialog();
    }

    @Override
    public void onSuccess(Object result) {
        handleSuccess((ApiError) result);
    }

    /**
     * Every local row is keyed by the current uid and the lock sn, so these deletes must run
     * before finish(). After them the lock's audio directory is removed and DeleteLockEvent is
     * posted.
     */
    public void handleSuccess(ApiError error) {
        // 本地数据库删除锁
        DBHelper.getInstance().deleteLock(UserSession.getUid(), activity.lock.getSn());
        // 删除密码
        DBHelper.getInstance().deletePasswords(UserSession.getUid(), activity.lock.getSn());
        // 删除指纹
        DBHelper.getInstance().deleteFingerprints(UserSession.getUid(), activity.lock.getSn());
        // 删除卡片
        DBHelper.getInstance().deleteCards(UserSession.getUid(), activity.lock.getSn());
        // 删除语音信息
        DBHelper.getInstance().deleteVoiceInfos(UserSession.getUid(), activity.lock.getSn());
        AudioFileHelper.deleteLockDirectory(activity.lock);

        // 主界面更新UI
        EventBus.getDefault().post(new DeleteLockEvent());
        activity.finish();
    }

    @Override
    public void onFailure(ApiError error) {
        super.onFailure(error);
        // Base failure handling always runs, but only a non-null error shows a toast.
        if (error == null) {
            return;
        }
        activity.showToast(ErrorMessages.getMessage(error.getCode()));
    }
}
