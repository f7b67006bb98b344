/*
 * Implements press-to-record on the progress view: pressing starts the recording UI, and lifting
 * or cancelling stops it.
 */
package com.bravitor.c01.voice.bind;

import android.view.MotionEvent;
import android.view.View;

class ProgressTouchListener implements View.OnTouchListener {

        final VoiceRecordFragment owner;//持有外部类对象的引用

        ProgressTouchListener(VoiceRecordFragment owner) {
            this.owner = owner;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without record permission the press opens the fragment's dialog and returns
                    // false. As a result the view gets no further events for this gesture.
                    if (!owner.hasRecordPermission()) {
                        owner.showDeleteDialog();
                        break;
                    }
                    owner.startRecordingUi();
                    result = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    owner.stopRecordingUi();
                    break;
                // Other actions, such as moves, return true so the gesture stays with this view.
                default:
                    result = true;
                    break;
            }
            return result;
        }
    };
