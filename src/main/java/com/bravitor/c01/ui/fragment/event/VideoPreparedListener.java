/*
 * Keeps the prepared player on the activity and sets both channels to full player volume.
 */
package com.bravitor.c01.ui.fragment.event;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final AlarmVideoActivity activity;

    VideoPreparedListener(AlarmVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        activity.mediaPlayer = mediaPlayer;
        mediaPlayer.setVolume(1.0f, 1.0f);
    }
}
