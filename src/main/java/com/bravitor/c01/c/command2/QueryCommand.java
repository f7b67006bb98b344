/*
 * Encodes a two-word query frame, with the type shifted above the opcode and the constant 1 after
 * it; decoding is left entirely to the base class.
 */
package com.bravitor.c01.c.command2;

import com.bravitor.c01.c.command.BaseCommand;

public class QueryCommand extends BaseCommand {
    @Override
    public boolean decode() {
        return super.decode();
    }

    public QueryCommand() {
        super();
    }

    public int[] encode() {
        this.data = new int[2];
        this.data[0] = (this.type) << 5 | this.opCode;
        this.data[1] = 1;
        return this.data;
    }
}
