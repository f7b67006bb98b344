/*
 * Immutable event carrying one scan result string, returned by getmScanResult and quoted in
 * toString.
 */
package com.drarolin.view.library.event;

public class ScanResultEvent {

    private final String mScanResult;

    public ScanResultEvent(String sanResult) {
        this.mScanResult = sanResult;
    }

    public String getmScanResult() {
        return mScanResult;
    }

    @Override
    public String toString() {
        return "ScanResultEvent{" +
                "mScanResult='" + mScanResult + '\'' +
                '}';
    }
}
