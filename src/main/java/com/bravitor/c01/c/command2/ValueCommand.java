/*
 * Encodes a two-word frame with the type shifted above the opcode in the header and the previously
 * set value second (0 if never set); decoding is left to the base class.
 */
package com.bravitor.c01.c.command2;

import com.bravitor.c01.c.command.BaseCommand;

public class ValueCommand extends BaseCommand{
    private int value;
    @Override
    public boolean decode() {
        return super.decode();
    }

    public ValueCommand() {
        super();
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int[] encode() {
        this.data = new int[2];
        this.data[0] = (this.type) << 5 | this.opCode;
        this.data[1] = value;
        return this.data;
    }
}
