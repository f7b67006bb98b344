/*
 * Closes the language settings screen when the title bar's left text is clicked, without saving
 * the pending language choice.
 */
package com.bravitor.c01.ui.activity.account;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final SetLanguageActivity activity;

    BackClickListener(SetLanguageActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
