package com.hiflying.smartlink;

/**
 * Stand-in for HiFlying SmartLink (OnSmartLinkListener, obfuscated names kept).
 */
public interface t {

    /** A module has answered: it follows a(v). */
    void onCompleted();

    /** No module answered in time. */
    void d();

    /** A module has joined the network. */
    void a(v module);
}
