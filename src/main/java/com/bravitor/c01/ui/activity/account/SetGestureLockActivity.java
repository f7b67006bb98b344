/*
 * Runs the gesture-password setup screen: initView wires the pattern view and the reset text to
 * listeners that receive this activity, then calls startGestureSetup to show the first prompt.
 * Each stage change goes through updateStage, which sets the status text and color from the stage
 * and then clears, flags or stores the pattern; only CONFIRMCORRECT writes to UserSession and
 * closes the screen.
 */
package com.bravitor.c01.ui.activity.account;

import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.customview.gesturelock.DensityUtils;
import com.bravitor.c01.customview.gesturelock.LockPatternView;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.customview.TitleBar;

import java.util.List;

/**
 * Sets the gesture password: the pattern is drawn, then drawn again to confirm. A confirmed pattern
 * is stored and switches gesture unlock and the background re-check on.
 */
public class SetGestureLockActivity extends BaseActivity {
    LockPatternView patternView;
    /**
     * Set to null by startGestureSetup; no other line in this class assigns it.
     */
    List<LockPatternView.PatternCell> firstPattern;
    private TextView statusText;

    /**
     * Each stage pairs a status message with its text color.
     */
    enum SetGestureLockResult {
        DEFAULT(R.string.gesture_draw_pattern, R.color.themeColor),
        CORRECT(R.string.gesture_draw_again, R.color.themeColor),
        LESSERROR(R.string.gesture_too_short, R.color.remindColor),
        CONFIRMERROR(R.string.gesture_not_match, R.color.remindColor),
        CONFIRMCORRECT(R.string.gesture_set_success, R.color.themeColor);

        /**
         * messageRes and colorRes are resource ids that updateStage reads for the status text and
         * its color.
         */
        SetGestureLockResult(int msgRes, int colorRes) {
            messageRes = msgRes;
            this.colorRes = colorRes;
        }

        private final int messageRes;
        private final int colorRes;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_set_gesture_lock, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View contentView) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.gesture_set_title);
        statusText = findViewById(R.id.status_text);
        patternView = findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternListener(new SetGestureLockListener(this));
        findViewById(R.id.reset_gesture_text).setOnClickListener(new GestureLockClickListener(this));
        // Must run after statusText and patternView are found, since updateStage writes to both.
        startGestureSetup();
    }

    /**
     * Starts over: the next pattern drawn is a first pattern again.
     */
    void startGestureSetup() {
        firstPattern = null;
        patternView.clearPattern();
        updateStage(SetGestureLockResult.DEFAULT, null);
    }

    /**
     * pattern is read only for CONFIRMCORRECT, so other stages may pass null, as startGestureSetup
     * does.
     */
    void updateStage(SetGestureLockResult stage, List<LockPatternView.PatternCell> pattern) {
        statusText.setText(stage.messageRes);
        statusText.setTextColor(getResources().getColor(stage.colorRes));
        switch (stage) {
            case CORRECT:
                patternView.clearPattern(300L);
                break;
            case LESSERROR:
            case CONFIRMERROR:
                // Both errors show the pattern in ERROR mode and clear it with 800, longer than
                // the 300 given after a first pattern.
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                patternView.clearPattern(800L);
                break;
            case CONFIRMCORRECT:
                // The pattern is saved as DensityUtils.patternToString text before the flags are
                // set and the screen closes.
                UserSession.setGesturePassword(DensityUtils.patternToString(pattern));
                UserSession.setGestureEnabled(true);
                UserSession.setGestureVerified(true);
                showToastById(R.string.gesture_set_success);
                finish();
                break;
            default:
                break;
        }
    }
}
