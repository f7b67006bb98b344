/*
 * Click handler that only dismisses its CustomDialogBuilder; the builder's fallback OK button uses
 * it.
 */
package com.bravitor.customview;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final CustomDialogBuilder dialog;

    DismissClickListener(CustomDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
