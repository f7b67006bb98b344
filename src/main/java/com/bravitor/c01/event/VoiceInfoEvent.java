/*
 * Carries one VoiceInfo, fixed by the constructor and read with getVoiceInfo; nothing can replace
 * it.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.VoiceInfo;

public class VoiceInfoEvent {
    private VoiceInfo voiceInfo;

    public VoiceInfoEvent(VoiceInfo voiceInfo) {
        this.voiceInfo = voiceInfo;
    }

    public VoiceInfo getVoiceInfo() {
        return voiceInfo;
    }
}
