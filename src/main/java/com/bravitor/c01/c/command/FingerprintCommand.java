/*
 * Decodes a fingerprint record reply, and builds a seven-value request from a template the caller
 * supplies. setTemplate must be called before encode, because encode copies the template in after
 * the header.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.HexUtils;
import com.bravitor.c01.util.Logger2;

public class FingerprintCommand extends BaseCommand {

    private int fingerprintId;
    private int fingerprintType;
    private int slot;
    private int[] templateData = new int[20];

    private int[] template;

    @Override
    public boolean decode(){

        boolean result = super.decode();

        if (!result)
            return result;

        try {

            if (status == 0x01){
                // Big-endian id from values 2 and 3, with the type at 4 and the slot at 5.
                fingerprintId = data[2] << 8 | data[3];
                fingerprintType = data[4];
                slot = data[5];

                // Everything after value 5 goes into the 20-value template buffer. A reply of at
                // most 26 values decodes; a longer one throws and decode returns false.
                System.arraycopy(data,6,templateData,0,(data.length - 6));
            }

            return true;

        } catch (Exception e){

            Logger2.error("GetFingerprintCommand parsing error" + e.toString());
        }

        return false;
    }

    public void setTemplate(int[] template){
        this.template = template;
    }

    public int[] encode(){

        data = new int[7];
        data[0] = (type<<5) | opCode;

        // The template fills data[1] onward, so it can hold at most six values; unfilled slots
        // stay zero.
        System.arraycopy(template,0,data,1,template.length);

        return data;
    }

    public int getFingerprintType(){
        return fingerprintType;
    }

    public int getFingerprintId(){
        return fingerprintId;
    }

    public int getSlot() {
        return this.slot;
    }

    public String getTemplateString(){

        if (templateData == null){
            return null;
        } else {
            return  HexUtils.hexToString(ByteUtils.bytesToHex(ByteUtils.intsToBytes(templateData)));
        }
    }

}
