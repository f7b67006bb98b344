/*
 * Gives BaseHtmlActivity the help-guide page to load and a title string resource. getUrl picks the
 * English guide when the session language is "en" or "es", and the default guide for any other
 * value, including null.
 */
package com.bravitor.c01.ui.activity.account;

import com.bravitor.c01.R;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseHtmlActivity;

public class AppGuideActivity extends BaseHtmlActivity {
    @Override
    protected String getUrl() {
        String language = UserSession.getLanguage();
        String url = "https://help.example/html/help/";
        if ("en".equals(language) || "es".equals(language)) {
            url += "appGuide-en/index.html";
        } else {
            url += "appGuide/index.html";
        }
        return url;
    }

    @Override
    protected int getContentView() {
        return R.string.app_guide;
    }
}
