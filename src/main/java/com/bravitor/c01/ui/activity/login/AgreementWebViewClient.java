/*
 * Intercepts link clicks inside the agreement WebView. A URL containing either of two support
 * mailbox addresses opens an email to that address through AgreementActivity.sendEmail, and
 * returning true consumes the navigation. All other URLs fall back to WebViewClient's default
 * handling.
 */
package com.bravitor.c01.ui.activity.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AgreementWebViewClient extends WebViewClient {
    final AgreementActivity activity;

    AgreementWebViewClient(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("privacy@support.example")) {
            activity.sendEmail(activity, "", "", "privacy@support.example");
            return true;
        }
        if (url.contains("dpo@support.example")) {
            activity.sendEmail(activity, "", "", "dpo@support.example");
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
