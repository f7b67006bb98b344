/*
 * Packs and unpacks one BLE frame held as an int array, one byte value per entry. When built from
 * received data, decode splits it into header fields, payload and CRC and checks the CRC. When
 * built from fields, encode fills a 20-entry array and appends the CRC. Getters on received data
 * mean something only after decode.
 */
package com.bravitor.ble;

import com.bravitor.c01.util.Logger2;

/**
 * Layout of a 20-byte BLE datagram:
 * byte 0: type in the high 3 bits, subtype in the low 5 bits;
 * byte 1: command;
 * byte 2: package index in the high 4 bits, total in the low 4 bits;
 * bytes 3 onwards: payload;
 * last byte: CRC over the preceding 19 bytes.
 */
public class  BleDatagram {

  private int type;
  private int subtype;
  private int command;
  private int index;
  private int total;

  private int[] payload;
  private int crc;

  private int[] data = null;

  public boolean decode() {
    if (data == null) {
      return false;
    }
    if (data.length < 20) {
      Logger2.error("BLEDatagram decode length = " + data.length);
      return false;
    }
    int length = data.length;
    // With the minimum 20 entries the payload is 16 entries, data[3] to data[18]. The fields are
    // set before the CRC check, so they hold values even when decode returns false.
    int dataLength = length - 4;
    type = data[0] >> 5;
    subtype = data[0] & 0x1F;
    command = data[1];
    index = data[2] >> 4;
    total = data[2] & 0x0F;
    payload = new int[dataLength];
    System.arraycopy(data, 3, payload, 0, dataLength);
    crc = data[length - 1];
    // The CRC is always computed over the first 19 entries, whatever the array length.
    int[] curCrcData = new int[19];
    System.arraycopy(data,0,curCrcData,0,curCrcData.length);
    int computCrc = BleUtils.computeCrc8(curCrcData, 19);
    if (crc != computCrc) {
      Logger2.error("BLEDatagram decode crc check failed");
      return false;
    }

    return true;
  }

  public int[] encode() {
    if (payload == null) {
      Logger2.error("BLEDatagram encode payload = null");
      return null;
    }
    if (data == null) {
      data = new int[20];
    }
    if (data.length <= 4) {
      return data;
    }
    // Fields are ORed without masking, so type must fit 3 bits, subtype 5 bits, and index and
    // total 4 bits each. For example, type 2 with subtype 3 gives 67, and index 1 with total 2
    // gives 18.
    data[0] = ((type << 5) | subtype);
    data[1] = command;
    data[2] = ((index << 4) | total);
    // payload may hold at most data.length minus 4 entries or arraycopy throws; slots it does not
    // reach keep their previous contents.
    System.arraycopy(payload, 0, data, 3, payload.length);
    crc = BleUtils.computeCrc8(data, data.length-1);
    data[data.length-1] = crc;
    return data;
  }

  public int getCommand() {
    return command;
  }

  public int getIndex() {
    return index;
  }

  public int[] getPayload() {
    return payload;
  }

  public int getTotal() {
    return total;
  }

  public int getType() {
    return type;
  }

  private BleDatagram() {
  }

  public BleDatagram(int[] data) {
    this.data = data;
    // Payload stays null until decode, so encode on a received datagram returns null before decode
    // has run.
    payload = null;
  }

  public BleDatagram(int type, int command, int subtype, int index, int total, int[] payload) {
    data = null;
    this.type = type;
    this.subtype = subtype;
    this.command = command;
    this.index = index;
    this.total = total;
    this.payload = payload;
    data = new int[20];
  }
}
