/*
 * Holds the raw data and the reply header shared by the command types, and decodes that header.
 * Subclasses call decode here first and parse their own fields only when it returns true, using
 * the type, opCode and status it sets. The reply array comes in through setData, while subclass
 * encode methods overwrite the same data field with the outgoing frame.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.Logger2;

public class BaseCommand {
    protected int[] sendData;
    protected int[] data;
    protected int type;
    protected int opCode;
    protected int status;
    protected int result;

    public int extra;
    private int[] payload;

    public BaseCommand(){

    }

    public BaseCommand(int[] sendData) {
        this.sendData = sendData;
    }

    public void setOpCode(int opCode){
        this.opCode = opCode;
    }

    public int getOpCode(){
        return this.opCode;
    }

    public int[] getData() {
        return data;
    }

    public int[] getSendData() {
        return sendData;
    }

    public int getResult() {
        return result;
    }

    public int getResultCode() {
        return getResult();
    }

    public void printInfo() {
        Logger2.info("BLECommand type=" + type + " opCode=" + opCode + " status=" + status + " result=" + result);
    }

    public int getType(){
        return this.type;
    }

    public int getStatus(){
        return status;
    }

    public boolean decode() {

        if (data == null) {
            Logger2.error("BLECommand decode = null");
            return false;
        }

        if (data.length < 2) {
            Logger2.error("BLECommand decode.length = " + data.length);
            return false;
        }

        try {

            // The first value packs a 3-bit type above a 5-bit opCode: 67 splits into 67>>5 = 2
            // and 67&0x1f = 3.
            type = data[0] >> 5;


            opCode = data[0] & 0x1f;
            status = data[1];

            // OpCode 0x19 never reads a result; for any other opCode, status 0 takes the result
            // code from data[2].
            if (opCode != 0x19) {
                if (status == 0) {
                    result = data[2];
                }
            }

            // Type 4 replies need at least 9 values; a shorter one throws, is logged and returns
            // false, with type, opCode and status already set.
            if (type == 0x4) {
                extra = data[8];
                payload = new int[4];

                System.arraycopy(data,4,payload,0,4);
            }

            return true;

        } catch (Exception e) {
            Logger2.error("BLECommand decode Data error");
        }

        return false;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(int[] data) {
        this.data = data;
    }

}
