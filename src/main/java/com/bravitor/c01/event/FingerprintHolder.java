/*
 * Wraps a single Fingerprint entity passed in at construction, with a getter and no setter.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Fingerprint;

public class FingerprintHolder {
    private Fingerprint fingerprint;

    public FingerprintHolder(Fingerprint fingerprint) {
        this.fingerprint = fingerprint;
    }

    public Fingerprint getFingerprint() {
        return fingerprint;
    }
}
