/*
 * Handles the reply to reporting a lock reset. On success the new dev_code is stored on the lock.
 * Then MainActivity either updates the dev code (level 0 user) or initialises the lock with its
 * root phone number. After that, the lock's local passwords, fingerprints, cards, wrists and voice
 * infos for the current user are deleted.
 */
package com.bravitor.c01.ui.activity;

import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.httpresult.ReportLockResetResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

class ReportLockResetCallback extends ResultCallback<ReportLockResetResult> {
    final MainActivity mainActivity;
    final Lock lock;

    ReportLockResetCallback(MainActivity mainActivity, BaseActivity activity, Lock lock) {
        super(activity);
        this.mainActivity = mainActivity;
        this.lock = lock;
    }

    @Override
    public void onStart() {
        // The progress dialog is closed when the request starts, not when it ends.
        mainActivity.dismissProgressDialog();
    }

    @Override
    public void onSuccess(ReportLockResetResult result) {
        if (result != null) {
            String dev_code = result.getData().getDev_code();
            lock.setDev_code(dev_code);
            User user = lock.getUser();
            // A user of level 0 gets updateDevCode. A missing user or any other level goes to
            // initLock with root_cellphone.
            if (user != null && user.getLevel() == 0) {
                mainActivity.updateDevCode(lock);
            } else {
                mainActivity.initLock(lock.getRoot_cellphone());
            }
        }

        // These deletions sit outside the null check, so they run for any successful reply, even a
        // null result. All five use the current user id and this lock's sn.
        DBHelper.getInstance().deletePasswords(UserSession.getUserId(), lock.getSn());
        DBHelper.getInstance().deleteFingerprints(UserSession.getUserId(), lock.getSn());
        DBHelper.getInstance().deleteCards(UserSession.getUserId(), lock.getSn());
        DBHelper.getInstance().deleteWrists(UserSession.getUserId(), lock.getSn());
        DBHelper.getInstance().deleteVoiceInfos(UserSession.getUserId(), lock.getSn());
    }

    @Override
    public void onFailure(ApiError error) {
        // A null error shows nothing, and local data is kept.
        if (error != null) {
            mainActivity.showErrorMessage(ErrorMessages.getMessage(error.getCode()));
        }
    }
}
