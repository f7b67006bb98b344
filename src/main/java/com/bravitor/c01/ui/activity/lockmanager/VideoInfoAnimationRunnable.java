/*
 * Starts activity.rotateAnimation on loadingImage each time it runs, reading both fields at run
 * time rather than at construction.
 */
package com.bravitor.c01.ui.activity.lockmanager;

class VideoInfoAnimationRunnable implements Runnable {
    final YJVideoInfoActivity activity;

    VideoInfoAnimationRunnable(YJVideoInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 执行动画
        if (activity.rotateAnimation != null) {
            activity.loadingImage.startAnimation(activity.rotateAnimation);
        } else {
            activity.loadingImage.setAnimation(activity.rotateAnimation);
            activity.loadingImage.startAnimation(activity.rotateAnimation);
        }
    }
}
