/*
 * Splits a 20-entry OTA packet into a header taken from slot 0 and a 19-entry data array. A null
 * or wrong-length packet is logged, and the header and data keep their earlier values.
 */
package com.bravitor.c01.c.ota.request;

import com.bravitor.c01.util.Logger2;

public class OtaDataPacket {
    private int header;
    private int[] packet,data;

    public void setPacket(int[] packet){
        this.packet = packet;
    }

    public int[] getData(){
        return data;
    }
    public int getHeader(){
        return header;
    }
    public void parse(){
        if(packet == null){
            Logger2.error("When the OTA receives the Bluetooth packet parsing, the packet is null.");
            return;

        }
        if(packet.length!=20){
            Logger2.error("When the OTA receives the Bluetooth packet parsing, the packet length!=20");
            return;
        }
        // The data array is allocated once and reused, so each parse overwrites the array that
        // earlier getData calls returned.
        if(data == null){
            data = new int[19];
        }
        this.header = packet[0];
        System.arraycopy(packet,1,this.data,0,this.packet.length - 1);
    }
}
