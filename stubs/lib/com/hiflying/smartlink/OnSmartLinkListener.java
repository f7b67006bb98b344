package com.hiflying.smartlink;

/**
 * Stand-in for HiFlying SmartLink's OnSmartLinkListener.
 */
public interface OnSmartLinkListener {

    /** A module has answered: it follows onLinked. */
    void onCompleted();

    /** No module answered in time. */
    void onTimeOut();

    /** A module has joined the network. */
    void onLinked(SmartLinkedModule module);
}
