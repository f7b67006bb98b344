/*
 * Keeps link navigation inside the help screen's WebView. Every requested URL is loaded into the
 * same view and true is returned, so the system does not hand the link to another app.
 */
package com.bravitor.ui.activity.gateway;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GatewayHelpWebViewClient extends WebViewClient {
    final GatewayHelpActivity activity;

    GatewayHelpWebViewClient(GatewayHelpActivity boundLockActivity) {
        this.activity = boundLockActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
