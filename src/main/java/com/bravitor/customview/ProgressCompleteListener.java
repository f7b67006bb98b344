/*
 * Drives a RoundProgressBar from an animator: each frame stores the value as progress, redraws,
 * and notifies the listener on a frame equal to 100.
 */
package com.bravitor.customview;

import android.animation.ValueAnimator;

class ProgressCompleteListener implements ValueAnimator.AnimatorUpdateListener {
        final RoundProgressBar bar;

        ProgressCompleteListener(RoundProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Needs Float values, as from ValueAnimator.ofFloat; 100.0f is compared exactly.
            this.bar.progress = (Float) valueAnimator.getAnimatedValue();
            if (this.bar.progressListener != null && this.bar.progress == 100.0f) {
                this.bar.progressListener.onComplete();
            }
            this.bar.invalidate();
        }
    }
