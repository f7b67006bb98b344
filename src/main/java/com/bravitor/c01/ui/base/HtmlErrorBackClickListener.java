/*
 * Back button installed after a main-frame load error. It triggers the activity's back action only
 * while the WebView still has history to go back to.
 */
package com.bravitor.c01.ui.base;

import android.view.View;

class HtmlErrorBackClickListener implements View.OnClickListener {
    final BaseHtmlActivity activity;

    HtmlErrorBackClickListener(BaseHtmlActivity basehtmlactivity) {
        activity = basehtmlactivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.webView.canGoBack()) {
            activity.onBackPressed();
        }

    }
}
