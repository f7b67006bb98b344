/*
 * Refreshes the video time labels and the seek bar every 500 ms while message 1 keeps reposting
 * itself.
 */
package com.bravitor.c01.ui.fragment.event;

import android.os.Handler;
import android.os.Message;

class VideoProgressHandler extends Handler {
    final AlarmVideoActivity activity;

    VideoProgressHandler(AlarmVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                int currentPosition = this.activity.videoView.getCurrentPosition();
                int totalDuration = this.activity.videoView.getDuration();

                // While playing, pendingSeek keeps the last position. videoPrepared is false when
                // the position has not moved since the last tick, for example 1000 then 1000, and
                // true when it has moved.
                if (this.activity.videoView != null && this.activity.videoView.isPlaying()) {
                    if (this.activity.pendingSeek == currentPosition) {
                        this.activity.videoPrepared = false;
                    } else {
                        this.activity.videoPrepared = true;
                    }

                    this.activity.pendingSeek = currentPosition;
                }

                this.activity.showTime(this.activity.currentTimeText, currentPosition);
                this.activity.showTime(this.activity.totalTimeText, totalDuration);
                this.activity.videoSeekBar.setMax(totalDuration);
                this.activity.videoSeekBar.setProgress(currentPosition);
                this.activity.mHandler.sendEmptyMessageDelayed(1, 500);
        }
    }
}
