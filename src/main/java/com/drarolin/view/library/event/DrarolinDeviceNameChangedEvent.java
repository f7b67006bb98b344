/*
 * Immutable event reporting a name change. It holds a device serial, the new name, an int code and
 * an error text, all fixed together in the constructor and exposed only through getters.
 */
package com.drarolin.view.library.event;

public class DrarolinDeviceNameChangedEvent {

    private final String sn;
    private final String newName;
    private final int code;
    private final String exception;

    /**
     * Argument order is serial, new name, code, error text, and each one is stored unchanged.
     */
    public DrarolinDeviceNameChangedEvent(String devicesn, String newname, int errCode, String error) {
        sn = devicesn;
        newName = newname;
        code = errCode;
        exception = error;
    }

    public int getCode() {
        return code;
    }

    public String getException() {
        return exception;
    }

    public String getNewName() {
        return newName;
    }

    public String getSn() {
        return sn;
    }
}
