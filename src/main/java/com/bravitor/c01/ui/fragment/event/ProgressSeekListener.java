/*
 * Lets the user drag the video seek bar. The time label follows the thumb, the periodic update
 * (message 1) pauses while the thumb is held, and releasing it seeks the video and restarts the
 * updates.
 */
package com.bravitor.c01.ui.fragment.event;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AlarmVideoActivity activity;

    ProgressSeekListener(AlarmVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.showTime(activity.currentTimeText, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.mHandler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int destPosition = seekBar.getProgress();
        activity.videoView.seekTo(destPosition);
        activity.mHandler.sendEmptyMessage(1);
    }
}
