/*
 * When the round progress bar reports completion, recording stops through stopRecordingUi, the
 * same call used when the finger lifts.
 */
package com.bravitor.c01.voice.bind;

import com.bravitor.customview.RoundProgressBar;

class ProgressFinishListener implements RoundProgressBar.ProgressListener {

        final VoiceRecordFragment owner;//持有外部类对象的引用

        ProgressFinishListener(VoiceRecordFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onComplete() {
            owner.stopRecordingUi();
        }
    };
