/*
 * Mutable event holding one control_type string, read and written through getType and setType.
 */
package com.drarolin.view.library.event;

public class ControlReplyEvent {

    private String control_type;

    public String getType() {
        return control_type;
    }

    public void setType(String control_type) {
        this.control_type = control_type;
    }

    @Override
    public String toString() {
        return "CallEvent{" +
                "control_type='" + control_type + '\'' +
                '}';
    }
}
