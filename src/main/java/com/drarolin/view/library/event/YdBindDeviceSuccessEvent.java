/*
 * Empty marker event: no fields, so its type is all it carries.
 */
package com.drarolin.view.library.event;

public class YdBindDeviceSuccessEvent {
    public YdBindDeviceSuccessEvent() {
    }
}
