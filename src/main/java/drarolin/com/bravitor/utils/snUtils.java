/*
 * Converts device serial numbers between a hex-encoded form and a display form, with byte and hex
 * helpers shared by both directions. hexSnToShowSn decodes the first nine hex-encoded bytes as
 * ASCII and keeps the tail as it is. parseCatSnFrom and parseCatSnFromTag go the other way: they
 * turn a model prefix into ASCII hex through char2IntAsciiValue, unsignedIntsToBytes and
 * bytesToHexString, and expand a packed five-character date through paserDate and appenZero. All
 * methods are static and share no mutable state.
 */
package drarolin.com.bravitor.utils;

import java.io.UnsupportedEncodingException;

/**
 * SN格式转换工具
 */
public class snUtils {

    public static String hexSnToShowSn(String snHex){

        String protocol,sn="";

        try {
            // Hex chars 0-5 become three ASCII characters, so "414243" gives "ABC". The input must
            // be at least 18 characters long or a later substring call throws.
            protocol= new String(hexStringToBytes(snHex.substring(0,6)),"ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            protocol="";
        }

        try {
            // Hex chars 6-17 decode to six characters, and everything from index 18 on is appended
            // without change.
            sn= new String(hexStringToBytes(snHex.substring(6,18)),"ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String st=protocol+sn+snHex.substring(18,snHex.length());
        return st;

    }
    // This method converts hex String to byte array
    public static byte[] hexStringToBytes(String string) {
        // Each byte takes two hex digits, so "0AFF" yields {10, -1}. A pair that is not hex makes
        // Integer.parseInt throw NumberFormatException.
        int numberOfHexFields = string.length();

        if (numberOfHexFields % HEX_FIELD_LENGTH != 0) {
            throw new IllegalArgumentException("String length should be even number, but it is:" + string);
        }

        byte[] data = new byte[numberOfHexFields / HEX_FIELD_LENGTH];
        int index = 0;
        int nextIndex = 0;

        for (int i = 0, l = data.length; i < l; ++i) {
            nextIndex += HEX_FIELD_LENGTH;
            data[i] = unsignedIntToByte(Integer.parseInt(string.substring(index, nextIndex), HEX_FORMAT));
            index = nextIndex;
        }

        return data;
    }

    private static final int HEX_FORMAT = 16;
    private static final int HEX_FIELD_LENGTH = 2;

    public static String bytesToHexString(byte[] bytes, int start, int length) {
        // Writes two uppercase hex digits per byte, from start for length bytes. The & 0xff keeps
        // a negative byte positive, so -1 prints as "FF".
        StringBuilder sb = new StringBuilder(length * 2);
        int end = start + length;
        for (int i = start; i < end; i++)
            sb.append(String.format("%02X", (bytes[i] & 0xff ) ));
        return sb.toString();
    }

    public  static   String bytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes, 0, bytes.length);
    }
    /**
     * Converts an unsigned value (0-255) to a byte with the same bit pattern,
     * e.g. 233 (11101001) becomes -23.
     *
     * @param value
     * @return
     */
    public static byte getByte(int value) {
        if ((value & 0x80) == 0) { // high bit of the low byte not set
            return (byte) value;
        }

        // high bit set: map to the negative byte value
        return (byte) ((value & 0xFF) - 256);
    }

    public static byte[] unsignedIntsToBytes(int[] values) {
        byte[] newBytes = new byte[values.length];
        if (values.length > 0)
            for (int i = 0; i < values.length; i++)
                newBytes[i] = getByte(values[i]);

        return newBytes;
    }

    /**
     *
     * @param value must be in range 0-255
     * @return
     */
    public static byte unsignedIntToByte(int value) {
        return (byte) (value & 0xFF);
    }
    public static int byteToUnsignedInt(byte theByte) {
        return theByte & 0xFF;
    }


    /**
     * Pads single digits to two characters, so 7 gives "07" while 12 stays "12".
     */
    public static String appenZero(int sn){
        String vaule;
        if(sn<10){
            vaule="0"+sn;
        }else {
            vaule=String.valueOf(sn);
        }
        return  vaule;
    }
    /**
     *  14位SN: 3位型号 + 2位 + 5位日期 + 4位尾码
     * */
    public static String parseCatSnFrom(String sn){
        // Without a CT1 prefix, cat stays empty and adds no hex. The result is then 14 hex
        // characters shorter than with the seven-character " CT1   " label.
        String cat="";
        String time1="";
        if (sn.length()!=14){
            return "";
        }
        if (sn.substring(0,3).trim().contains("CT1")){
            cat="CT1";
            cat=" "+cat+"   ";
        }

        time1=sn.substring(3,5);
        String time2=sn.substring(5,10);
        String time=paserDate(time2);
        String ends=sn.substring(10,sn.length());
        // The result is the hex of the padded model text, then chars 3-4, then the expanded
        // eight-digit date, then the last four chars unchanged.
        String snReturn=bytesToHexString(unsignedIntsToBytes(char2IntAsciiValue(cat))).concat(time1).concat(time).concat(ends);

        return snReturn;
    }

    public static String paserDate(String time2) {
        String time;
        // Char 2 holds the month as one hex digit. Prefixing "0" and parsing in base 16 turns "A"
        // into 10, so "24A15" becomes "20241015".
        String month="0"+time2.substring(2,3);
        time = "20".concat(time2.substring(0,2))+appenZero(Integer.parseInt(month,16))+time2.substring(3,time2.length());
        return time;
    }

    /**
     * 转ASCII
     *
     * @param snTag
     * @return
     */
    public static String parseCatSnFromTag(String snTag) {
        Logger.ii("snUtils parseCatSnFromTag snFromeTag: " + snTag);
        String cat = "";
        String yd = "YD ";
        String time1;
        // A "T" at index 1 adds the three-character "YD " prefix. CT1 or CT2 in chars 2-4 picks a
        // six-character model label, and otherwise the label stays empty.
        if (snTag.length() != 16) {
            return "";
        }
        if ("T".equals(snTag.substring(1, 2))) {
            yd = "YD ";
        } else {
            yd = "";
        }

        String tag_cat = snTag.substring(2, 5).trim();

        if (tag_cat.contains("CT1")) {
            cat = "CT1   ";
        } else if (tag_cat.contains("CT2"))
            cat = "CT2   ";



        time1 = snTag.substring(5, 7);
        String time2 = snTag.substring(7, 12);
        String time = paserDate(time2);
        String ends = snTag.substring(12, snTag.length());
        // The YD prefix and the model label each become ASCII hex, followed by chars 5-6, the date
        // expanded from chars 7-11, and the last four chars.
        String snReturn = bytesToHexString(unsignedIntsToBytes(char2IntAsciiValue(yd))).concat(bytesToHexString(unsignedIntsToBytes(char2IntAsciiValue(cat)))).concat(time1).concat(time).concat(ends);

        return snReturn;
    }



    public static int[] char2IntAsciiValue(String sn) {
        char[] keys = sn.toCharArray();
        int[] intKeys = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // For ASCII text a char's UTF-16 value equals its ASCII code, which getByte then fits
            // into one byte.
            intKeys[i] = (int) keys[i];
        }
        return intKeys;
    }


}
