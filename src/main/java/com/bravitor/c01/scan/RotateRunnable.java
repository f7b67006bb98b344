/*
 * Starts an endless spin of the owner's refresh icon. The animator is built once, one full turn
 * every 2600 ms at constant speed, and reused; each run retargets it to the current icon view
 * before starting.
 */
package com.bravitor.c01.scan;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

class RotateRunnable implements Runnable {
    final SearchDeviceFragment owner;

    RotateRunnable(SearchDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.rotateAnimator == null) {
            owner.rotateAnimator = ObjectAnimator.ofFloat(owner.refreshIcon, "rotation", 0, 360);
            owner.rotateAnimator.setDuration(2600);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            owner.rotateAnimator.setInterpolator(linearInterpolator);
            // 动画播放次数 = infinite时,动画无限重复
            owner.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        owner.rotateAnimator.setTarget(owner.refreshIcon);
        owner.rotateAnimator.start();
    }
}
