/*
 * Frames power commands and APDUs for a Bluetooth LE card reader, writes them through a GattWriter
 * on one characteristic and rebuilds replies that arrive as notifications on another. getInstance
 * binds the shared instance to a connected BluetoothGatt, and enableNotification turns on the
 * reply channel. powerOn, powerOff and sendApdu each build a frame and call sendRequest, which
 * writes it and blocks on a latch. onDataReceived collects notification chunks until a whole frame
 * is present, stores its payload in response and counts the latch down, so sendRequest and
 * onDataReceived share response, responseLatch and the receive state across threads.
 */
package com.alnebex.card;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class CardParser {
    protected static final UUID  serviceUuid    = UUID.fromString("0000ffE0-0000-1000-8000-00805f9b34fb");
    protected static final UUID  notifyUuid     = UUID.fromString("0000ffE2-0000-1000-8000-00805f9b34fb");
    private   static UUID        writeUuid      = UUID.fromString("0000ffE1-0000-1000-8000-00805f9b34fb");
    /**
     * Null until getInstance finds the service; while it is null sendRequest returns null without
     * writing.
     */
    private   GattWriter writer;

    private   static volatile CardParser instance = null;

    /**
     * Collects notification chunks until a full frame is present, and also serves as the lock for
     * onDataReceived.
     */
    private byte[]          receiveBuffer   = new byte[1024];
    private byte[]          lastFrame       = new byte[1024];

    /**
     * Total frame size, the length byte at index 2 plus 5 for three header and two trailer bytes;
     * only meaningful while headerParsed is true.
     */
    private int     frameLength;
    private boolean headerParsed;
    private byte[]          response;

    private int receivedLength;

    /**
     * A fresh one-count latch for each request; onDataReceived counts it down when a frame
     * completes.
     */
    private CountDownLatch responseLatch;

    static {
        UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    }

    private CardParser() {
        this.headerParsed   = false;
        this.response       = null;
    }
    /**
     * Creates the single instance lazily under the class lock; each call rebinds writer to the
     * given connection's write characteristic, and if the service is absent the previous writer
     * stays.
     */
    protected static synchronized CardParser getInstance(BluetoothGatt bluetoothGatt) {
        if (instance == null) {
            instance = new CardParser();
        }

        BluetoothGattService service;
        service = bluetoothGatt.getService(serviceUuid);
        if(service != null){
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeUuid);
             instance.writer = new GattWriter(bluetoothGatt, characteristic);
        }

        return instance;
    }

    /**
     * Enables notifications locally and then writes the enable value to the first descriptor of
     * the notify characteristic so the reader starts sending.
     */
    protected static void enableNotification(BluetoothGatt gatt, BluetoothGattService service, boolean isupdate) {
        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(notifyUuid);
        if (notifyCharacteristic != null) {
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptors().get(0);
            if(descriptor != null){
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }else{
                Log.e("PARSER","characteristic not found!");
            }

        } else {
            Log.e("PARSER","characteristic not found!");
        }
    }

    /**
     * Seven-byte power frame with two header bytes, length 2, payload a0 plus the on/off flag, and
     * two trailer bytes; powering on gives f5 5f 02 a0 01 f6 6f.
     */
    private static byte[] buildCommand(boolean isOn) {
        byte[] cmd = new byte[7];
        cmd[0] = (byte) 0xf5;
        cmd[1] = (byte) 0x5f;
        cmd[2] = (byte) 0x02;
        cmd[3] = (byte) 0xa0;
        cmd[4] = isOn ? (byte) 0x01 : (byte) 0x00;
        cmd[5] = (byte) 0xf6;
        cmd[6] = (byte) 0x6f;
        return cmd;
    }

    private byte[] sendRequest(byte[] command) {
        // Cleared first so a timed-out request returns null instead of an earlier reply.
        this.response = null;

        if (writer != null) {
            // Releases any thread still waiting on the previous latch before it is replaced.
            if (this.responseLatch != null && this.responseLatch.getCount() != 0) {
                this.responseLatch.countDown();
            }
            this.responseLatch = new CountDownLatch(1);

            try {
                writer.write(command, 0, command.length);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }

            try {
                // Waits at most DrariroService.APDU_DURATION milliseconds; after a timeout
                // response is still null unless a frame arrived.
                this.responseLatch.await(DrariroService.APDU_DURATION, TimeUnit.MILLISECONDS);
            } catch (Exception ignored) { }
            return this.response;
        }else {
            System.err.println("CAN NOT FIND CARD WRITE");
        }

        return null;
    }


    /*
    * BLE CALL
    * */
    // Write completed on ffE1
    protected final void onWriteComplete(BluetoothGattCharacteristic characteristic){
        // Only completions on the write characteristic are passed to the writer.
        if(writeUuid.equals(characteristic.getUuid())){
            if (writer != null) {
                writer.notifyWriteComplete();
            }else {
                if(writer == null){
                    Log.e("PARSER","FFE1 WRITER NULL");
                }
            }
        }
    }
    // Notification on ffE2; frame = 3 header bytes, payload, 2 trailer bytes
    protected final void onDataReceived(BluetoothGattCharacteristic characteristic) {
        int length;
        byte[] buffer = characteristic.getValue();
        length = buffer.length;
        if (characteristic.getUuid().equals(notifyUuid)) {
            if (receiveBuffer != null) {
                synchronized (receiveBuffer) {
                    try {
                        // When the buffer is already full, the collected bytes and this chunk are
                        // dropped.
                        if (receivedLength >= receiveBuffer.length) {
                            receivedLength = 0;
                            return;
                        }
                        System.arraycopy(buffer, 0, receiveBuffer, receivedLength, length);
                        receivedLength += length;
                        // The third byte is the payload length: 0x02 gives a seven-byte frame.
                        if (!headerParsed && receivedLength >= 3) {
                            frameLength = (receiveBuffer[2] & 0xff) + 5;
                            headerParsed = true;
                        }
                        // Resetting the counters here means bytes past frameLength in the same
                        // chunk are discarded.
                        if (headerParsed && receivedLength >= frameLength) {
                            receivedLength = 0;
                            headerParsed = false;
                            System.arraycopy(receiveBuffer, 0, lastFrame, 0, frameLength);
                            byte[] apdu = new byte[frameLength];
                            System.arraycopy(receiveBuffer, 0, apdu, 0, frameLength);
                            int sum = (apdu[0] & 0xff) + (apdu[apdu.length - 2] & 0xff);
                            if (sum != 0xf5 + 0xf6) {
                                // The payload excludes three header and two trailer bytes, so a
                                // seven-byte power reply yields two bytes.
                                this.response =  Arrays.copyOfRange(apdu, 3, apdu.length - 2);
                                if (this.responseLatch != null) {
                                    this.responseLatch.countDown();
                                }
                            }   else{
                                this.response = Arrays.copyOfRange(apdu, 3, apdu.length - 2);
                                if (this.responseLatch != null) {
                                    this.responseLatch.countDown();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        receivedLength = 0;
                        ex.printStackTrace();
                    }

                }
            }
        }
    }

    protected final boolean powerOn() {
        byte[] cmd = buildCommand(true);
        byte[] response = sendRequest(cmd);
        // Succeeds only when the payload is exactly a0 01, matching the command's payload.
        return  (response != null && response.length == 2 && (response[0] & 0xff) == 0xa0 && (response[1] & 0xff) == 0x01);
    }
    protected final boolean powerOff() {
        byte[] cmd = buildCommand(false);
        byte[] response = sendRequest(cmd);
        // Succeeds only when the payload is exactly a0 00.
        return (response != null && response.length == 2 && (response[0] & 0xff) == 0xa0 && (response[1] & 0xff) == 0x00);
    }

    /**
     * Wraps the APDU as f1 1f, a length byte, the command, then f2 2f; a four-byte APDU becomes
     * nine bytes, and only the low eight bits of the length are kept.
     */
    protected final byte[] sendApdu(byte[] command) {
        byte[] tmpCmd = new byte[command.length + 5];
        tmpCmd[0] = (byte) 0xf1;
        tmpCmd[1] = (byte) 0x1f;
        tmpCmd[2] = (byte) (command.length & 0xff);
        tmpCmd[tmpCmd.length - 2] = (byte) 0xf2;
        tmpCmd[tmpCmd.length - 1] = (byte) 0x2f;
        System.arraycopy(command, 0, tmpCmd, 3, command.length);
        return sendRequest(tmpCmd);
    }
}
