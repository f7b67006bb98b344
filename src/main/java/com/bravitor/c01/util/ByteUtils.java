package com.bravitor.c01.util;

/**
 * Byte helpers of the BLE protocol. Frames are handled as int[] holding one unsigned byte
 * (0..255) per element; hex strings are upper case.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * An odd-length string gets a leading 0; characters that are not hex digits count as 0.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            bytes[i] = (byte) ((Math.max(high, 0) << 4) | Math.max(low, 0));
        }
        return bytes;
    }

    /**
     * Character codes (one per element) as bytes, e.g. ASCII text on its way to hex.
     */
    public static byte[] hexToBytes(int[] charCodes) {
        return intsToBytes(charCodes);
    }

    public static int[] bytesToInts(byte[] bytes) {
        if (bytes == null) {
            return new int[0];
        }
        int[] ints = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ints[i] = bytes[i] & 0xFF;
        }
        return ints;
    }

    public static int[] intsToBytes2(byte[] bytes) {
        return bytesToInts(bytes);
    }

    public static int[] toIntArray(byte[] bytes) {
        return bytesToInts(bytes);
    }

    public static byte[] intsToBytes(int[] ints) {
        if (ints == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[ints.length];
        for (int i = 0; i < ints.length; i++) {
            bytes[i] = (byte) ints[i];
        }
        return bytes;
    }

    public static byte[] toByteArray(int[] ints) {
        return intsToBytes(ints);
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }
}
