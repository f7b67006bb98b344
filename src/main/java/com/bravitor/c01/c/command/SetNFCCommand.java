/*
 * Encodes a fixed 27-value NFC packet from the uid, key, result, mode, count, card status, card
 * type, token and secret, and decodes a result value from replies. The key, token and secret
 * setters replace null with zero arrays of 6, 4 and 4 values. setStatus writes the packet's card
 * status, not the inherited status that decode checks.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;
import com.bravitor.c01.util.Logger2;

public class SetNFCCommand extends BaseCommand {
    private int[] key;
    private int[] uid;
    private int count;
    private int index;
    private int mode;
    private int nfcStatus = 0;
    private int nfcType;
    private int result3;
    private int[] token;
    private int[] secret;

    @Override
    public boolean decode() {
        boolean res = super.decode();
        if(!res){
            return res;
        }
        try {
            if(status == 1){
                result3 = data[2];
            }
        } catch (Exception ex) {
            Logger2.error("SetNFCCommand parsing error" + ex.toString());
            return false;
        }
        return true;
    }

    public void setKey(int[] key) {
        if(key == null){
            this.key = new int [6];
        }else{
            this.key = key;
        }
    }

    public void setUid(int[] uid) {
        this.uid = uid;
    }

    public void setResult(int result) {
        this.result3 = result;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setType3(int type){
        this.nfcType = type;
    }

    public void setStatus(int status){
        this.nfcStatus = status;
    }

    public void setToken(int[] token) {
        if(token == null){
            this.token = new int[4];
        }else{
            this.token = token;
        }
    }

    public void setSecret(int[] secret) {
        if(secret == null){
            this.secret = new int[4];
        }else{
            this.secret = secret;
        }
    }

    public int[] encode() {
        // Indexes from 15 on are fixed, so uid and key must total twelve values. A 6-value uid and
        // the default 6-value key give uid at 2..7, result 8 and key 9..14, then mode 15, count
        // 16, status 17, type 18, token 19..22 and secret 23..26.
        data = new int[18 + 9];
        data[0] = (type << 5) | opCode;
        data[1] = index;
        // The uid has no null default and must be set before encode.
        System.arraycopy(uid,0,data,2,uid.length);
        data[2 + uid.length] = result3;
        System.arraycopy(key,0,data,2 + uid.length + 1,key.length);
        data[15] = mode;
        data[15 + 1] = count;
        data[15 + 2] = nfcStatus;
        data[15 + 3] = nfcType;
        System.arraycopy(token,0,data,15 + 4,token.length);
        System.arraycopy(secret,0,data,15 + 4 + token.length,secret.length);
        return data;
    }

    public int getResult3() {
        return result3;
    }
    /**
     * Codes with no case fall back to unknown_error; 8 and 9 reuse the shared command strings.
     */
    public static int getMessageResId(int code) {
        int messageId = R.string.unknown_error;
        switch (code) {
            case 2:
                messageId = R.string.nfc_command_error_2;
                break;
            case 3:
                messageId = R.string.nfc_command_error_3;
                break;
            case 4:
                messageId = R.string.nfc_command_error_4;
                break;
            case 5:
                messageId = R.string.nfc_command_error_5;
                break;
            case 6:
                messageId = R.string.nfc_command_error_6;
                break;
            case 7:
                messageId = R.string.nfc_command_error_7;
                break;
            case 8:
                messageId = R.string.command_error_8;
                break;
            case 9:
                messageId = R.string.command_error_9;
                break;
            default:
                break;
        }
        return messageId;
    }
}
