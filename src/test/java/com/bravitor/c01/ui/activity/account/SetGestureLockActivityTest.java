/*
 * Sets a pattern lock through the real screens, then checks that the launcher asks for it. The
 * account screen's switch starts SetGestureLockActivity, which is built from that started intent.
 * The same four-cell pattern is drawn twice, with the looper run for a second in between, to set
 * it and then confirm it. Both controllers are torn down before the launch.
 */
package com.bravitor.c01.ui.activity.account;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.bravitor.c01.R;
import com.bravitor.c01.prefs.UserSession;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.LockAccount;
import start.StartApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetGestureLockActivityTest {

    /** A gesture set from the account screen is asked for at the next start and on returns from the background. */
    @Test
    public void storedGestureIsAskedForAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AccountInfoActivity> account = Robolectric.buildActivity(AccountInfoActivity.class).setup();
        ((CompoundButton) account.get().findViewById(R.id.gesture_switch)).setChecked(true);
        ActivityController<SetGestureLockActivity> set =
                Robolectric.buildActivity(SetGestureLockActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        View patternView = set.get().findViewById(R.id.lock_pattern_view);
        draw(patternView);
        // Advances the main looper by a second, so work posted after the first stroke runs before
        // the confirming stroke.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(patternView); // the same pattern again, to confirm
        assertTrue(set.get().isFinishing());
        assertTrue(UserSession.isGestureVerificationEnabled()); // ForegroundCallbacks' re-check
        set.pause().stop().destroy();
        account.pause().stop().destroy();

        assertTrue(LockAccount.launch() instanceof GestureVerificationActivity);
        StartApp.closeAll();
    }

    /** Drags a finger through the top row of the 3x3 grid and down to the middle right cell. */
    private static void draw(View view) {
        // Cells are square and the grid is centred in the view: a 300x360 px view gives a cell of
        // 100, left 0 and top 30.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2, top = (view.getHeight() - 3 * cell) / 2;
        int[][] cells = {{0, 0}, {0, 1}, {0, 2}, {1, 2}}; // row, column
        long down = SystemClock.uptimeMillis();
        // There is one event more than there are cells. With i from 0 to 4, the first cell gets
        // DOWN, the next cells get MOVE, and i = 4 gets UP on the last cell again. Each event
        // comes 50 ms after the previous one.
        for (int i = 0; i <= cells.length; i++) {
            int[] c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action,
                    left + (c[1] + .5f) * cell, top + (c[0] + .5f) * cell, 0));
        }
    }
}
