/*
 * Posts a SetIconRunnable through the owning fragment's UI handler when voice playback finishes,
 * and skips it if that handler is null, so the play icon is shown again.
 */
package com.bravitor.c01.voice.bind;

import com.bravitor.c01.audio.VoicePlayer;

class AudioCompleteListener implements VoicePlayer.PlayFinishListener {

        final VoiceRecordFragment owner;//持有外部类对象的引用

        AudioCompleteListener(VoiceRecordFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onPlayFinish() {
            if (owner.uiHandler != null) {
                owner.uiHandler.post(new SetIconRunnable(this));
            }
        }
    };
