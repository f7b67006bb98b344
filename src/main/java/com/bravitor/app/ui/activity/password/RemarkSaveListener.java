/*
 * Save button of the remark dialog on the aging-password screen. An empty remark is refused, and
 * an unchanged one just closes the screen. A remark already taken on this user's lock is rejected.
 * A new one is written onto activity.password with the current time and sent through
 * updatePassword.
 */
package com.bravitor.app.ui.activity.password;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.DateUtils2;

import drarolin.com.bravitor.R;

import java.util.List;

class RemarkSaveListener implements View.OnClickListener {
    final AgingPasswordContentActivity activity;
    final EditText remarkInput;

    RemarkSaveListener(AgingPasswordContentActivity activity, EditText remarkInput) {
        this.activity = activity;
        this.remarkInput = remarkInput;
    }

    @Override
    public void onClick(View view) {
        final String text = remarkInput.getText().toString();
        if (text == null || "".equals(text)) {
            // Empty input shows a toast and toggles the soft keyboard; the password is left
            // untouched.
            activity.showToastById(R.string.remark_name_cannot_be_null);
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            if (activity.password != null) {
                String oldRemark = activity.password.getRemark();
                // An exact, case-sensitive match with the current remark finishes the activity
                // before any database query.
                if (text.equals(oldRemark)) {
                    activity.finish();
                    return;
                }
            }
            // Duplicates are searched only among passwords of the session uid on this lock's sn,
            // so a remark used on another lock is allowed.
            List<Password> datas = DBHelper.getInstance().queryPasswordByRemark(UserSession.getUid(), activity.lock.getSn(), text);
            if (datas != null && !datas.isEmpty()) {
                activity.showToastById(R.string.remark_exist);
            } else {
                // The remark and timestamp are set before updatePassword, so the request and the
                // later local write use the edited object.
                activity.password.setRemark(text);
                activity.password.setUpdated_at(DateUtils2.getCurrentDateTime());
                activity.updatePassword(activity.password);
            }
        }
    }
}
