/*
 * Decodes one NFC card record, and builds a seven-value request from a key the caller supplies. A
 * record with status 1 fills a fixed layout of 23 values. In order, these are the id, type,
 * six-value card number, validity type, index, status, flag and two four-value times. The time
 * getters choose their format from validType, and getCardNumber strips F digits from the hex form.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.Logger2;

public class NfcCommand extends BaseCommand {

    private int cardType;
    private int cardId;
    private int[] cardNumber = new int[6];
    private int validType;
    private int cardIndex;
    private int statusType;
    private int flag;
    private int[] startTime = new int[4];
    private int[] endTime = new int[4];

    @Override
    public boolean decode(){

        boolean result = super.decode();
        if (!result){
            return result;
        }

        try {

            if (status == 0x01){

                // Big-endian card id: 0x01 and 0x02 give 258.
                cardId = data[2] << 8 | data[3];
                cardType = data[4];
                System.arraycopy(data, 5, cardNumber, 0, cardNumber.length);

                validType = data[11];
                cardIndex = data[12];
                statusType = data[13];
                flag = data[14];

                // The start time sits at 15 to 18 and the end time at 19 to 22; a shorter reply
                // throws and decode returns false.
                System.arraycopy(data, 15, startTime, 0, startTime.length);
                System.arraycopy(data,(15 + startTime.length), endTime, 0, endTime.length);

            }

            return true;
        } catch (Exception e){

            Logger2.error("GetNFCCommand parsing error" + e.toString());
        }

        return false;

    }

    private int[] key;
    /**
     * Must be called before encode; the key fills data[1] onward, so it holds at most six values.
     */
    public void setKey(int[] uid){
        this.key = uid;
    }

    public int[] encode(){

        data = new int[7];
        data[0] =(type<<5) | opCode;

        System.arraycopy(key,0,data,1,key.length);

        return data;
    }

    public int getCardType(){
        return this.cardType;
    }

    public int getCardId(){
        return cardId;
    }

    public String getCardNumber(){

        if (cardNumber == null){
            return null;
        }

        String cardNumString = ByteUtils.bytesToHex(ByteUtils.intsToBytes(cardNumber));

        String s = "";

        // Every F or f is dropped wherever it appears, not only in trailing padding: "1234FFFF"
        // becomes "1234".
        for (int i = 0; i < cardNumString.length(); i++){
            String temp = String.valueOf(cardNumString.charAt(i));
            if ((!temp.equals("F")) && (!temp.equals("f"))){
                s = s.concat(temp);
            }
        }

        return s;
    }

    public int getCardIndex(){
        return this.cardIndex;
    }

    public int getValidType(){
        return this.validType;
    }

    public int getFlag(){
        return this.flag;
    }

    public String getStartTime(){

        // Validity type 2 formats only a time of day through formatTime; every other type formats
        // both date and time.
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

            // End times at or past this threshold display as the fixed string below instead of
            // being formatted.
            if (DateUtils2.toMillis(endTime) >= 4133951999000L){

                return "2100-12-31 23:59:59";

            } else {

                return DateUtils2.formatDateTime(endTime);
            }

        }
    }

    public int getStatusType(){
        return this.statusType;
    }
}
