package com.bravitor.c01.event;

/**
 * Holds one String set at construction; with no setter, it never changes.
 */
public class QrScanEvent {
    private String result;

    public QrScanEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
