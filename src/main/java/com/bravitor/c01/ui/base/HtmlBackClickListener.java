/*
 * Title bar back button for web screens. It steps back through the WebView's history when it can,
 * and otherwise performs the activity's normal back action.
 */
package com.bravitor.c01.ui.base;

import android.view.View;

class HtmlBackClickListener implements View.OnClickListener {
    final BaseHtmlActivity activity;

    HtmlBackClickListener(BaseHtmlActivity basehtmlactivity) {
        activity = basehtmlactivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.onBackPressed();
        }
    }
}
