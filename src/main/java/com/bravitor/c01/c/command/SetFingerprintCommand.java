/*
 * Builds and parses fingerprint packets as int arrays. Callers set the index, template, result,
 * mode, flags and an optional extra block, then encode() lays them out after a header value.
 * decode() reads the result and mode back from the inherited data array. getMessageResId turns an
 * error code into a string resource.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;
import com.bravitor.c01.util.Logger2;

public class SetFingerprintCommand extends BaseCommand {
    private int[] template;
    private int index;
    private int mode = 0;
    private int flags;

    private int[] extra2;

    private int result2;

    /**
     * Returns false without reading anything when the base decode fails. With status 1, the result
     * comes from data[2] and the mode from data[3]. For any other status only data[3] is read, and
     * only if the array has more than three values. Any exception, such as a short array, is
     * logged and returns false.
     */
    @Override
    public boolean decode() {
        boolean res = super.decode();
        if(!res){
            return res;
        }
        try {
            if(status == 1){
                result2 = data[2];
                mode = data[3];
            }else{
                if(data.length > 3){
                    result2 = data[3];
                }
            }
        } catch (Exception ex) {
            Logger2.error("SetFingerprintCommand parsing error" + ex.toString());
            return false;
        }
        return true;
    }

    public void setExtra(int[] extra) {
        this.extra2 = new int[20];
        this.extra2 = extra;
    }

    public void setTemplate(int[] template) {
        this.template = template;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setResult(int result){
        this.result2 = result;
    }

    /**
     * Without extra the size is fixed at 11, so the template must be six values: the header, the
     * index, the template at 2..7, then result, mode and flags at 8..10. With extra, indexes
     * 11..30 take up to 20 values.
     */
    public int[] encode() {
        // The optional extra block adds 20 values to the packet
        if(extra2 != null){
            data = new int[31];
        }else{
            data = new int[11];
        }
        // The inherited type is shifted left five bits and ORed with opCode to form the header
        // value.
        data[0] = (type << 5) | opCode;
        data[1] = index;
        System.arraycopy(template, 0,data,2, template.length);
        data[2 + template.length] = result2;
        data[3 + template.length] = mode;
        data[4 + template.length] = flags;
        if(extra2 != null){
            System.arraycopy(extra2, 0, data,5 + template.length, extra2.length);
        }
        return data;
    }

    public int getMode(){
        return mode;
    }

    public int getResult2() {
        return result2;
    }

    /**
     * Codes with no case, including 0 and 1, fall back to unknown_error. Codes 8 and 9 use the
     * shared command strings.
     */
    public static int getMessageResId(int code) {
        int messageId = R.string.unknown_error;
        switch (code) {
            case 2:
                messageId = R.string.fp_command_error_2;
                break;
            case 3:
                messageId = R.string.fp_command_error_3;
                break;
            case 4:
                messageId = R.string.fp_command_error_4;
                break;
            case 5:
                messageId = R.string.fp_command_error_5;
                break;
            case 6:
                messageId = R.string.fp_command_error_6;
                break;
            case 7:
                messageId = R.string.fp_command_error_7;
                break;
            case 8:
                messageId = R.string.command_error_8;
                break;
            case 9:
                messageId = R.string.command_error_9;
                break;
            case 10:
                messageId = R.string.fp_command_error_10;
                break;
            default:
                break;
        }
        return messageId;
    }
}
