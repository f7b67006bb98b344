/*
 * Posted by LiveViewHandler a second after listening starts; marks the speak button selected and
 * starts speaking.
 */
package com.bravitor.c01.ui.activity.video;

class SelectedRunnable implements Runnable {
    final LiveViewHandler handler;

    SelectedRunnable(LiveViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        handler.activity.speakButton.setSelected(true);
        handler.activity.startSpeaking();
    }
}
