/*
 * Moves the login loading view up by the keyboard height, e.g. a 700 px keyboard gives
 * translationY -700, and a height of 0 puts it back.
 */
package com.bravitor.c01.ui.activity.login;

import com.bravitor.c01.util.KeyboardPopupWindow;

class KeyboardListener implements KeyboardPopupWindow.KeyboardListener {
    final LoginActivity activity;

    KeyboardListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        activity.loadingView.setTranslationY(-height);
    }
}
