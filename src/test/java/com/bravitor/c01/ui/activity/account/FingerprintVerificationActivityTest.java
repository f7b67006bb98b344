/*
 * Runs the fingerprint gate end to end under Robolectric's fingerprint shadow. Before any screen
 * starts, the sensor is given hardware and one enrolled finger, and the permission is granted. The
 * switch is turned on from the settings screen reached from the lock list, every activity is
 * closed, and the launcher is started again. A failed read must show the not-recognised text and
 * start nothing; a successful one must finish the gate and open MainActivity.
 */
package com.bravitor.c01.ui.activity.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintVerificationActivityTest {

    /** With fingerprint unlock switched on, the app opens on the fingerprint screen: a wrong finger keeps the user there, theirs opens the lock list. */
    @Test
    public void recognisedFingerOpensTheLockList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow is extracted from the same system service the app looks up, so its settings
        // are what the app sees.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT); // granted at install
        try (LockAccount account = new LockAccount()) {
            account.signUp("13800000095", "secret");
            LockAccount.signIn("13800000095", "secret").findViewById(R.id.mainsetting).performClick();
            ((CompoundButton) LockAccount.next().findViewById(R.id.fingerprint_switch)).setChecked(true);
            StartApp.closeAll();

            Activity lockScreen = LockAccount.launch();
            assertTrue(lockScreen instanceof FingerprintVerificationActivity);
            sensor.authenticationFails();
            TextView status = (TextView) ((FingerprintVerificationActivity) lockScreen).getFragmentManager()
                    .findFragmentByTag("FingerprintAuthenticationDialogFragment").getView().findViewById(R.id.fingerprint_status_text);
            assertEquals(app.getString(R.string.fingerprint_not_recognized), status.getText().toString());
            // peekNextStartedActivity leaves the queue as it is, so the later LockAccount.next
            // still sees the activity started after success.
            assertNull(shadowOf(app).peekNextStartedActivity());

            sensor.authenticationSucceeds();
            assertTrue(lockScreen.isFinishing());
            assertTrue(LockAccount.next() instanceof MainActivity);
        }
    }
}
