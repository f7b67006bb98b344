/*
 * Queues outgoing data as packets of at most 20 bytes and keeps at most one GATT write in flight.
 * write splits and queues the data, and starts a send only when no write is pending. The owner
 * must call ContinueSend from its write-complete callback to clear the busy flag and send the next
 * packet. Both public methods are synchronized, so the queue and the flag change under one lock.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Writes data to a GATT characteristic in packets of at most 20 bytes, one at a time: the next
 * packet goes out when ContinueSend reports the previous write complete.
 */
public class LEOutPutStream {

    private static final int PACKET_SIZE = 20;

    private final BluetoothGatt mGatt;
    private final BluetoothGattCharacteristic mCharacteristic;
    private final LinkedList<byte[]> mPackets = new LinkedList<>();
    private boolean mWriting;

    public LEOutPutStream(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mGatt = gatt;
        mCharacteristic = characteristic;
    }

    public synchronized void write(byte[] data, int offset, int length) {
        // For example, offset 0 and length 45 give packets of 20, 20 and 5 bytes.
        for (int i = offset; i < offset + length; i += PACKET_SIZE) {
            mPackets.add(Arrays.copyOfRange(data, i, Math.min(i + PACKET_SIZE, offset + length)));
        }
        if (!mWriting) {
            sendNext();
        }
    }

    public synchronized void ContinueSend() {
        mWriting = false;
        sendNext();
    }

    private void sendNext() {
        byte[] packet = mPackets.poll();
        if (packet != null) {
            mWriting = true;
            mCharacteristic.setValue(packet);
            // If the write cannot start, the packet goes back to the head of the queue and the
            // stream becomes idle, so the next write or ContinueSend retries it first.
            if (!mGatt.writeCharacteristic(mCharacteristic)) {
                mPackets.addFirst(packet);
                mWriting = false;
            }
        }
    }
}
