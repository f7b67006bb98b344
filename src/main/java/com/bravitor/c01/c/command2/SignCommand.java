/*
 * Encodes a 129-slot frame whose header is opcode|0x20 and whose remaining slots hold the caller's
 * signature data; setSignData must precede encode, otherwise it throws NullPointerException.
 */
package com.bravitor.c01.c.command2;

import com.bravitor.c01.c.command.BaseCommand;

public class SignCommand extends BaseCommand{
    private int[] signData;
    @Override
    public boolean decode() {
        return super.decode();
    }

    public SignCommand() {
        super();
    }

    public void setSignData(int[] data) {
        this.signData = data;
    }

    public int[] encode() {
        //首字节为opCode|0x20，其后为签名数据
        this.data = new int[129];
        this.data[0] = opCode |0x20;
        if(signData == null){
            throw new NullPointerException("sign2 data is null");
        }
        // signData longer than 128 words makes arraycopy throw, and shorter data leaves zeros at
        // the end.
        System.arraycopy(signData,0,this.data,1,signData.length);

        return this.data;
    }
}
