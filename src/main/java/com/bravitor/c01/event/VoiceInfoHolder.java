/*
 * Wraps one VoiceInfo entity given at construction and returns it unchanged from its getter.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.VoiceInfo;

public class VoiceInfoHolder {
    private VoiceInfo voiceInfo;

    public VoiceInfoHolder(VoiceInfo voiceInfo) {
        this.voiceInfo = voiceInfo;
    }

    public VoiceInfo getVoiceInfo() {
        return voiceInfo;
    }
}
