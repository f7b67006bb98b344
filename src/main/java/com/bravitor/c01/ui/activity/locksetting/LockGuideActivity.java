/*
 * Shows the usage guide web page for one lock, choosing the page from the lock's model and the app
 * language. initView reads the lock from the intent extras. When extras are present but hold no
 * lock, it closes the screen and skips the base setup. Otherwise it hands over to the base HTML
 * activity. getUrl maps each model code to a help folder. English or Spanish gets the folder's
 * "-en" variant, and any other language gets the plain folder.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseHtmlActivity;
import com.bravitor.c01.setting.AppSettings;

/*
 * 使用说明
 *
 * */

public class LockGuideActivity extends BaseHtmlActivity {
    /**
     * The lock whose model selects the guide page. It is set only from the intent extras.
     */
    private Lock lock;

    @Override
    protected int getContentView() {
        // This is a string resource id, not a layout id.
        return R.string.doc_usage;
    }

    @Override
    public void initView(View contentView) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            // Returning after finish keeps super.initView from running on a screen that is closing
            // with no lock.
            if(lock == null) {
                finish();
                return;
            }
        }
        super.initView(contentView);
    }


    @Override
    protected String getUrl() {
        String url;
        String language = AppSettings.getLanguage();
        // Only "en" and "es" take the English pages. Any other value, including null, takes the
        // untranslated folders, because equals on the constant returns false for null.
        if(!"en".equals(language)&&!"es".equals(language)) {
            // Several model codes share one folder. For example, model "533" with language "fr"
            // gives the C1/index.html page. Any model not listed falls to the generic
            // doorLockGuide page.
            switch (lock.getModel()) {
                case "C1":
                case "53B":
                case "530":
                case "531":
                case "532":
                case "533":
                case "534":
                    url = "https://help.lockvendor.example/html/help/" + "C1/index.html";
                    break;
                case "C2":
                    url = "https://help.lockvendor.example/html/help/" + "C2/index.html";
                    break;
                case "C30":
                case "C32":
                    url = "https://help.lockvendor.example/html/help/" + "C3/index.html";
                    break;
                case "C1N":
                case "E1":
                    url = "https://help.lockvendor.example/html/help/" + "E1_C1N/index.html";
                    break;
                case "TU1":
                    url = "https://help.lockvendor.example/html/help/" + "TU1/index.html";
                    break;
                case "U1":
                    url = "https://help.lockvendor.example/html/help/" + "U1/index.html";
                    break;
                case "E20":
                    url = "https://help.lockvendor.example/html/help/" + "E2/index.html";
                    break;
                default:
                    url = "https://help.lockvendor.example/html/help/" + "doorLockGuide/index.html";
                    break;
            }
        }else {
            // Same mapping as the branch above, with an -en suffix on each folder. For example,
            // "C32" with language "es" gives C3-en/index.html and "E20" gives E2-en/index.html.
            switch (lock.getModel()) {
                case "C1":
                case "53B":
                case "530":
                case "531":
                case "532":
                case "533":
                case "534":
                    url = "https://help.lockvendor.example/html/help/" + "C1-en/index.html";
                    break;
                case "C2":
                    url = "https://help.lockvendor.example/html/help/" + "C2-en/index.html";
                    break;
                case "C30":
                case "C32":
                    url = "https://help.lockvendor.example/html/help/" + "C3-en/index.html";
                    break;
                case "C1N":
                case "E1":
                    url = "https://help.lockvendor.example/html/help/" + "E1_C1N-en/index.html";
                    break;
                case "TU1":
                    url = "https://help.lockvendor.example/html/help/" + "TU1-en/index.html";
                    break;
                case "U1":
                    url = "https://help.lockvendor.example/html/help/" + "U1-en/index.html";
                    break;
                case "E20":
                    url = "https://help.lockvendor.example/html/help/" + "E2-en/index.html";
                    break;
                default:
                    url = "https://help.lockvendor.example/html/help/" + "doorLockGuide-en/index.html";
                    break;
            }
        }
        // Every case, including default, assigns url, so a page is always returned.
        return url;
    }
}
