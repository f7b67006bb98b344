/*
 * Copies the timer's text to the record status label. It stops recording once elapsed reaches
 * 1000*60*3 = 180000 while the record button is still selected.
 */
package com.bravitor.c01.ui.activity.video;

class UpdateTimeRunnable implements Runnable {
    final LiveViewActivity.RecordTimerThread timer;

    UpdateTimeRunnable(LiveViewActivity.RecordTimerThread recordTimerThread) {
        this.timer = recordTimerThread;
    }

    @Override
    public void run() {
        this.timer.activity.recordStatusText.setText(timer.timeText);

        if (timer.elapsed >= 1000 * 60 * 3) {
            // Deselecting before stopping means later ticks past the limit do not stop recording
            // again.
            if (timer.activity.recordButton.isSelected()) {
                timer.activity.recordButton.setSelected(false);
                timer.activity.stopRecording();
            }
        }
    }
}
