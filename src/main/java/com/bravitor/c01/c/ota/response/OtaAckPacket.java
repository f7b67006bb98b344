/*
 * Decodes the header of a 20-entry OTA acknowledgement whose slot 19 is a CRC-8 over the first 19
 * entries. Entry 0 gives the frame type, the type, and a subtype sized by the type. A null,
 * wrong-length or CRC-failing packet is logged, and the fields keep their earlier values.
 */
package com.bravitor.c01.c.ota.response;

import com.bravitor.ble.BleUtils;
import com.bravitor.c01.util.Logger2;

public class OtaAckPacket {
    protected int frameType = 7;//3bit
    protected int type;//2bit
    protected int subtype;//2bit
    protected int crc;
    protected int[] packet;

    public void setPacket(int[] packet) {
        this.packet = packet;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getType() {
        return type;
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
        // The stored CRC is compared with one recomputed over entries 0..18 before any header bits
        // are trusted.
        this.crc = packet[19];
        int crc_cal = BleUtils.computeCrc8(packet,packet.length-1);//校验

        if(crc != crc_cal){
            Logger2.error("Crc check failed when OTA received confirmation packet");
            return;
        }
        // e.g. 0xCC gives frameType 6, type 1 and subtype 1.
        this.frameType = packet[0] >> 5;//first 3bit
        this.type = (packet[0] & 0x18) >> 3;//2bit
        // Types 0 and 1 take bit 2 alone, and type 2 takes bits 2..1; type 3 leaves subtype
        // unchanged.
        if(this.type == 0 || this.type == 1){
            this.subtype = (packet[0] & 0x04) >> 2;//1bit
        }else if(this.type == 2){//data
            this.subtype = (packet[0] & 0x06) >> 1;//1、2bit
        }
    }
}
