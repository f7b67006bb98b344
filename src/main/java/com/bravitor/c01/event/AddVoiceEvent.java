/*
 * Wraps one VoiceInfo, set once by the constructor; no getter is declared.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.VoiceInfo;

public class AddVoiceEvent {
    private VoiceInfo voiceInfo;

    public AddVoiceEvent(VoiceInfo voiceInfo) {
        this.voiceInfo = voiceInfo;
    }
}
