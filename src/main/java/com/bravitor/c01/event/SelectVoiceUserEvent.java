/*
 * Carries one Fingerprint, fixed by the constructor and read with getFingerprint; nothing can
 * replace it afterwards.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Fingerprint;

public class SelectVoiceUserEvent {
    private Fingerprint fingerprint;

    public SelectVoiceUserEvent(Fingerprint fingerprint) {
        this.fingerprint = fingerprint;
    }

    public Fingerprint getFingerprint() {
        return fingerprint;
    }
}
