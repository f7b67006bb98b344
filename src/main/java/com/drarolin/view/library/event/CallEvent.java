/*
 * Mutable message holding type, mode, url and from strings on top of whatever CmdInfo declares.
 * All four start as null and are filled through setters. It implements Serializable, so instances
 * can be written with Java serialization.
 */
package com.drarolin.view.library.event;

import com.drarolin.net.library.device.bean.CmdInfo;

import java.io.Serializable;

public class CallEvent  extends CmdInfo implements Serializable{
    private String type;
    private String mode;
    private String url;
    private String from;


    public String getFrom() {
        return from;
    }

    public String getMode() {
        return mode;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }


    public void setFrom(String from) {
        this.from = from;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints only the four fields declared here; nothing inherited from CmdInfo appears.
     */
    @Override
    public String toString() {
        return "CallEvent{" +
                "type='" + type + '\'' +
                ", mode='" + mode + '\'' +
                ", url='" + url + '\'' +
                ", from='" + from + '\'' +
                '}';
    }
}
