/*
 * Wraps a caller's listener for the builder's negative button: the caller's code runs first if
 * given, then the dialog is always dismissed.
 */
package com.bravitor.customview;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {

    final View.OnClickListener listener;

    final CustomDialogBuilder dialog;

    NegativeClickListener(CustomDialogBuilder dialog, View.OnClickListener listener) {

        this.dialog = dialog;
        this.listener = listener;

    }

    @Override
    public void onClick(View v) {

        if (null != listener)
            listener.onClick(v);

        dialog.dismiss();

    }

}
