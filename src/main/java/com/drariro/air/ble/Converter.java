package com.drariro.air.ble;

/**
 * Hex text and bytes.
 */
public class Converter {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Converter() {
    }

    /** Upper-case hex of the bytes, two digits each, e.g. {0x0a, 0xff} gives "0AFF". */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return text.toString();
    }

    public static String byteToHexString(byte b) {
        return byteArrayToHexString(new byte[]{b});
    }

    /** The bytes of hex text (either case), two digits a byte; an odd last digit is dropped. */
    public static byte[] strToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
