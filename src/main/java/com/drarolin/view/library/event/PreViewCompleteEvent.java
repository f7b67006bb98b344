/*
 * Immutable event carrying one tag string fixed at construction.
 */
package com.drarolin.view.library.event;

public class PreViewCompleteEvent {

    private final String tag;

    public PreViewCompleteEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
