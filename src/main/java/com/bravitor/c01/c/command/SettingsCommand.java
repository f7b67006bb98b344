/*
 * Builds a three-value request that writes one setting: the header, then the index, then the
 * value. decode reads only the shared header.
 */
package com.bravitor.c01.c.command;

public class SettingsCommand extends BaseCommand {

    private int index;
    private int value;

    @Override
    public boolean decode(){
        return super.decode();
    }

    public void setValue(int value){
        this.value = value;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public int[] encode(){
        // Type 1, opCode 5, index 2 and value 1 give {37, 2, 1}.
        data = new int[3];
        data[0] = (type<<5) | opCode;
        data[1] = index;
        data[2] = value;

        return data;
    }
}
