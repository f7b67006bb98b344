package com.drarolin.view.library.event;

/**
 * A cat-eye was removed from the account (code 1) or its removal failed (code 0, exception holds
 * the error); the lock list refreshes on code 1.
 */
public class DrarolinDeviceRemoveEvent {

    private final String sn;
    private final int code;
    private final String exception;

    public DrarolinDeviceRemoveEvent(String devicesn, int errCode, String error) {
        sn = devicesn;
        code = errCode;
        exception = error;
    }

    public String getSn() {
        return sn;
    }

    public int getCode() {
        return code;
    }

    public String getException() {
        return exception;
    }
}
