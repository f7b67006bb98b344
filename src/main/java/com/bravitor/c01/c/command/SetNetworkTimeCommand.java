/*
 * Encodes a time-setting packet as a header, a sequence and the caller's unix time values; decode
 * defers to the base class.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.Logger2;

public class SetNetworkTimeCommand extends BaseCommand{

    private int[] unixTime;
    private int sequence;

    @Override
    public boolean decode() {
        return super.decode();
    }

    public void setUnixTime(int[] unixTime) {
        this.unixTime = unixTime;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int[] encode() {
        if (unixTime == null) {
            Logger2.error("SetNetworkTimeCommand encode unixTime = null");
            return null;
        }
        // Fixed at six values, so unixTime must be four values long; a shorter one leaves trailing
        // zeros.
        int propertySize = 6;
        data = new int[propertySize];
        data[0] = (type << 5) | opCode;
        data[1] = sequence;
        System.arraycopy(unixTime, 0, data, 2, unixTime.length);
        return data;
    }
}
