/*
 * Checks and saves the remark typed for the activity's password when clicked. An empty remark
 * shows a prompt and toggles the soft keyboard. An unchanged remark just closes the activity. A
 * remark already stored for this user and lock shows a duplicate toast. Otherwise the remark and
 * update time are set and the password is passed to addPassword.
 */
package com.bravitor.app.ui.activity.password;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.DateUtils2;

import java.util.List;

class RemarkSaveListener2 implements View.OnClickListener {

  final EditText remarkInput;
  final TimesPasswordContentActivity activity;

  RemarkSaveListener2(TimesPasswordContentActivity activity, EditText remarkInput) {
    this.activity = activity;
    this.remarkInput = remarkInput;
  }

  @Override public void onClick(View v) {
    String remark = remarkInput.getText().toString();

    if (remark == null || "".equals(remark)) {
      activity.showToastById(R.string.input_password_remark);
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      return;
    }

    // Without this check an unchanged remark would reach the lookup below, which could report the
    // password's own record as a duplicate.
    if (activity.password != null && remark.equals(activity.password.getRemark())) {
      activity.finish();
      return;
    }

    List<Password> list =
        DBHelper.getInstance().queryPasswordByRemark(UserSession.getUserId(), activity.lock.getSn(), remark);
    if (list != null && !list.isEmpty()) {
      activity.showToastById(R.string.password_is_exists);
    } else {
      activity.password.setRemark(remark);
      activity.password.setUpdated_at(DateUtils2.getCurrentDateTime());
      activity.addPassword(activity.password);
    }
  }
}
