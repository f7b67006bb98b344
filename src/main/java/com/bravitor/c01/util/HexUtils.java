package com.bravitor.c01.util;

/**
 * Remarks travel to and from the lock as UTF-16 code units, four hex digits each; zero units
 * fill the rest of the field.
 */
public class HexUtils {

    public static String stringToHex(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(String.format("%04X", (int) text.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Stops at the first zero unit (the filling).
     */
    public static String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            int unit = Integer.parseInt(hex.substring(i, i + 4), 16);
            if (unit == 0) {
                break;
            }
            sb.append((char) unit);
        }
        return sb.toString();
    }
}
