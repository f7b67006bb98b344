/*
 * Saves an edited remark on the aging-card screen's card once it is non-empty, changed and not
 * already found on the lock, then uploads the card with a fresh update time.
 */
package com.bravitor.c01.ui.activity.card;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.DateUtils2;

import drarolin.com.bravitor.R;

import java.util.List;

class CycleCardRemarkSaveListener implements View.OnClickListener {

    final AgingCardContentActivity activity;

    final EditText editText;

    CycleCardRemarkSaveListener(AgingCardContentActivity a, EditText editText) {
        this.activity = a;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        String remark = editText.getText().toString();
        // The remark is not trimmed, so one made only of spaces passes; an empty remark shows a
        // toast and toggles the soft keyboard.
        if (null == remark || "".equals(remark)) {
            activity.showToastById(R.string.remark_empty);
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // An unchanged remark closes the screen before any duplicate query or upload.
            if (null != activity.card) {
                String oldRemark = activity.card.getRemark();
                if (remark.equals(oldRemark)) {
                    activity.finish();
                    return;
                }
            }
            // Any stored card for the session uid and this lock's serial with the same remark
            // blocks the save; activity.lock must be set.
            List<Card> list = DBHelper.getInstance().queryCardByRemark(UserSession.getUid(), activity.lock.getSn(), remark);
            if (null != list && !list.isEmpty()) {
                activity.showToastById(R.string.remark_cannot_be_same);
                return;
            }
            // Without a card nothing is saved and no message is shown.
            if (null == activity.card) {
                return;
            }
            activity.card.setRemark(remark);
            activity.card.setUpdated_at(DateUtils2.getCurrentDateTime());
            activity.uploadCard(activity.card);
        }
    }
}
