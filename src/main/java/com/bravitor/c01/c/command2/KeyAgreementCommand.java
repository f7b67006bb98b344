/*
 * Builds a 129-slot request that carries caller-supplied signature data after a header word, and
 * decodes a status-1 reply into a 128-word public key and an 8-word signature read from fixed
 * offsets of the inherited data array. The getters render those arrays as hex strings and return
 * an empty string until a status-1 decode has filled them. setSignData must be called before
 * encode.
 */
package com.bravitor.c01.c.command2;

import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

public class KeyAgreementCommand extends BaseCommand{
    private int[] signData;
    private int[] signature,publicKey;
    @Override
    public boolean decode() {
        boolean flag = super.decode();
        if(!flag){
            return flag;
        }
        try{
            // Only a reply with status 1 carries key material; with any other status the fields
            // stay null, yet the method still returns true.
            if(1 == status){
                publicKey = new int[128];
                signature = new int[8];
                // The public key is read from data[2..129] and the signature from data[130..137];
                // a shorter reply makes arraycopy throw, and the catch reports false.
                System.arraycopy(data,2,publicKey,0,publicKey.length);
                System.arraycopy(data,2 + publicKey.length,signature,0,signature.length);
            }
            return true;
        }catch (Exception e){
            Logger2.error("KeyAgreementCommand decode出错" +e.toString());
            return false;
        }
    }
    public void setSignData(int[] data){
        this.signData = data;
    }

    public int[] encode() {
        //首字节为opCode|0x20，其后为签名数据
        this.data = new int[129];
        // Setting bit 0x20 on the opcode marks the header; e.g. opcode 0x05 becomes 0x25.
        this.data[0] = opCode |0x20;
        if(signData == null){
            throw new NullPointerException("sign data is null");
        }
        // signData is copied into data[1..]; more than 128 words makes arraycopy throw, and fewer
        // leave trailing zeros.
        System.arraycopy(signData,0,this.data,1,signData.length);

        return this.data;
    }

    public String getSignature() {
        if(signature == null){
            return "";
        }
        byte[] datas = ByteUtils.intsToBytes(signature);
        return ByteUtils.bytesToHex(datas);
    }
    public String getSign() {
        return getSignature();
    }
    public String getPublicKey() {
        if(publicKey == null){
            return "";
        }
        byte[] datas = ByteUtils.intsToBytes(publicKey);
        return ByteUtils.bytesToHex(datas);
    }
}
