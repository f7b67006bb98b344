/*
 * Encodes an OTA start packet: a type-1 header, index and count in slots 1 and 2, and a CRC-8 of
 * the first 19 entries in slot 19. In a fresh packet the slots between stay zero.
 */
package com.bravitor.c01.c.ota.response;

import com.bravitor.ble.BleUtils;

public class OtaStartPacket extends OtaAckPacket{
    private int index,count;

    public OtaStartPacket()
    {
        this.type = 1;//start
    }

    public void setIndex(int index) {
    this.index = index;
}

    public void setCount(int count){
        this.count =count;
    }

    public int[] encode() {
        if(this.packet == null){
            this.packet = new int[20];
        }
        // Subtype sits at bit 2, where parse reads it for types 0 and 1; e.g. frameType 7, type 1
        // and subtype 0 give 0xE8.
        this.packet[0] = (frameType) << 5| this.type << 3 | this.subtype<<2;//高3位为frameType
        this.packet[1] = this.index;
        this.packet[2] = this.count;

        this.crc = BleUtils.computeCrc8(packet,packet.length-1);//校验
        this.packet[19] = this.crc;
        return packet;
    }


}
