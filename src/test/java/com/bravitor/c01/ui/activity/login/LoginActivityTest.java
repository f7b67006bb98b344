/*
 * Exercises the sign-in screens against a cloud started for each test and closed after it. Sign-up
 * goes through RegisterActivity using the verification code the cloud issued. A plain sign-in must
 * then reach MainActivity and leave the phone and a token in UserSession. A wrong password and a
 * malformed phone must both keep the user on LoginActivity with a toast; the wrong password must
 * also leave no token and start nothing.
 */
package com.bravitor.c01.ui.activity.login;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up and in on the sign-in screens against the stand-in lock cloud. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LockAccount account;

    @Before
    public void startCloud() throws Exception {
        // Each test gets its own account and cloud, so sign-ups made in one test are absent in the
        // next.
        account = new LockAccount();
    }

    @After
    public void stop() {
        // Runs even when an assertion fails, so the next test can start its own cloud.
        account.close();
    }

    @Test
    public void signUpThenSignInOpensTheLockList() throws Exception {
        Activity login = LockAccount.launch();
        login.findViewById(R.id.register).performClick();
        // The register screen is started by the sign-in screen's click. The test follows the next
        // started intent and brings that screen to the front to get the activity.
        RegisterActivity register = (RegisterActivity) StartApp.front(StartApp.follow(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 500));
        ((EditText) register.findViewById(R.id.username)).setText("Ann");
        ((EditText) register.findViewById(R.id.phone)).setText("13800000003");
        register.findViewById(R.id.sendCode).performClick();
        // The code is known only after the cloud has handled the send request, so it is polled
        // before being typed in.
        assertTrue(StartApp.until(() -> account.lockCloud.verificationCode("13800000003") != null));
        ((EditText) register.findViewById(R.id.code)).setText(account.lockCloud.verificationCode("13800000003"));
        ((EditText) register.findViewById(R.id.password)).setText("secret3");
        register.findViewById(R.id.register).performClick();
        assertTrue(StartApp.until(register::isFinishing));

        StartApp.closeAll();
        assertTrue(LockAccount.signIn("13800000003", "secret3") instanceof MainActivity);
        assertEquals("13800000003", UserSession.getPhone());
        assertFalse(UserSession.getToken().isEmpty());
    }

    @Test
    public void wrongPasswordStaysOnTheSignInScreen() throws Exception {
        account.signUp("13800000004", "secret4");
        Activity login = LockAccount.signIn("13800000004", "wrong-password");

        assertTrue(login instanceof LoginActivity);
        assertEquals(login.getString(R.string.msg_0), ShadowToast.getTextOfLatestToast());
        // The button showing the plain login label again indicates the sign-in attempt has ended.
        assertEquals(login.getString(R.string.login), ((Button) login.findViewById(R.id.login)).getText().toString());
        assertTrue(UserSession.getToken().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void malformedPhoneIsRefusedBeforeSignIn() throws Exception {
        Activity login = LockAccount.signIn("1380000abcd", "secret");

        assertTrue(login instanceof LoginActivity);
        assertEquals(login.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
    }
}
