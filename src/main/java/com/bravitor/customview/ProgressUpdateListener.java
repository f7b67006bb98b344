/*
 * Copies each animator frame into the RoundProgressBar's progress and redraws it.
 */
package com.bravitor.customview;

import android.animation.ValueAnimator;

class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final RoundProgressBar bar;

        ProgressUpdateListener(RoundProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Needs Integer values, as from ValueAnimator.ofInt.
            this.bar.progress = (Integer) valueAnimator.getAnimatedValue();
            this.bar.invalidate();
        }
    }
