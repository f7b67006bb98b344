/*
 * Streams a firmware image to a BLE device using the device's framed command protocol.
 * startApduUpgrade parses the hex file's data records into one byte array, XORs that array into a
 * checksum on a background thread, and sends the start-upgrade frame. Each reply frame from the
 * device comes back through checkApduNext. That method sends the image in chunks of up to 128
 * bytes, one chunk per acknowledgement, and then sends the checksum. cardIndex is the cursor into
 * hexAll shared by these calls, and progress and status go to the listener set through
 * setProgressListener.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class AirApduUpgrade {

    /**
     * Listener for progress and status reports; it may be null, and every report checks for that
     * first.
     */
    private BleOptionCallBack dfuProgress;
    private Context context;

    /**
     * Status code passed to the listener when the checksum is ready; transfer reports use 0
     * instead.
     */
    private static final int FLAG_CHECK_OVER = 1111;

    /**
     * Set true once the start frame has been sent, and set false when the device reports success
     * with 0x65.
     */
    protected boolean hexMode = false;

    /**
     * Stream that every outgoing frame is written to; it is created once in the constructor.
     */
    protected LEOutPutStream output7816;

    //得到升级文件的字节数组
    private byte[] group;

    /**
     * Payloads of all data records, concatenated in file order; chunks are cut from this array.
     */
    private byte[] hexAll;
    //整个升级文件求得的校验和
    private byte checker = 0;

    /**
     * Offset of the next unsent byte in hexAll. It advances by each chunk's length and goes back
     * to 0 on start, on reply 0x61 and on replies 0x32, 0x33 and 0x34.
     */
    private int cardIndex = 0;


    protected AirApduUpgrade(final Context context, final BluetoothGatt characteristic7816,
            BluetoothGattCharacteristic characteristic) {
        this.context = context;
        output7816 = new LEOutPutStream(characteristic7816,
                characteristic);
    }

    private byte[] ParserHex(String string) {
        // Drops the line's leading character so that the rest is only hex digit pairs.
        final String parser = string.substring(1, string.length());
        return decodeHex(parser.toCharArray());
    }

    private void checker(final byte[] alls) {
        new Thread(new Runnable() {
            public void run() {

                // checkApduNext reads this field later, when it builds the checksum frame after
                // the last chunk.
                checker = 0;
                // 每次重新开启接收校验和都要清零
                for (byte b : alls) {
                    // XOR of every byte; for example, 0x12 and 0x34 give 0x26.
                    checker ^= b;
                }
                if (dfuProgress != null) {
                    dfuProgress.receiveDfuProgress(FLAG_CHECK_OVER,
                            "得出校验：" + Converter.byteToHexString(checker), 0);
                }
            }

        }).start();

    }

    /**
     * 生成数据包，主要用于升级OTA过程中
     */
    private byte[] composePktUpdate(byte[] data) {
        // Frame layout: F3 3F, a length byte, a header byte of 0, the payload, then F4 4F.
        byte header0 = 0;
        // UPDATA PACKET
        byte[] updateDataPacket = new byte[data.length + 6];
        updateDataPacket[0] = (byte) 0xF3;
        updateDataPacket[1] = 0x3F;
        // 配置数据包的长度
        updateDataPacket[2] = (byte) (data.length + 1);
        updateDataPacket[3] = header0;
        System.arraycopy(data, 0, updateDataPacket, 4, data.length);
        // The last two bytes are written as 0xF4 then 0x4F, the same trailer used by the start
        // frame.
        updateDataPacket[updateDataPacket.length - 1] = (byte) 79;
        updateDataPacket[updateDataPacket.length - 2] = (byte) 244;
        return updateDataPacket;
    }

    /**
     * 升级指令是 F33F 02 01 73 F44F
     */
    private byte[] composeStartUpdate() {
        byte[] start = new byte[]{(byte) 243,
                (byte) 63,
                (byte) 0x02,
                (byte) 0x01, 0x73, (byte) 244,
                0x4F};
        return start;
    }

    private static byte[] decodeHex(char[] data) {
        int len = data.length;
        byte[] out = new byte[len >> 1];
        // Each pair of characters becomes one byte, high nibble first, so "3A" gives 0x3A and the
        // output is half as long as the input.
        for (int i = 0, j = 0; j < len; i++) {
            int f = Character.digit(data[j], 16) << 4;
            j++;
            f = f | Character.digit(data[j], 16);
            j++;
            out[i] = (byte) (f & 0xFF);
        }
        return out;
    }

    /**
     * Unboxes the list contents so that the image can be sliced with System.arraycopy.
     */
    private byte[] toPrimitives(Byte[] oBytes) {
        byte[] bytes = new byte[oBytes.length];
        for (int i = 0; i < oBytes.length; i++) {
            bytes[i] = oBytes[i];
        }
        return bytes;
    }

    /**
     * 向蓝牙模块写入指令
     */
    private void writePacket(byte[] cmd) {
        if (null != output7816) {
            output7816.write(cmd, 0, cmd.length);
            Log.e("APDUUPGRAD", Converter.byteArrayToHexString(cmd));
        } else {
            // With no stream, nothing is sent; the user only sees a toast.
            Toast.makeText(context,
                    "没有相关服务，请正确连接设备", Toast.LENGTH_LONG).show();
        }
    }


    protected void checkApduNext(byte[] response) {
        // Frames that do not begin with F3 3F are ignored.
        if ((response[0] & 0xff) != 243 || (response[1] & 0xff) != 63) {
            return;
        }
        // Byte 3 selects the reply class and byte 4 carries the status.
        switch (response[3] & 0xff) {
            case 0x00:
                // 0x66 acknowledges the previous chunk, so the next chunk is sent.
                if ((response[4] & 0xff) == 0x66) {
                    int current = 128;
                    if (cardIndex < hexAll.length) {
                        // The final chunk holds whatever remains; a 300-byte image goes out as
                        // 128, 128 and 44 bytes.
                        if ((hexAll.length - cardIndex) < 128) {
                            current = (hexAll.length - cardIndex);
                        }
                        byte[] singel = new byte[current];
                        System.arraycopy(hexAll, cardIndex, singel, 0,
                                singel.length);
                        cardIndex += current;
                        // Fraction of the image sent so far; after the second chunk of 300 bytes
                        // this is 256/300, reported as 85.
                        float all = cardIndex / (float) hexAll.length;
                        Log.e("UPDATE", "第：" + cardIndex + "条");
                        try {
                            byte[] update = composePktUpdate(singel);
                            writePacket(update);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (dfuProgress != null) {
                            dfuProgress.receiveDfuProgress(0, "indatatrans", (int) (all * 100));
                        }
                    } else {
                        try {
                            //发送校验
                            String update = "F33F030131" + Converter.byteToHexString(checker) + "F44F";
                            writePacket(Converter.strToBytes(update));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (dfuProgress != null) {
                            dfuProgress.receiveDfuProgress(0, "CHECK DATA", 100);
                        }
                        Log.e("UPDATE", "发送校验 ！！！");
                    }
                } else if ((response[4] & 0xff) == 0x65) {
                    if (dfuProgress != null) {
                        dfuProgress.receiveDfuProgress(0, "SUCCESS!", 100);
                    }
                    Log.e("UPDATE", "升级结束！！！");
                    try {
                        writePacket(Converter.strToBytes("F55F02A000F66F"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hexMode = false;
                }
                break;
            case 0x01:
                switch (response[4] & 0xff) {
                    case 0x32:
                        if (dfuProgress != null) {
                            dfuProgress.receiveDfuProgress(0, "WAITING WRITE(1 min)", 100);
                        }
                        Log.e("UPDATE", "数据传输完成！！！等待烧录");
                        // Moving the cursor back to 0 lets a later 0x61 resend the image from the
                        // start.
                        cardIndex = 0;
                        break;
                    case 0x33:
                        if (dfuProgress != null) {
                            dfuProgress.receiveDfuProgress(0, "CHECK ERROR", 100);
                        }
                        Log.e("UPDATE", "检验失败！！！");
                        cardIndex = 0;
                        break;
                    case 0x34:
                        if (dfuProgress != null) {
                            dfuProgress.receiveDfuProgress(0, "WAITING WRITE(1 min)", 100);
                        }
                        Log.e("UPDATE", "检验成功！！！等待烧录");
                        cardIndex = 0;
                        break;

                    // 0x61 means the device accepted the start frame. Only the first chunk is sent
                    // here; each following chunk waits for a 0x66.
                    case 0x61:
                        Log.e("UPDATE", "请求升级成功开始发数据");
                        cardIndex = 0;
                        int current = 0x80;
                        if ((hexAll.length - cardIndex) < 0x80) {
                            current = hexAll.length - cardIndex;
                        }
                        byte[] singel = new byte[current];
                        try {
                            System.arraycopy(hexAll, cardIndex, singel, 0,
                                    singel.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cardIndex += current;
                        try {
                            writePacket(composePktUpdate(singel));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

                break;
        }
    }

    /**
     * 设置获取状态回掉
     */
    protected void setProgressListener(BleOptionCallBack dfuProgress) {
        this.dfuProgress = dfuProgress;
    }

    /**
     * 开始请求升级
     */
    protected void startApduUpgrade(String path) {
        // The cursor is cleared before parsing, so a new upgrade never continues from an old
        // offset.
        cardIndex = 0;
        String line = "";
        ArrayList<Byte> arrayList = new ArrayList<>();

        try {
            File dfuFile = new File(path);

            if (!dfuFile.exists()) {
                Toast.makeText(context.getApplicationContext(), "文件无效", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            FileInputStream fis = new FileInputStream(dfuFile);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(fis));
            try {
            while ((line = reader.readLine()) != null) {
                byte[] line1 = ParserHex(line);
                // Byte 0 of a decoded record is the payload length and byte 3 is the record type.
                // Only type 0 data records are kept, and their payload starts at byte 4, after the
                // two address bytes and the type.
                if (line1[3] == 0) {
                    group = new byte[line1[0]];
                    System.arraycopy(line1, 4, group, 0, line1[0]);
                    for (Byte b : group) {
                        arrayList.add(b);
                    }
                }

            }
            hexAll = new byte[arrayList.size()];
            hexAll = toPrimitives(arrayList
                    .toArray(new Byte[arrayList.size()]));
            } finally {
                reader.close();
            }
            // The checksum runs on its own thread, and the start frame goes out straight away
            // without waiting for it.
            checker(hexAll);
            hexMode = true;

            try {
                writePacket(composeStartUpdate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
