/*
 * Declares one no-argument hook, onTrigger, for implementers to react to.
 */
package com.bravitor.c01.pulllist;

public interface Callback {
    public void onTrigger();
}
