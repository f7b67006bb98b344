/*
 * Changes the app language twice from the lock list's menu and checks three places: the language
 * the cloud holds for the phone, the one UserSession saves, and the label shown by the newly
 * started MainActivity. Saving finishes both the lock list and the language screen, so the new
 * screen comes from LockAccount.next.
 */
package com.bravitor.c01.ui.activity.account;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetLanguageActivityTest {

    /**
     * A language picked from the lock list's menu is saved, sent to the cloud, and the lock list
     * starts again in it: Chinese, then English again.
     */
    @Test
    public void pickedLanguageIsSavedAndSentToTheCloud() throws Exception {
        try (LockAccount account = new LockAccount()) {
            account.signUp("13800000080", "secret");
            Activity main = LockAccount.signIn("13800000080", "secret");
            main.findViewById(R.id.languageText).performClick();
            Activity languages = LockAccount.next();
            ListView list = languages.findViewById(R.id.lv_setlanguage);
            // Rows are picked by position, so the order of the language list decides which
            // language is chosen.
            list.getChildAt(0).findViewById(R.id.layout_language).performClick(); // "zh"
            languages.findViewById(R.id.fl_right_text).performClick();

            // The cloud is updated asynchronously, so it is polled before the session and the
            // screens are checked.
            assertTrue(StartApp.until(() -> "zh".equals(account.lockCloud.language("13800000080"))));
            assertEquals("zh", UserSession.getLanguage());
            assertTrue(main.isFinishing() && languages.isFinishing());
            Activity chinese = LockAccount.next();
            assertTrue(chinese instanceof MainActivity);
            // The label is read from the new activity, since the finished one was laid out before
            // the change.
            assertEquals("语言设置", ((TextView) chinese.findViewById(R.id.languageText)).getText().toString());

            chinese.findViewById(R.id.languageText).performClick();
            Activity back = LockAccount.next();
            ((ListView) back.findViewById(R.id.lv_setlanguage)).getChildAt(1).findViewById(R.id.layout_language).performClick(); // "es": English
            back.findViewById(R.id.fl_right_text).performClick();
            assertTrue(StartApp.until(() -> "en".equals(account.lockCloud.language("13800000080"))));
            Activity english = LockAccount.next();
            assertEquals("Language", ((TextView) english.findViewById(R.id.languageText)).getText().toString());
        }
    }
}
