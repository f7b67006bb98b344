/*
 * Builds a 20-entry frame with the header in slot 0 and the payload copied from slot 1. The buffer
 * is allocated once and reused, so each encode returns the same array; a payload longer than 19
 * entries makes arraycopy throw.
 */
package com.bravitor.c01.c.ota.response;

public class OtaFrame {
    private int header;
    private int[] payload,buffer;
    public void setHeader(int header) {
        this.header = header;

    }

    public void setPayload(int[] payload) {
        this.payload = payload;
    }

    public int[] encode() {
        if(buffer == null){
            buffer = new int[20];
        }
        buffer[0] = this.header;
        System.arraycopy(payload, 0, buffer, 0+1, payload.length);
        return buffer;
    }
}
