/*
 * Decodes a network reply into a type and a four-value address, and builds the one-value,
 * header-only request that asks for it.
 */
package com.bravitor.c01.c.command;

import com.bravitor.c01.util.Logger2;

public class NetworkCommand extends BaseCommand {

    private int networkType;
    private int[] address = new int[4];

    @Override
    public boolean decode(){

        boolean result =super.decode();

        if (!result){
            return result;
        }

        try {

            if (status == 1){

                networkType = data[2];
                // The address occupies values 3 to 6, so a reply shorter than 7 values throws and
                // decode returns false.
                System.arraycopy(data,3,address,0,address.length);
            }

            return true;

        }catch (Exception e){

            Logger2.error("GetNetworkCommand parsing error" + e.toString());
            return false;
        }

    }

    public int[] encode(){

        data = new int[1];
        data[0] = (type<<5) | opCode;

        return data;
    }

    public int[] getAddress() {
        return address;
    }
}
