/*
 * Runs the temporary-password flow for a C2 lock. It goes from the token list to the add screen
 * and picks the first type, then reads the content screen that opens after confirming. It checks
 * that the eight-digit password is shown, that it is copied to the clipboard, and that the list
 * still open below ends up holding that one token.
 */
package com.bravitor.c01.ui.activity.token;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddTokenActivityTest {

    /** A temporary password made by the cloud is shown, copied for sharing, and listed for the lock. */
    @Test
    public void newTemporaryPasswordIsSharedAndListed() throws Exception {
        try (LockAccount account = new LockAccount()) {
            // The lock returned by signing in is passed to open, so the list belongs to that lock.
            Activity tokens = LockAccount.open(TokenManagerActivitySwipeAdapter.class, account.signInWithLock("13800000030", "C2"));
            tokens.findViewById(R.id.right_layout).performClick();
            Activity add = LockAccount.next();
            add.findViewById(R.id.txt_type).performClick();
            // The click above opened the type picker as the latest dialog; its item 0 is chosen.
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            add.findViewById(R.id.confirm_button).performClick();
            // The test goes on only once the add screen is finishing, before it takes the next
            // started screen.
            assertTrue(StartApp.until(add::isFinishing));

            Activity content = LockAccount.next();
            String password = ((TextView) content.findViewById(R.id.txt_token)).getText().toString();
            assertTrue(password.matches("\\d{8}"));
            content.findViewById(R.id.txt_copy).performClick();
            ClipboardManager clipboard = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
            assertTrue(clipboard.getText().toString().contains(password));
            // The first screen is still referenced, and the cast exposes its adapter.
            TokenManagerActivitySwipeAdapter list = (TokenManagerActivitySwipeAdapter) tokens;
            // The list updates asynchronously, so the test polls until it holds exactly one token,
            // which must be the password that was just shown.
            assertTrue(StartApp.until(() -> list.adapter.getCount() == 1));
            assertEquals(password, ((Token) list.adapter.getItem(0)).getPassword());
        }
    }
}
