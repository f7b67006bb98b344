/*
 * Installs AcceptedCharsKeyListener so an EditText accepts only the characters that listener
 * lists.
 */
package com.bravitor.c01.util;

import android.widget.EditText;

public class KeyListenerUtil {
    public static void setAcceptedCharsFilter(EditText editText) {
        editText.setKeyListener(new AcceptedCharsKeyListener());
    }
}
