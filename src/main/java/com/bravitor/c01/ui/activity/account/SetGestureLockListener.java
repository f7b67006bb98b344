/*
 * Drives the two-step gesture setup in SetGestureLockActivity. A first pattern of at least four
 * cells is copied into firstPattern and reported as CORRECT. A shorter first pattern is reported
 * as LESSERROR and is not kept. Once firstPattern is set, each later pattern is compared with it
 * and reported as CONFIRMCORRECT or CONFIRMERROR.
 */
package com.bravitor.c01.ui.activity.account;

import com.bravitor.c01.customview.gesturelock.LockPatternView;

import java.util.ArrayList;
import java.util.List;

class SetGestureLockListener implements LockPatternView.PatternListener {

    final SetGestureLockActivity activity;

    SetGestureLockListener(SetGestureLockActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onPatternStart() {
        activity.patternView.clearPattern();
        activity.patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // For example, a three-cell first stroke gives LESSERROR and the user must draw again,
        // while a five-cell stroke becomes firstPattern.
        if (activity.firstPattern == null && pattern.size() >= 4) {
            activity.firstPattern = new ArrayList<>(pattern);
            activity.updateStage(SetGestureLockActivity.SetGestureLockResult.CORRECT, pattern);
        } else if (activity.firstPattern == null && pattern.size() < 4) {
            activity.updateStage(SetGestureLockActivity.SetGestureLockResult.LESSERROR, pattern);
        } else if (activity.firstPattern != null) {
            if (activity.firstPattern.equals(pattern)) {
                activity.updateStage(SetGestureLockActivity.SetGestureLockResult.CONFIRMCORRECT,
                        pattern);
            } else {
                activity.updateStage(SetGestureLockActivity.SetGestureLockResult.CONFIRMERROR,
                        pattern);
            }
        }
    }
}
