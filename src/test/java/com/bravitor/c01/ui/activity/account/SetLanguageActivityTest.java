package com.bravitor.c01.ui.activity.account;

import android.app.Activity;
import android.widget.ListView;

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

    /** A language picked from the lock list's menu is saved, sent to the cloud, and the lock list starts again. */
    @Test
    public void pickedLanguageIsSavedAndSentToTheCloud() throws Exception {
        try (LockAccount account = new LockAccount()) {
            account.signUp("13800000080", "secret");
            Activity main = LockAccount.signIn("13800000080", "secret");
            main.findViewById(R.id.languageText).performClick();
            Activity languages = LockAccount.next();
            ListView list = languages.findViewById(R.id.lv_setlanguage);
            list.getChildAt(0).findViewById(R.id.layout_language).performClick(); // "zh"
            languages.findViewById(R.id.fl_right_text).performClick();

            assertTrue(StartApp.until(() -> "zh".equals(account.lockCloud.language("13800000080"))));
            assertEquals("zh", UserSession.getLanguage());
            assertTrue(main.isFinishing() && languages.isFinishing());
            assertTrue(LockAccount.next() instanceof MainActivity);
        }
    }
}
