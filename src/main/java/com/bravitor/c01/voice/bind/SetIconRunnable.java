/*
 * Puts the play icon back above the play button's text. It reaches the fragment through the
 * listener's owner field and runs wherever AudioCompleteListener posted it.
 */
package com.bravitor.c01.voice.bind;

import android.graphics.drawable.Drawable;

import com.bravitor.c01.R;

class SetIconRunnable implements Runnable {
        final AudioCompleteListener owner;

        SetIconRunnable(AudioCompleteListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            Drawable drawable = owner.owner.getResources().getDrawable(
                    R.drawable.play_icon);
            owner.owner.playButton.setCompoundDrawablesWithIntrinsicBounds(
                    null, drawable, null, null);
        }
    };
