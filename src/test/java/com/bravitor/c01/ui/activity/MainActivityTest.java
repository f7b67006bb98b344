/*
 * Checks the terms prompt on the lock list. Agreements are published on the cloud after sign-up,
 * so the next sign-in lands on MainActivity and must show a dialog. Clicking its agree button must
 * record two agreements for the phone and dismiss the dialog.
 */
package com.bravitor.c01.ui.activity;

import android.app.Dialog;

import com.bravitor.c01.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** After new terms are published, the lock list asks for them once; agreeing is reported to the cloud. */
    @Test
    public void updatedTermsAreAgreedOnTheLockList() throws Exception {
        try (LockAccount account = new LockAccount()) {
            account.signUp("13800000090", "secret");
            account.lockCloud.publishAgreements();
            assertTrue(LockAccount.signIn("13800000090", "secret") instanceof MainActivity);
            // The dialog appears only after the cloud answers, so the test polls with
            // StartApp.until instead of checking at once.
            assertTrue(StartApp.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Dialog terms = ShadowDialog.getLatestDialog();
            terms.findViewById(R.id.agreeButton).performClick();

            assertTrue(StartApp.until(() -> account.lockCloud.agreed("13800000090").size() == 2));
            assertFalse(terms.isShowing());
        }
    }
}
