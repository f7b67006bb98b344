/*
 * Encodes a key packet as a header, a sequence and an optional payload. The nested Mode, Flag and
 * Switch classes hold byte constants for callers, and decode defers to the base class.
 */
package com.bravitor.c01.c.command;

public class SetKeyCommand extends BaseCommand{

    private int[] payload3;
    private int sequence;

    @Override
    public boolean decode() {
        return super.decode();
    }

    public static final class Mode {
        public static byte NONE = 0x00;
        public static byte FIRST = 0x01;
        public static byte SECOND = 0x02;
        public static byte THIRD = 0x03;
    }

    public static final class Flag {
        public static byte NONE = 0x00;
        public static byte ON = 0x01;
    }

    public static final class Switch {
        public static byte NONE = 0x00;
        public static byte ON = 0x01;
    }

    public void setPayload(int[] payload) {
        this.payload3 = payload;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int[] encode() {
        // With no payload the packet is just the two leading values; a 6-value payload gives 8.
        int propertySize = payload3 != null ? payload3.length + 2 : 2;
        data = new int[propertySize];
        data[0] = (type << 5) | opCode;
        data[1] = sequence;
        if (payload3 != null) {
            System.arraycopy(payload3, 0, data,2, payload3.length);
        }
        return data;
    }
}
