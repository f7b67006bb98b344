package com.bravitor.app.ui.activity.password;

import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.httpresult.GetPasswordResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.RecordMerger;

import drarolin.com.bravitor.R;

import java.util.ArrayList;

/**
 * pendingPasswords is the activity's list. The activity's list and the database are both rewritten
 * from it.
 */
class ManagerPasswordListCallback extends ResultCallback<GetPasswordResult> {
    final PasswordManagerActivity activity;
    final ArrayList pendingPasswords;

    ManagerPasswordListCallback(PasswordManagerActivity activity, BaseActivity baseActivity, ArrayList pendingPasswords) {
        super(baseActivity);
        this.activity = activity;
        this.pendingPasswords = pendingPasswords;
    }

    @Override
    public void onSuccess(GetPasswordResult content) {
        if (content != null) {
            ArrayList<Password> data = content.getData();
            // For TU1 locks the server list is not merged in.
            if (!"TU1".equals(activity.lock.getModel())) {
                RecordMerger.mergePasswords(pendingPasswords, data);
            }
        }
    }

    @Override
    public void onFailure(ApiError error) {
    }

    /**
     * Runs once the request is done, after onSuccess has merged any server data. Old rows for this
     * uid and sn are deleted before the new ones are inserted.
     */
    @Override
    public void onStart() {
        // 隐藏进度对话框
        activity.dismissLoadingDialog();
        // 显示密码同步成功提示
        activity.showToastById(R.string.password_synchronized_to_lock_successfully);
        // 清空旧密码列表
        DBHelper.getInstance().deletePasswords(UserSession.getUid(), activity.lock.getSn());
        // 插入新密码列表
        DBHelper.getInstance().insertPasswords(pendingPasswords);
        // Uploads and reloads use pendingPasswords, with the server data onSuccess merged into it.
        activity.uploadPasswords(pendingPasswords);
        activity.loadPasswords();
        // The adapter copies the list before it is cleared below.
        activity.adapter.setItems(activity.passwords);
        // 清空密码列表
        activity.passwords.clear();

    }

    @Override
    public void onFinish() {
    }
}
