/*
 * Immutable event carrying a camera failure description as one string, set in the constructor and
 * readable through its getter and toString.
 */
package com.drarolin.view.library.event;

public class CameraErrorEvent {

    private final String exceptionString;

    public CameraErrorEvent(String exceptionString){
        this.exceptionString = exceptionString;
    }

    public String getExceptionString(){
        return exceptionString;
    }

    /**
     * Quotes the text so leading or trailing spaces are visible in logs.
     */
    @Override
    public String toString() {
        return "CameraErrorEvent{" +
                "exceptionString='" + exceptionString + '\'' +
                '}';
    }
}
