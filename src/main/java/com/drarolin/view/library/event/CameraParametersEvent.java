/*
 * Event wrapping one Camera.Parameters; the field stores the reference passed in, so later edits
 * to that object show through.
 */
package com.drarolin.view.library.event;

import android.hardware.Camera;

public class CameraParametersEvent {

    private final Camera.Parameters parameters;

    public CameraParametersEvent(Camera.Parameters pa) {
        parameters = pa;
    }

    public Camera.Parameters getParameters(){
        return parameters;
    }
}
