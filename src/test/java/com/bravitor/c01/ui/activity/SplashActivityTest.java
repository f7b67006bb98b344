package com.bravitor.c01.ui.activity;

import android.app.Activity;
import android.widget.EditText;

import com.bravitor.c01.R;

import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher's splash routes by the saved session. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private LockAccount account;

    @Before
    public void startCloud() throws Exception {
        account = new LockAccount();
    }

    @After
    public void stop() {
        account.close();
    }

    @Test
    public void freshInstallOpensTheSignInScreen() throws Exception {
        assertTrue(LockAccount.launch(LoginActivity.class) instanceof LoginActivity);
    }

    /** Signed in once, the next start opens the lock list, which shows the locks the cloud lists. */
    @Test
    public void savedSessionOpensTheLockListWithTheAccountsLocks() throws Exception {
        account.signUp("13800000001", "secret1");
        String token = LockAccount.post("/app/app-user/login", null, "{\"cellphone\":\"13800000001\",\"password\":\"secret1\"}")
                .getAsJsonObject("data").get("app_token").getAsString();
        LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"4C3530A1B2C3D4E5\",\"device_type\":0,\"model\":\"C30\",\"remark\":\"Front door\"}");
        assertTrue(LockAccount.signIn("13800000001", "secret1") instanceof MainActivity);
        StartApp.closeAll();

        MainActivity main = (MainActivity) LockAccount.launch(MainActivity.class);
        assertTrue(StartApp.until(() -> StartApp.texts(main.getWindow().getDecorView()).toString().contains("\"Front door\"")));
        assertEquals(2, main.lockAdapter.getCount()); // the lock and the add-device tile
    }

    /** A saved session the cloud no longer knows: the lock list's request is refused, the app signs out. */
    @Test
    public void expiredSessionGoesBackToTheSignInScreen() throws Exception {
        account.signUp("13800000002", "secret2");
        assertTrue(LockAccount.signIn("13800000002", "secret2") instanceof MainActivity);
        StartApp.closeAll();
        account.restartCloud();

        Activity front = LockAccount.launch(LoginActivity.class); // once the cloud has refused the lock list
        assertTrue(front instanceof LoginActivity);
        assertTrue(UserSession.getToken().isEmpty());
        assertEquals("13800000002", ((EditText) front.findViewById(R.id.username)).getText().toString());
    }
}
