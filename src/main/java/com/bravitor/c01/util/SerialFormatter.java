/*
 * Turns a 16-character serial into display form by slicing fixed positions and encoding some of
 * the pieces through SnCodec.
 */
package com.bravitor.c01.util;

import android.text.TextUtils;

import com.bravitor.ble.SnCodec;

public class SerialFormatter {
    public static String formatSerialNumber(String serial) {
        if (TextUtils.isEmpty(serial)) {
            return "";
        }
        // Null, empty, or any length other than 16 gives "".
        if (serial.length() != 16) {
            return "";
        }
        String prefix, model, month, version, seq;
        String result;
        // Index 1 picks the prefix, 2 to 4 is the model, 5 to 6 the month, 7 to 11 goes to
        // SnCodec.decodeDate, and 12 to 15 is the sequence, kept as is.
        String headString = serial.substring(1, 2);
        if ("T".equals(headString) || "W".equals(headString)) {
            prefix = "YD ";
        } else {
            prefix = "";
        }
        // Three spaces are appended before encoding.
        model = serial.substring(2, 5) + "   ";
        month = serial.substring(5, 7);
        version = serial.substring(7, 12);
        seq = serial.substring(12, serial.length());

        // The prefix and model go through SnCodec.toCharCodes and a hex round trip before they are
        // joined.
        prefix = ByteUtils.bytesToHex(ByteUtils.hexToBytes(SnCodec.toCharCodes(prefix)));
        model = ByteUtils.bytesToHex(ByteUtils.hexToBytes(SnCodec.toCharCodes(model)));
        version = SnCodec.decodeDate(version);
        result = prefix.concat(model).concat(month).concat(version).concat(seq);

        return result;
    }

}
