/*
 * When playback ends, marks the play button selected, removing its click listener for the change
 * and then giving it back to the activity.
 */
package com.bravitor.c01.ui.fragment.event;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final AlarmVideoActivity activity;

    VideoCompletionListener(AlarmVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.playButton.setOnClickListener(null);
        activity.playButton.setSelected(true);
        activity.playButton.setOnClickListener(activity);
    }
}
