/*
 * Sets the music stream volume directly to the seek bar's progress, so the bar's range must match
 * the stream's volume range. Flags 0 show no system volume UI, and the touch callbacks do nothing.
 */
package com.bravitor.c01.ui.fragment.event;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AlarmVideoActivity activity;

    VolumeSeekListener(AlarmVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
