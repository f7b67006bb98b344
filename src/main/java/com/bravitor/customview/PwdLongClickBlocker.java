/*
 * Consumes long presses by returning true, so no further long-click handling runs.
 */
package com.bravitor.customview;

import android.view.View;

class PwdLongClickBlocker implements View.OnLongClickListener {
        final PwdInputView view;

        PwdLongClickBlocker(PwdInputView view) {
            this.view = view;
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
