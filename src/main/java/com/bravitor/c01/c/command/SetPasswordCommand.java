/*
 * Encodes a password packet from the index, password, result, mask, three flags, a status, token,
 * secret and an optional extra block. Replies are decoded into a result value, which getPasswordId
 * also returns. The mask, token and secret setters replace null with zero arrays of 6, 4 and 4
 * values. setStatus writes status3 into the packet, not the inherited status that decode checks.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;
import com.bravitor.c01.util.Logger2;

public class SetPasswordCommand extends BaseCommand {
    private int index;
    private int[] password;
    private int[] mask;
    private int flagA;
    private int result4 = 0;
    private int status3 = 0;
    private int flagB;
    private int flagC;
    private int[] token;
    private int[] secret;

    private int[] extra3;

    @Override
    public boolean decode() {
        boolean res = super.decode();
        if(!res){
            return res;
        }
        try {
            if(status == 1){
                result4 = data[2];
            }
        } catch (Exception ex) {
            Logger2.error("SetPasswordCommand parsing error" + ex.toString());
            return false;
        }

        return true;
    }

    public void setMask(int[] mask) {
        if(mask == null){
            this.mask = new int [6];
        }else{
            this.mask = mask;
        }

    }

    public void setExtra(int[] extra) {
        this.extra3 = new int[20];
        this.extra3 = extra;
    }

    public void setPassword(int[] password) {
        this.password = password;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFlagB(int flagB){
        this.flagB = flagB;
    }

    public void setFlagA(int flagA){
        this.flagA = flagA;
    }

    public void setFlagC(int flagC) {
        this.flagC = flagC;
    }

    public int getResult4() {
        return result4;
    }

    public int getPasswordId() {
        return getResult4();
    }

    public void setResult(int result) {
        this.result4 = result;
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

    /**
     * The indexes from 15 on are fixed, so password and mask must total twelve values. A 6-value
     * password and the default 6-value mask give password at 2..7, result 8 and mask 9..14. They
     * are followed by flagA 15, flagB 16, status3 17, flagC 18, token 19..22 and secret 23..26.
     */
    public int[] encode() {
        // The optional extra block adds 20 values to the packet
        if(extra3 != null){
            // Here 31 + 16 gives 47 values, so the extra block starts at index 27; positions the
            // extra does not reach stay zero.
            data = new int[31 + 16];
        }else{
            data = new int[27];
        }
        data[0] = (type << 5) | opCode;
        data[1] = index;
        // The password has no null default and must be set before encode.
        System.arraycopy(password, 0,data,2, password.length);
        data[2 + password.length] = result4;
        System.arraycopy(mask, 0,data,3 + password.length, mask.length);
        data[15] = flagA;
        data[16] = flagB;
        data[17] = status3;
        data[18] = flagC;
        System.arraycopy(token, 0,data,19, token.length);
        System.arraycopy(secret, 0,data,19 + token.length, secret.length);
        if(extra3 != null){
            System.arraycopy(extra3, 0, data,19 + token.length + secret.length, extra3.length);
        }
        return data;
    }

    public void setStatus(int status){
        this.status3 = status;
    }

    /**
     * Codes with no case fall back to unknown_error; 8 and 9 use the shared command strings.
     */
    public static int getMessageResId(int code) {
        int messageId = R.string.unknown_error;
        switch (code) {
            case 2:
                messageId = R.string.password_command_error_2;
                break;
            case 3:
                messageId = R.string.password_command_error_3;
                break;
            case 4:
                messageId = R.string.password_command_error_4;
                break;
            case 5:
                messageId = R.string.password_command_error_5;
                break;
            case 6:
                messageId = R.string.password_command_error_6;
                break;
            case 7:
                messageId = R.string.password_command_error_7;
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
