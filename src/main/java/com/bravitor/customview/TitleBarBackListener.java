/*
 * Finishes the activity hosting a TitleBar when the attached view is clicked.
 */
package com.bravitor.customview;

import android.app.Activity;
import android.view.View;

class TitleBarBackListener implements View.OnClickListener {
        final TitleBar bar;

        TitleBarBackListener(TitleBar bar) {
            this.bar = bar;
        }

        /**
         * The bar's context must itself be an Activity, or the cast throws ClassCastException.
         */
        @Override
        public void onClick(View view) {
            ((Activity) this.bar.getContext()).finish();
        }
    }
