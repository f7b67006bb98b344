/*
 * Serializable record with the same five string fields as Privacy: pid, is_update, url,
 * update_time and is_agree. Each field is settable, and there is both an empty and an all-fields
 * constructor.
 */
package com.bravitor.c01.httpresult;

import java.io.Serializable;

public class Protocol implements Serializable {
    private String pid;
    private String is_update;
    private String url;
    private String update_time;
    /**
     * is_update and is_agree are kept as text, so comparisons against them are string comparisons.
     */
    private String is_agree;

    /**
     * Leaves every field null, so getters return null until the matching setter or the full
     * constructor has run.
     */
    public Protocol() {

    }

    public String getIs_agree() {
        return is_agree;
    }

    public String getIs_update() {
        return is_update;
    }

    public String getPid() {
        return pid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUrl() {
        return url;
    }

    public void setIs_agree(String is_agree) {
        this.is_agree = is_agree;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Parameters follow field order and are all String, so the compiler cannot catch swapped
     * arguments; keep this order when calling.
     */
    public Protocol(String pid, String is_update, String url, String update_time, String is_agree) {


        this.pid = pid;
        this.is_update = is_update;
        this.url = url;
        this.update_time = update_time;
        this.is_agree = is_agree;
    }
}
