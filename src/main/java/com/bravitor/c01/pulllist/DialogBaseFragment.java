/*
 * Base fragment adding a network-error alert dialog and a helper that suffixes a string with
 * random digits; subclasses must also supply onReload.
 */
package com.bravitor.c01.pulllist;

import android.app.Activity;

import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.c01.ui.base.BaseFragment;

import drarolin.com.bravitor.R;

import java.util.Random;

public abstract class DialogBaseFragment extends BaseFragment {
    private Random random;

    /**
     * Appends 6 to 11 random decimal digits, since nextInt(6) + 6 ranges over 6..11; a draw of 2
     * gives 8 digits, turning "ab" into something like "ab40918273". A null value throws
     * NullPointerException at concat.
     */
    protected String appendRandomDigits(String value) {
        if (random == null) {
            random = new Random();
        }
        Random rand = new Random();
        int countOfNumbers = rand.nextInt(6) + 6;
        String number = "";
        for (int i = 0; i < countOfNumbers; i++) {
            String randNumber = String.valueOf(rand.nextInt(10));
            number = number.concat(randNumber);
        }
        return value.concat(number);
    }

    public void showAlertDialog() {
        Activity activity = getActivity();
        // Returns without a dialog when the fragment has no activity or the activity is closing,
        // so nothing is built on a window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(activity);
        dialogBuilder.create();
        dialogBuilder.hideView(1);
        dialogBuilder.setTitle(R.string.hint);
        dialogBuilder.setMessage(R.string.network_error_message);
        dialogBuilder.setPositiveButton(R.string.i_know, null);
        dialogBuilder.show();
    }

    public void showInfo() {
        showAlertDialog();
    }

    public abstract void onReload();
}
