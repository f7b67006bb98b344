/*
 * Runnable that fills AgreementActivity with the document chosen by the integer "type" in args: 1
 * is the user agreement, 2 the privacy policy, and any other value a general protocol page. For
 * types 1 and 2 it also sets the title bar and picks a language variant of the page from the
 * session language.
 */
package com.bravitor.c01.ui.activity.login;

import android.os.Bundle;

import com.bravitor.c01.R;
import com.bravitor.c01.prefs.UserSession;

class AgreementLoadTask implements Runnable {
    final AgreementActivity activity;
    final Bundle args;

    AgreementLoadTask(AgreementActivity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void run() {
        String language = UserSession.getLanguage();
        // Bundle.getInt returns 0 when "type" is missing, so a bundle without it falls through to
        // the default page.
        switch (args.getInt("type")) {
            case 1: //用户协议
                activity.titleBar.setTitle(R.string.login_user_agreement);
                // English and Spanish both get the -en page; every other language, including a
                // null one, gets the default page.
                if ("en".equals(language) || "es".equals(language)) {
                    activity.webView.loadUrl("https://docs.agreements.example/html/user_license-en.html");
                } else {
                    activity.webView.loadUrl("https://docs.agreements.example/html/user_license.html");
                }
                break;
            case 2: //隐私政策
                activity.titleBar.setTitle(R.string.privacy_policy);
                if ("en".equals(language) || "es".equals(language)) {
                    activity.webView.loadUrl("https://docs.agreements.example/html/user_privacy-en.html");
                } else {
                    activity.webView.loadUrl("https://docs.agreements.example/html/user_privacy.html");
                }
                break;
            // This case leaves the title bar as it was.
            default:
                activity.webView.loadUrl("http://legal.agreements.example/html/protocol.html");
                break;
        }
    }
}
