/*
 * Builds and parses 20-entry OTA data packets. Entry 0 packs frame type, type, subtype and a flag
 * bit; entries 1 and 2 hold index and count; entries 3..18 hold 16 payload entries; slot 19 holds
 * a CRC-8 over the first 19 entries.
 */
package com.bravitor.c01.c.ota.request;

import com.bravitor.ble.BleUtils;

public class OtaRequestPacket extends OtaPacket{
    private int flag;//1,0
    private int index,count;
    private int[] payload;

    public OtaRequestPacket() {
        // The default is type 2 with a 16-entry zero payload.
        this.type = 2;//data
        this.payload = new int[16];
    }

    @Override
    public void parse() {
        super.parse();
        // The base parse only logs a failure and returns, so the checks are repeated here before
        // any fields are read.
        if (this.packet == null || this.packet.length != 20
                || BleUtils.computeCrc8(this.packet, this.packet.length - 1) != this.packet[19]) {
            return;
        }
        // The flag is the lowest bit of entry 0.
        this.flag = this.packet[0] & 0x01;
        this.index = this.packet[1];
        this.count = this.packet[2];
        System.arraycopy(this.packet,3,payload,0,payload.length);
    }

    public void setPayload(int[] packet){
        this.payload = packet;
    }

    public void setFlag(int flag){
        this.flag =flag;
    }

    public void setIndex(int index) {
        this.index =index;
    }
    public void setPacketType(int type) {
        setType(type);
    }
    public void setSubtype(int subtype) {
        this.subtype =subtype;
    }

    public void setCount(int count){
        this.count =count;
    }

    public int[] encode() {
        // A packet passed to setPacket is reused and overwritten in place.
        if(this.packet == null){
            this.packet = new int[20];
        }
        // e.g. frameType 7, type 2, subtype 1 and flag 1 give 0xE0|0x10|0x02|0x01 = 0xF3.
        this.packet[0] = (frameType) << 5 | this.type << 3 | this.subtype<<1 | this.flag;//高3位为frameType，type左移3位，subtype左移1位，flag在最低位
        this.packet[1] = this.index;
        this.packet[2] = this.count;
        // A 16-entry payload fills slots 3..18, leaving slot 19 for the CRC written below.
        System.arraycopy(this.payload,0,this.packet,3,payload.length);
        this.crc = BleUtils.computeCrc8(packet,packet.length-1);//校验
        this.packet[19] = this.crc;
        return packet;
    }
    public int getIndex(){
        return index;
    }
    public int getCount(){
        return count;
    }
}
