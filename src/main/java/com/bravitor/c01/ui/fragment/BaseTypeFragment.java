/*
 * Shared base for typed fragments: it adds a helper that suffixes a name with random digits and an
 * informational alarm dialog, and requires subclasses to implement reloadData.
 */
package com.bravitor.c01.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.bravitor.c01.R;
import com.bravitor.c01.ui.base.BaseFragment;

import java.util.Random;

public abstract class BaseTypeFragment extends BaseFragment {

    private Random random;

    /**
     * 在字符串后追加6到11位随机数字
     *
     * @param name 前缀
     * @return 追加随机数字后的字符串
     */
    protected String appendRandomDigits(String name) {

        if (random == null) {
            random = new Random();
        }
        String digits = "";
        Random random = new Random();
        // nextInt(6) yields 0 to 5, and each digit is 0 to 9 with leading zeros kept. For example,
        // a draw of 2 gives 8 digits, so "Lock" may become "Lock04718236".
        int len = random.nextInt(6) + 6;
        for (int i = 0; i < len; i++) {
            int digit = random.nextInt(10);
            digits += digit;
        }
        name = name.concat(digits);
        return name;
    }

    public abstract void reloadData();

    /**
     * 提示有关告警概念
     */
    protected void showHoldingAlarmDialog() {
        FragmentActivity activity = getActivity();
        // Returns without a dialog when the fragment has no activity or the activity is finishing,
        // since the builder needs a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_holding_alarm);
        builder.setMessage(R.string.dialog_content_holding_alarm);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(R.string.i_know, null);
        builder.show();
    }
}
