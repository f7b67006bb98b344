/*
 * Checks a new remark for the times-card screen and saves it when it passes. An empty remark shows
 * a toast and toggles the soft keyboard. A remark equal to the card's current one just closes the
 * screen. Otherwise the local database is searched for a card with that remark under the same user
 * and lock; only if none is found are the card's remark and update time set and the card passed to
 * addCard.
 */
package com.bravitor.c01.ui.activity.card;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.DateUtils2;

import java.util.List;

class TimesRemarkClickListener implements View.OnClickListener {
    final TimesCardContentActivity activity;
    final EditText editText;

    TimesRemarkClickListener(TimesCardContentActivity timesCardContentActivity, EditText editText) {
        this.activity = timesCardContentActivity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        String remark = this.editText.getText().toString();
        if (remark == null || "".equals(remark)) {
            this.activity.showToastById(R.string.remark_is_not_empty);
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        // True only when a card exists and the remark is unchanged; a null card skips this and
        // goes on to the duplicate lookup.
        if (!(this.activity.card == null || !remark.equals(this.activity.card.getRemark()))) {
            this.activity.finish();
            return;
        }
        List<Card> hasCards = DBHelper.getInstance().queryCardByRemark(UserSession.getUserId(), this.activity.lock.getSn(), remark);
        if (hasCards == null || hasCards.isEmpty()) {
            if (this.activity.card == null) {
                return;
            }
            this.activity.card.setRemark(remark);
            this.activity.card.setUpdated_at(DateUtils2.getCurrentDateTime());
            this.activity.addCard(this.activity.card);
            return;
        }
        // Any stored card with the same remark blocks the save with a toast and leaves the screen
        // open.
        this.activity.showToastById(R.string.same_remarks);
    }
}
