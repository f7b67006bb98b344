/*
 * Decodes one stored password record, and builds a seven-value request from a key the caller
 * supplies. Up to value 22 the record uses the same offsets as the NFC card record, with a value
 * in place of the flag. It then adds a remark that runs to the end of the reply. The getters turn
 * the password digits, remark and times into text. The validity type decides whether times show as
 * a time of day or as a full date and time.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.HexUtils;
import com.bravitor.c01.util.Logger2;

public class PasswordCommand extends BaseCommand {

    private int passwordType;
    private int passwordId;
    private int[] passwordNumber = new int[6];
    private int validType;
    private int passwordIndex;
    private int statusType;

    private int value;
    private int[] startTime = new int[4];
    private int[] endTime = new int[4];
    private int[] remark = new int[20];

    @Override
    public boolean decode(){

        boolean result = super.decode();
        if (!result){
            return result;
        }

        try {

            if (status == 1){

                // Big-endian id from values 2 and 3, with the type at 4 and six password values at
                // 5 to 10.
                passwordId = data[2] << 8 | data[3];
                passwordType = data[4];

                System.arraycopy(data, 5, passwordNumber, 0, passwordNumber.length);

                validType = data[11];
                passwordIndex = data[12];
                statusType = data[13];
                value = data[14];

                System.arraycopy(data, 15, startTime, 0, startTime.length);
                System.arraycopy(data,(15 + startTime.length), endTime, 0, endTime.length);
                // The remark copies values from 23 onward. A 35-value reply fills 12 remark slots
                // and leaves 8 at zero. A reply longer than 43 values or shorter than 23 throws,
                // and decode returns false.
                System.arraycopy(data,(15 + startTime.length + endTime.length), remark, 0, data.length - (15 + startTime.length + endTime.length));

            }

            return true;
        } catch (Exception e){

            Logger2.error("GetPasswordCommand Parsing error" + e.toString());
        }

        return false;

    }

    private int[] key;
    public void setKey(int[] key){
        this.key = key;
    }

    public int[] encode(){

        // Without setKey the request is not built, and null is returned.
        if (key == null){

            Logger2.error("LoginCommand uid = null");
            return null;
        }

        data = new int[7];
        data[0] =(type<<5) | opCode;

        // The key fills data[1] onward, so at most six values fit.
        System.arraycopy(key,0,data,1,key.length);

        return data;
    }

    public int getPasswordType(){
        return this.passwordType;
    }

    public int getPasswordId(){
        return this.passwordId;
    }

    public String getPasswordNumber(){

        if (passwordNumber == null){
            return null;
        }

        String passwordNumberString = ByteUtils.bytesToHex(ByteUtils.intsToBytes(passwordNumber));

        String s = "";

        // Strips every F or f from the hex text, so "123456FFFFFF" becomes "123456".
        for (int i = 0; i < passwordNumberString.length(); i++){
            String temp = String.valueOf(passwordNumberString.charAt(i));
            if ((!temp.equals("F")) && (!temp.equals("f"))){
                s = s.concat(temp);
            }
        }

        return s;
    }

    public int getPasswordIndex(){
        return this.passwordIndex;
    }

    public String getRemark(){

        if (remark == null){
            return null;
        } else {

            // The remark ints pass through intsToBytes, bytesToHex and hexToString, trailing zero
            // slots included.
            return HexUtils.hexToString(ByteUtils.bytesToHex(ByteUtils.intsToBytes(remark)));
        }
    }

    public int getValidType(){
        return this.validType;
    }

    public int getValue(){
        return this.value;
    }

    public String getStartTime(){

        // Validity type 2 formats times of day; other types format the full date and time.
        if (validType == 2){

            return DateUtils2.formatTime(startTime);

        } else {

            return DateUtils2.formatDateTime(startTime);
        }

    }

    public String getEndTime(){

        if (validType == 2){

            return DateUtils2.formatTime(endTime);

        } else {

            // End times at or beyond this threshold show as the fixed string below.
            if (DateUtils2.toMillis(endTime) >= 4133951999000L){

                return "2100-12-31 23:59:59";
            }

            return DateUtils2.formatDateTime(endTime);
        }
    }

    public int getStatusType(){
        return this.statusType;
    }
}
