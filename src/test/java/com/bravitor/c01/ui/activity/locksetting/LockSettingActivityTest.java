/*
 * Two checks on a lock's settings screen. Renaming submits the remark form and is confirmed three
 * ways: the form finishes, the cloud's lock info returns the new remark, and the local lock row
 * read through DBHelper for the signed-in uid takes it. For the cat-eye row, a cat eye and a lock
 * are bound through the cloud API and the lock's versions are stored. The list must then show the
 * single unlinked cat eye and the unbind button.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.app.Activity;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.prefs.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LockAccount;
import standin.StandIns;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    /** A lock renamed in its settings is saved to the cloud, and the lock list takes the new name. */
    @Test
    public void renamedLockIsSavedAndListed() throws Exception {
        try (LockAccount account = new LockAccount()) {
            // signInWithLock returns the bound lock, which is used to open its settings screen
            // directly.
            Activity settings = LockAccount.open(LockSettingActivity.class, account.signInWithLock("13800000040", "C2"));
            settings.findViewById(R.id.setting_edit_lock_text).performClick();
            Activity edit = LockAccount.next();
            ((EditText) edit.findViewById(R.id.remark_input)).setText("Back door");
            edit.findViewById(R.id.add_submit).performClick();

            assertTrue(StartApp.until(edit::isFinishing));
            // The lock's info is fetched with a new token for the same account and matched as raw
            // JSON text.
            assertTrue(LockAccount.post("/app/locks/info/" + LockAccount.SN, LockAccount.token("13800000040", "secret"), "{}")
                    .toString().contains("\"remark\":\"Back door\""));
            // The database row changes only after the cloud answers, so it is polled instead of
            // read once.
            assertTrue(StartApp.until(() -> "Back door".equals(
                    DBHelper.getInstance().queryLocksBySn(UserSession.getUid(), LockAccount.SN).get(0).getRemark())));
        }
    }

    /** A lock that can take a cat eye lists the account's cat eyes that no lock is linked to. */
    @Test
    public void catEyeRowListsTheUnlinkedCatEyes() throws Exception {
        try (StandIns catEye = new StandIns(); LockAccount account = new LockAccount(catEye)) {
            account.signUp("13800000041", "secret");
            String token = LockAccount.token("13800000041", "secret");
            LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"594430594443453031000000AA\",\"device_type\":1,\"model\":\"CE1\",\"remark\":\"Peephole\"}");
            // The lock is bound after the cat eye, with device_type 0 where the cat eye used 1.
            LockAccount.post("/app/pro/bindDevice", token, "{\"sn\":\"" + LockAccount.SN + "\",\"device_type\":0,\"model\":\"C2\",\"remark\":\"Front door\"}");
            // the versions the app stores after reading them from the lock
            LockAccount.post("/app/locks/info/store", token, "{\"sn\":\"" + LockAccount.SN + "\",\"sw_ver\":\"4.1.0\",\"ble_ver\":\"2.7.0\"}");
            LockAccount.signIn("13800000041", "secret");
            LockAccount.open(LockSettingActivity.class, LockAccount.storedLock()).findViewById(R.id.setting_cat_row).performClick();

            CatsListActivity cats = (CatsListActivity) LockAccount.next();
            // The adapter fills only after the cat-eye list arrives, so its count is polled.
            assertTrue(StartApp.until(() -> cats.adapter.getCount() == 1));
            assertEquals("Peephole", cats.adapter.getItem(0).getRemark());
            assertTrue(cats.unbindButton.isShown());
        }
    }
}
