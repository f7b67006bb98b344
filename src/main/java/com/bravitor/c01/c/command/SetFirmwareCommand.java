/*
 * Encodes firmware packets whose layout depends on type2: 3 selects the serial layout, 6 and 7 the
 * length-prefixed name and data layout, and any other value the version layout. Setters fill the
 * fields before encode. The version is parsed from dotted text, the timestamp is split into three
 * values and the key is converted from hex text. decode adds nothing to the base class, and
 * getMessageResId maps codes 0 to 2 to firmware strings.
 */
package com.bravitor.c01.c.command;

import android.text.TextUtils;
import com.bravitor.c01.R;
import com.bravitor.c01.util.ByteUtils;

public class SetFirmwareCommand extends BaseCommand {
    private int type2;
    private int[] version = new int[3];
    private int[] hash = new int[4];
    private int[] sign = new int[4];
    private int mode;
    private int ttl;
    private int level;
    private int[] timestamp = new int[3];
    private int[] key;
    private int[] serial = new int[6];
    private int[] name;
    private int[] data2;

    /**
     * Builds 38 values: header, type2, serial at 2..7, mode 8, level 9, ttl 10, sign 11..14, hash
     * 15..18, timestamp 19..21 and key 22..37. The serial must be six values and the key sixteen.
     * A null key makes arraycopy throw, so setKey must run first.
     */
    private int[] encodeWithSerial() {
        data = new int[38];
        data[0] = (this.type << 5) | opCode;
        data[1] = this.type2;
        System.arraycopy(this.serial, 0,data,2,this.serial.length);
        data[2 + this.serial.length] = this.mode;
        data[3 + this.serial.length] = this.level;
        data[3 + 1 + this.serial.length] = this.ttl;
        System.arraycopy(this.sign,0,data,3 + 1 + 1  + this.serial.length, this.sign.length);
        System.arraycopy(this.hash, 0, data,3 + 1 + 1 + this.sign.length + this.serial.length, this.hash.length);
        System.arraycopy(this.timestamp, 0, data,3 + 1 + 1 + this.sign.length + this.serial.length + this.hash.length, this.timestamp.length);
        System.arraycopy(this.key, 0, data,3 + 1 + 1 + this.sign.length + this.serial.length + this.hash.length + this.timestamp.length, this.key.length);
        return data;
    }

    /**
     * Builds 24 values: header, type2, version at 2..4, timestamp at 5..7 and the sixteen key
     * values at 8..23.
     */
    private int[] encodeWithVersion() {
        data = new int[24];
        data[0] = (this.type << 5) | opCode;
        data[1] = this.type2;
        System.arraycopy(this.version, 0,data,2,this.version.length);
        System.arraycopy(this.timestamp, 0, data, 2 + this.version.length, this.timestamp.length);
        System.arraycopy(this.key, 0, data, 2 + this.version.length + this.timestamp.length, this.key.length);
        return data;
    }
    private int[] encodeWithData(){
        // The length is computed from the parts. A 4-value name and 10-value data give 2 + 3 + 1 +
        // 4 + 1 + 10 = 21, with the name length at index 5, the name at 6..9, the data length at
        // 10 and the data at 11..20. Both name and data2 must be set.
        data = new int[2 + version.length + 1 + name.length + 1 + data2.length];
        data[0] = (this.type << 5) | opCode;
        data[1] = this.type2;
        System.arraycopy(this.version, 0,data,2,this.version.length);
        data[2+this.version.length] = name.length;
        System.arraycopy(this.name, 0,data,2+this.version.length + 1,this.name.length);
        data[2+this.version.length + 1 + this.name.length] = data2.length;
        System.arraycopy(this.data2, 0,data,2+this.version.length + 2 + this.name.length,this.data2.length);
        return  data;
    }

    // Stores the lower 24 bits, most significant byte first
    public void setTimestamp(long timestamp) {
        // The mask runs before the shift, so each value falls in 0..255. For 0x12345678 the values
        // are 0x34, 0x56 and 0x78; the top byte is dropped.
        this.timestamp[0] =  (int) (timestamp & 0xff0000) >> 16;
        this.timestamp[1] =  (int) (timestamp & 0xff00) >> 8;
        this.timestamp[2] =  (int) (timestamp & 0xff);
    }

    public void setName(int[] name){ this.name = name; }

    public void setSerial(int[] serial) {
        this.serial = serial;
    }

    public void setData2(int[] data){ this.data2 = data; }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int[] encode() {
        if (this.type2 == 3) {
            return encodeWithSerial();
        } else if(this.type2 == 6){
            return encodeWithData();
        } else if(this.type2 == 7){
            return encodeWithData();
        }
        return encodeWithVersion();
    }

    public void setVersion(String ver) {
        // Each dot-separated part fills one slot, so "1.2.3" gives 1, 2, 3. A non-numeric part
        // throws NumberFormatException, and more than three parts throws
        // ArrayIndexOutOfBoundsException. Fewer parts leave the later slots at their previous
        // values.
        String[] split = ver.split("\\.");
        for (int i = 0; i < split.length; i++) {
            this.version[i] = Integer.valueOf(split[i]);
        }
    }

    public void setType2(int type) {
        this.type2 = type;
    }

    public void setHash(int[] hash) {
        // A null argument keeps the current array, which starts as four zeros.
        if (hash != null) {
            this.hash = hash;
        }
    }

    public void setSign(int[] sign) {
        // As with hash, null keeps the four-zero default.
        if (sign != null) {
            this.sign = sign;
        }
    }

    public void setKey(String keys) {
        // Null or empty text yields sixteen zeros, the key length both serial and version layouts
        // expect. Otherwise ByteUtils converts the hex text to bytes and then to ints.
        if (TextUtils.isEmpty(keys)) {
            this.key = new int[16];
            return;
        }
        this.key = ByteUtils.intsToBytes2(ByteUtils.hexToBytes(keys));
    }

    @Override
    public boolean decode() {
        return super.decode();
    }

    public static int getMessageResId(int code) {
        int messageId = R.string.unknown_error;
        switch (code) {
            case 0:
                messageId = R.string.firmware_command_error_0;
                break;
            case 1:
                messageId = R.string.firmware_command_error_1;
                break;
            case 2:
                messageId = R.string.firmware_command_error_2;
                break;
            default:
                break;
        }
        return messageId;
    }
}
