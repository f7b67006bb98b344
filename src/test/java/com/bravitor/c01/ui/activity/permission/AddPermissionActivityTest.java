/*
 * Shares a bound lock from its owner with a second signed-up account through the permission
 * screens. Bluetooth and location are switched on first, and the users list is opened from
 * PermissionManagerActivity. The add form gets the guest's phone, the second entry of the level
 * dialog, and a start and end time. The test passes when the form finishes and the list's texts
 * include the guest's phone.
 */
package com.bravitor.c01.ui.activity.permission;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.activity.lockmanager.PermissionManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPermissionActivityTest {

    /** The owner shares the lock with another account for a time window; the shared users list shows it. */
    @Test
    public void ownerSharesTheLockWithAnotherAccount() throws Exception {
        try (LockAccount account = new LockAccount()) {
            // The guest must exist in the cloud before it can be named in the form.
            account.signUp("13800000021", "secret2");
            Lock lock = account.signInWithLock("13800000020", "C2");
            LockAccount.enableBluetoothAndLocation();
            LockAccount.open(PermissionManagerActivity.class, lock).findViewById(R.id.btn_assign_permission).performClick();
            Activity users = LockAccount.next();
            assertTrue(users instanceof AssignPermisionActivitySwipeAdapter);
            users.findViewById(R.id.right_layout).performClick();
            Activity add = LockAccount.next();
            ((EditText) add.findViewById(R.id.user_phone)).setText("13800000021");
            add.findViewById(R.id.key_level).performClick();
            // The level list is an AlertDialog, so the item is clicked through the shadow of its
            // ListView.
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1); // an ordinary user
            ((TextView) add.findViewById(R.id.start_time)).setText("2020-01-01 00:00:00");
            ((TextView) add.findViewById(R.id.end_time)).setText("2099-12-31 23:59:59");
            add.findViewById(R.id.confirm_insured_button).performClick();

            assertTrue(StartApp.until(add::isFinishing));
            assertTrue(StartApp.until(() -> StartApp.texts(users.getWindow().getDecorView()).toString().contains("13800000021")));
        }
    }
}
