/*
 * Serializable pair of agreement records: s_data holds a Protocol and p_data a Privacy, and both
 * of those types are Serializable too.
 */
package com.bravitor.c01.httpresult;

import java.io.Serializable;

public class AgreeUpdate implements Serializable {

    private Protocol s_data;

    private Privacy p_data;

    public AgreeUpdate() {
    }

    public Privacy getP_data() {
        return p_data;
    }

    public Protocol getS_data() {
        return s_data;
    }

    public void setP_data(Privacy p_data) {
        this.p_data = p_data;
    }

    public void setS_data(Protocol s_data) {
        this.s_data = s_data;
    }

    /**
     * Argument order is Protocol first, then Privacy, matching s_data then p_data.
     */
    public AgreeUpdate(Protocol s_data, Privacy p_data) {


        this.s_data = s_data;
        this.p_data = p_data;
    }
}
