/*
 * Immutable event carrying one tag string, fixed at construction.
 */
package com.drarolin.view.library.event;

public class CallOwnerEvent {

    private final String mTag;

    public CallOwnerEvent(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }


}
