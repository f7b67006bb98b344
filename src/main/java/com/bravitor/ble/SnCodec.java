/*
 * Converts lock serial numbers between forms: it pulls the serial bytes out of a BLE
 * advertisement, turns a hex serial back into readable text, and builds hex-prefixed serials from
 * 16-, 22- and 23-character inputs. The encoders share one pattern: text fields become char codes,
 * are hex-encoded through ByteUtils, and are joined with digits copied as they stand. Every method
 * is static and keeps no state.
 */
package com.bravitor.ble;

import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.Logger2;

import java.io.UnsupportedEncodingException;

public class SnCodec {

    /**
     * 对Bluetooth broadcast报文解包, 取出类型为0xFF的字段
     *
     * @param srcBytes 广播报文字节数组
     * @param sn       接收sn的数组, 长度须与字段数据长度一致
     */
    public static String parseBroadcast(byte[] srcBytes, byte[] sn) {
        // Only a null array is caught here; an empty one skips the loop and yields an empty
        // string.
        if (srcBytes == null || srcBytes.length < 0) {
            Logger2.error("Empty broadcast message");
            return "";
        }
        // 当前解析到的位置
        int colonPosition = 0;
        // Walks records of a length byte followed by that many bytes, the first being the type.
        // E.g. 02 01 06 03 FF 12 34 with a 2-byte sn: the first record has type 01, so the
        // position moves 2 + 1 to index 3; there the type is 0xFF and length 3 leaves 2 data
        // bytes, matching sn, so 12 34 is copied into sn and returned as hex.
        while (colonPosition < srcBytes.length) {
            int len = ByteUtils.toUnsignedInt(srcBytes[colonPosition]);
            // A zero length byte ends the walk with an empty result, even if a 0xFF record would
            // follow.
            if (len == 0) {
                return "";
            }
            if (colonPosition + 1 >= srcBytes.length) {
                return "";
            }
            int type = ByteUtils.toUnsignedInt(srcBytes[colonPosition + 1]);
            // 06 FF
            if (type == 0xFF) {
                // 去掉类型字节所占的长度
                len = len - 1;
                // 跳过长度与类型字节
                colonPosition = colonPosition + 1 + 1;
                // 数据长度须与sn数组长度一致
                if (len == sn.length && colonPosition + sn.length <= srcBytes.length) {
                    System.arraycopy(srcBytes, colonPosition, sn, 0, sn.length);
                    return ByteUtils.bytesToHex(sn);
                } else {
                    return "";
                }
            } else {
                // 跳过当前字段:长度字节 + len个字节
                colonPosition = colonPosition + len + 1;
            }
        }
        return "";
    }

    /**
     * 格式化SN号.
     *
     * @param sn SN码
     * @return 格式化好的SN码
     */
    public static String normalizeSn(String sn) {
        String bangEr;
        String ganWu;

        // Input must be hex of at least 18 characters or substring throws: hex characters 0-5
        // become 3 ASCII characters, 6-17 become 6, and the rest is appended unchanged.
        byte[] companyNameBytes = ByteUtils.hexToBytes(sn.substring(0, 6));
        try {
            // 将company name转换成bangEr字符串
            bangEr = new String(companyNameBytes, "ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger2.error("Error when the sn number is transferred to the company name");
            bangEr = "";
        }
        byte[] productModelBytes = ByteUtils.hexToBytes(sn.substring(6, 18));
        try {
            // 将Product Model 转换成 ganWu字符串
            ganWu = new String(productModelBytes, "ascii");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger2.error("Error when the sn number is transferred to the product model");
            ganWu = "";
        }
        String result = bangEr.concat(ganWu).concat(sn.substring(18, sn.length()));
        result = result.replace(" ", "");
        // e.g. text "YD C1    0123" loses its spaces to "YDC10123" and returns "3TC10123"; text
        // with no "YD" returns null.
        if (result.contains("YD")) {
            return result.replace("YD", "3T");
        } else {
            return null;
        }
    }

    public static String encodeSn(String sn) {
        // Fields by position: 1 selects the brand, 2-4 the model, 5-6 the year, 7-11 the code for
        // decodeDate, 12-15 the serial. Brand and model become hex char codes; year and serial are
        // copied as they stand.
        if (sn.length() != 16) {
            return "";
        }
        // Only "T" yields the brand; any other character leaves it empty, so no brand hex appears
        // in the result.
        String brand = "T".equals(sn.substring(1, 2)) ? "YD " : "";
        String SnModel = sn.substring(2, 5).trim();
        String modelStandard = "";
        // Models are padded to 6 characters and the brand is 3, matching the 3 and 6 characters
        // normalizeSn reads back from the head of its input; only CT1 and CT2 are recognized here,
        // anything else gives an empty field.
        if (SnModel.contains("CT1")) {
            modelStandard = "CT1   ";
        } else if (SnModel.contains("CT2")) {
            modelStandard = "CT2   ";
        }

        String year = sn.substring(5, 7);
        String day = sn.substring(7, 12);
        String twc = brand;
        char[] twcbyte = twc.toCharArray();
        int[] Twcbyte = new int[twcbyte.length];
        for (int i = 0; i < twcbyte.length; i++) {
            Twcbyte[i] = twcbyte[i];
        }

        String twcHex = ByteUtils.bytesToHex(ByteUtils.intsToBytes(Twcbyte));

        String ctc = modelStandard;
        char[] ctc2 = ctc.toCharArray();
        int[] ctc3 = new int[ctc2.length];
        for (int i = 0; i < ctc2.length; i++) {
            ctc3[i] = ctc2[i];
        }

        String ctcHex = ByteUtils.bytesToHex(ByteUtils.intsToBytes(ctc3));

        String timeStanda = decodeDate(day);

        String serialNumber;
        serialNumber = sn.substring(12, sn.length());
        return twcHex.concat(ctcHex).concat(year).concat(timeStanda).concat(serialNumber);
    }

    /**
     * 编码16位门锁SN
     *
     * @param sn 16位SN
     * @return
     */
    public static String encodeLockSn(String sn) {
        // Same layout as encodeSn, but "T" or "W" selects the brand and many more models are
        // recognized.
        if (sn.length() != 16) {
            return "";
        }
        String tw = sn.substring(1, 2);
        String brand = ("T".equals(tw) || "W".equals(tw) ? "YD " : "");
        String SnModel = sn.substring(2, 5).trim();
        String modelStandard = "";
        // Order matters: E1, E10 and E01 must match exactly, C1N is tested before C1 because
        // contains("C1") also holds for "C1N", and TU1 is told apart inside the U1 branch; a model
        // matching none, e.g. "X9", gives an empty field.
        if ("E1".equals(SnModel) || SnModel.equals("E10") || SnModel.equals("E01")) {
            modelStandard = "E1    ";
        } else if (SnModel.contains("C1N")) {
            modelStandard = "C1N   ";
        } else if (SnModel.contains("C1")) {
            modelStandard = "C1    ";
        } else if (SnModel.contains("C2")) {
            modelStandard = "C2    ";
        } else if (SnModel.contains("530")) {
            modelStandard = "530   ";
        } else if (SnModel.contains("U1")) {
            if (SnModel.contains("TU1")) {
                modelStandard = "TU1   ";
            } else {
                modelStandard = "U1    ";
            }
        } else if (SnModel.contains("532")) {
            modelStandard = "532   ";
        } else if (SnModel.contains("531")) {
            modelStandard = "531   ";
        } else if (SnModel.contains("533")) {
            modelStandard = "533   ";
        } else if (SnModel.contains("534")) {
            modelStandard = "534   ";
        } else if (SnModel.contains("C30")) {
            modelStandard = "C30   ";
        } else if (SnModel.contains("C32")) {
            modelStandard = "C32   ";
        } else if (SnModel.contains("E20")) {
            modelStandard = "E20   ";
        }
        String year = sn.substring(5, 7);
        String day = sn.substring(7, 12);

        String twc = brand;
        char[] twcbyte = twc.toCharArray();
        int[] Twcbyte = new int[twcbyte.length];
        for (int i = 0; i < twcbyte.length; i++) {
            Twcbyte[i] = twcbyte[i];
        }
        String twcHex = ByteUtils.bytesToHex(ByteUtils.intsToBytes(Twcbyte));

        String ctc = modelStandard;
        char[] ctc2 = ctc.toCharArray();
        int[] ctc3 = new int[ctc2.length];
        for (int i = 0; i < ctc2.length; i++) {
            ctc3[i] = ctc2[i];
        }
        String ctcHex = ByteUtils.bytesToHex(ByteUtils.intsToBytes(ctc3));

        String timeStanda = decodeDate(day);

        String serialNumber;
        serialNumber = sn.substring(12, sn.length());
        return twcHex.concat(ctcHex).concat(year).concat(timeStanda).concat(serialNumber);
    }

    /**
     * convert
     *
     * @param sn
     * @return
     */
    public static String convertSn(String sn) {
        // Only 23-, 16- and 22-character inputs give a non-empty result.
        if (sn.length() == 23) {
            return convertSn23(sn);
        } else if (sn.length() == 16) {
            return encodeLockSn(sn);
        } else if (sn.length() == 22) {
            return convertLongSn(sn);
        }
        return "";
    }

    /**
     * 时间解码
     *
     * @param day 5位日期码, 第3位为16进制
     * @return 解码后的日期串
     */
    public static String decodeDate(String day) {
        // e.g. "24C15": "20" + "24" gives "2024", "0C" parses as hex 12 and goes through padZero,
        // and "15" is appended; a non-hex third character throws NumberFormatException.
        String timeStanda = "20".concat(day.substring(0, 2));
        int days = Integer.parseInt("0".concat(day.substring(2, 3)), 16);
        timeStanda += DateUtils2.padZero(days) + day.substring(3, day.length());
        return timeStanda;
    }

    /**
     * Hex-encodes characters 0-7 as char codes, drops character 8, and appends characters 9 to 21
     * unchanged.
     */
    private static String convertLongSn(String longSn) {
        if (longSn.length() != 22) {
            return "";
        }
        String head = longSn.substring(0, 3);
        String body = longSn.substring(3, 8);
        String sn2 = head.concat(body);
        if (body.equals("E1") || body.equals("E10") || body.equals("E01")) {
            sn2 = head.concat("E1    ");
        }
        char[] iac = sn2.toCharArray();
        int[] ias = new int[iac.length];
        for (int i = 0; i < iac.length; i++) {
            ias[i] = iac[i];
        }
        String boyHex = ByteUtils.bytesToHex(ByteUtils.intsToBytes(ias));
        String mailBox = longSn.substring(9, longSn.length());
        longSn = boyHex.concat(mailBox);
        return longSn;
    }

    private static String convertSn23(String sn23) {
        if (sn23.length() != 23) {
            return "";
        }
        String head = sn23.substring(0, 3);
        String body = sn23.substring(3, 9);
        String sn2 = head.concat(body);
        // contains("E1") also covers E10; the replacement "E1    " keeps the 9-character width,
        // and characters 9 to 22 are appended unchanged after the hex.
        if (body.contains("E1") || body.contains("E10") || body.contains("E01")) {
            sn2 = head.concat("E1    ");
        }
        char[] iac = sn2.toCharArray();
        int[] ias = new int[iac.length];
        for (int i = 0; i < iac.length; i++) {
            ias[i] = iac[i];
        }
        String boyHex = ByteUtils.bytesToHex(ByteUtils.intsToBytes(ias));

        String mailBox = sn23.substring(9, sn23.length());
        sn23 = boyHex.concat(mailBox);
        return sn23;
    }

    /**
     * Each char becomes its UTF-16 code value, e.g. "A1" gives [65, 49].
     */
    public static int[] toCharCodes(String toBeConverted) {
        char[] iac = toBeConverted.toCharArray();
        int[] ias = new int[iac.length];
        for (int i = 0; i < iac.length; i++) {
            ias[i] = iac[i];
        }
        return ias;
    }
}
