/*
 * Adds 30 to a UIActivityIndicatorView's startAngle, redraws, and reposts its refreshTask after 50
 * ms.
 */
package com.bravitor.customview;

class SpinnerRunnable implements Runnable {
        final UIActivityIndicatorView view;

        SpinnerRunnable(UIActivityIndicatorView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // When refreshTask is this runnable, twelve ticks add 360, about 600 ms.
            this.view.startAngle += 30;
            this.view.invalidate();
            this.view.handler.postDelayed(this.view.refreshTask, 50);
        }
    }
