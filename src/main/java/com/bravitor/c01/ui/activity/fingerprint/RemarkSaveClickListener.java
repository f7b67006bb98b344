/*
 * Saves the remark typed on the fingerprint detail screen. An empty remark is rejected, and an
 * unchanged remark just closes the screen. A remark already stored for this user and lock is
 * rejected. Otherwise the fingerprint gets the new remark and update time and goes to addOnServer,
 * whose reply SaveFingerprintCallback handles.
 */
package com.bravitor.c01.ui.activity.fingerprint;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.DateUtils2;

import java.util.List;

class RemarkSaveClickListener implements View.OnClickListener {

    private final FingerprintContentActivity activity;
    private final EditText text;

    RemarkSaveClickListener(FingerprintContentActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        String remark = text.getText().toString();
        // Empty text shows a toast and leaves the fingerprint untouched. Whitespace such as " " is
        // not treated as empty.
        if (remark == null || "".equals(remark)) {
            activity.showToastById(R.string.remark_empty);
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state rather than only hiding it, so the keyboard
            // may open if it was closed.
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        //remark unchanged, nothing to save
        if (activity.fingerprint != null) {
            if (remark.equals(activity.fingerprint.getRemark())) {
                activity.finish();
                return;
            }
        }
        //verify whether remark already exist
        List<Fingerprint> fingerprints = DBHelper.getInstance().queryFingerprintByRemark(
                UserSession.getUserId(), activity.lock.getSn(), remark);
        // Any stored match blocks the save. For example, "Thumb" already used on another
        // fingerprint of this user and lock gives the remark_exist toast.
        if (fingerprints != null && !fingerprints.isEmpty()) {
            activity.showToastById(R.string.remark_exist);
            return;
        }
        // The remark and update time are set on the activity's own fingerprint object before the
        // server call, and SaveFingerprintCallback later writes that same object to the database.
        activity.fingerprint.setRemark(remark);
        activity.fingerprint.setUpdated_at(DateUtils2.getCurrentDateTime());
        activity.addOnServer(activity.fingerprint);
    }
}
