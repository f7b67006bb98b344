/*
 * Encodes a status packet with a length-prefixed payload and a length-prefixed extra block around
 * type4 and subtype. decode stores one reply code in either responseCode or ackCode, depending on
 * the inherited status.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.Logger2;

public class SetStatusCommand extends BaseCommand {

    private int type4;
    private int subtype;
    private int[] payload5;
    private int[] extra5;
    /**
     * Both codes stay -1 until a decode sets them: responseCode for status 1, ackCode for any
     * other status.
     */
    private int responseCode = -1;
    private int ackCode = -1;

    @Override
    public boolean decode() {
        // Returns false when the base decode fails. data[2] goes to responseCode for status 1 and
        // to ackCode otherwise. A missing index is logged and returns false.
        boolean res = super.decode();
        if(!res){
            return res;
        }
        try {
            if(status == 1){
                this.responseCode = data[2];
            }else{
                this.ackCode = data[2];
            }
        } catch (Exception ex) {
            Logger2.error("解析出错" + ex.toString());
            return false;
        }
        return true;
    }

    public void setExtra(int[] extra) {
        this.extra5 = extra;
    }

    public void setPayload(int[] payload) {
        this.payload5 = payload;
    }

    public void setType4(int type) {
        this.type4 = type;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int[] encode() {
        // Payload and extra are each prefixed with their length
        data = new int[5 + payload5.length + extra5.length];
        data[0] = (this.type << 5) | opCode;
        data[1] = payload5.length;
        System.arraycopy( payload5, 0, data,2, payload5.length);
        data[2 + payload5.length] = type4;
        data[2 + payload5.length + 1] = subtype;
        data[2 + payload5.length + 2] = extra5.length;
        System.arraycopy( extra5, 0, data,2 + payload5.length + 3, extra5.length);
        return data;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
