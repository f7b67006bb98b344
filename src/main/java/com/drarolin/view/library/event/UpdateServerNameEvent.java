/*
 * Immutable event carrying one name string, given at construction and never changed.
 */
package com.drarolin.view.library.event;

public class UpdateServerNameEvent {
    private final String mName;

    public UpdateServerNameEvent(String n){
        mName = n;
    }

    public String getName(){
        return mName;
    }
}
