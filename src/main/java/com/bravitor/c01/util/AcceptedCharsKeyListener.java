package com.bravitor.c01.util;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;

/**
 * Limits typed characters to those in R.string.accepted_chars, which is read again on each call.
 */
final class AcceptedCharsKeyListener extends DigitsKeyListener {
    @Override
    protected char[] getAcceptedChars() {
        return BaseApplication.getApplication().getString(R.string.accepted_chars).toCharArray();
    }

    @Override
    public int getInputType() {
        // Reports the text class with the password variation as the input type.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
