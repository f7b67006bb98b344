/*
 * Checks a drawn gesture against the stored one for GestureVerificationActivity. Each new stroke
 * clears the old pattern. A finished pattern is turned into a string and compared with
 * savedPattern, and the activity moves to CORRECT or ERROR.
 */
package com.bravitor.c01.ui.activity.account;

import com.bravitor.c01.customview.gesturelock.DensityUtils;
import com.bravitor.c01.customview.gesturelock.LockPatternView;

import java.util.List;

class GestureVerifyListener implements LockPatternView.PatternListener {

    final GestureVerificationActivity activity;

    GestureVerifyListener(GestureVerificationActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onPatternStart() {
        activity.patternView.clearPattern();
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // A null pattern counts as a wrong attempt rather than being ignored.
        if (pattern != null) {
            if (DensityUtils.patternToString(pattern).equals(activity.savedPattern)) {
                activity.updateStage(GestureVerificationActivity.PatternState.CORRECT);
            } else {
                activity.updateStage(GestureVerificationActivity.PatternState.ERROR);
            }
        } else {
            activity.updateStage(GestureVerificationActivity.PatternState.ERROR);
        }
    }
}
