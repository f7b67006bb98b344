/*
 * Encodes a lock packet from an index, a six-value payload, one combined mode-and-flags value and
 * two four-value keys. A short extra block is added only when flags is 63. decode defers to the
 * base class, and getMessageResId maps codes 1 to 4 to lock strings.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.R;

public class SetLockCommand extends BaseCommand {
    private int[] payload4;
    private int index;
    private int mode;
    private int[] keyA;
    private int[] keyB;
    private int flags;

    private int[] extra4;
    @Override
    public boolean decode() {
        return super.decode();
    }

    public void setExtra(int[] extra) {
        this.extra4 = extra;
    }

    public void setKeyB(int[] keyB) {
        this.keyB = keyB;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPayload(int[] payload) {
        this.payload4 = payload;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int[] encode() {
        // Flags value 63 appends the extra block after the keys
        if(flags == 63){
            data = new int[20];
        }else{
            data = new int[17];
        }
        data[0] = (type << 5) | opCode;
        data[1] = index;
        // The payload fills indexes 2..7 and must hold at most six values, since index 8 is
        // written next.
        System.arraycopy(payload4, 0, data,2, payload4.length);
        // Mode in the upper bits, flags in the lower six bits
        data[8] = (mode << 6) | flags;
        // Both keys must be set and hold at least four values; only the first four of each are
        // copied.
        data[9] = keyA[0];
        data[10] = keyA[1];
        data[11] = keyA[2];
        data[12] = keyA[3];
        data[13] = keyB[0];
        data[14] = keyB[1];
        data[15] = keyB[2];
        data[16] = keyB[3];
        if(flags == 63){
            if(extra4 != null){
                System.arraycopy(extra4, 0, data, 17, extra4.length);
            }
        }
        return data;
    }

    public void setKeyA(int[] keyA) {
        this.keyA = keyA;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public static int getMessageResId(int code) {
        int messageId = R.string.unknown_error;
        switch (code) {
            case 1:
                messageId = R.string.lock_command_error_1;
                break;
            case 2:
                messageId = R.string.lock_command_error_2;
                break;
            case 3:
                messageId = R.string.lock_command_error_3;
                break;
            case 4:
                messageId = R.string.lock_command_error_4;
                break;
            default:
                break;
        }
        return messageId;
    }
}
