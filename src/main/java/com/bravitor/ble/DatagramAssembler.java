/*
 * Splits an int payload into 16-value BleDatagram packets for sending, and rebuilds a received
 * payload into a BaseCommand. Reassembly uses static state shared by all callers: beginPayload
 * sizes the buffer, appendPacket copies packets in arrival order, and assemblePackage wraps the
 * buffer and clears it, so only one payload can be assembled at a time and the calls must come in
 * that order.
 */
package com.bravitor.ble;

import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.util.Logger2;

import java.util.ArrayList;

/**
 * 消息分包与组包
 */
public class DatagramAssembler {

    /**
     * Null before beginPayload and after assemblePackage.
     */
    private static int[] buffer;

    private static int position;

    private static int totalLength;

    /**
     * 重置整个载荷
     */
    public static void beginPayload(int frameCount) {
        position = 0;
        // Every frame counts as 16 values, so a short last packet leaves trailing zeros; e.g. 3
        // frames give a 48-slot buffer.
        totalLength = frameCount * 16;
        buffer = new int[totalLength];
        Logger2.warn("The total length of this payload:" + totalLength);
    }

    /**
     * 逐包追加载荷
     *
     * @param lockData 一包数据
     */
    public static void appendPacket(BleDatagram lockData) {
        if (lockData == null) {
            Logger2.error("DatagramHandle append lockData = null");
            return;
        }
        if (buffer == null) {
            Logger2.error("DatagramHandle append result = null");
            return;
        }
        int[] payload = lockData.getPayload();
        if (payload == null) {
            Logger2.error("DatagramHandle append payload = null");
            return;
        }
        int length = payload.length;
        // A packet that would overrun the buffer is dropped whole and position is unchanged.
        if (position < 0 || length > buffer.length - position) {
            Logger2.error("DatagramHandle append payload exceeds total length:" + totalLength);
            return;
        }
        System.arraycopy(payload, 0, buffer, position, length);
        position += length;
    }

    /**
     * 组合包
     *
     * @return 一个完整的数据
     */
    public static BaseCommand assemblePackage() {
        position = 0;
        if (buffer == null) {
            Logger2.error("DatagramHandle assemblyPackage result = null");
            return null;
        }
        BaseCommand baseCommand = new BaseCommand(buffer);
        // Cleared, so a second assemblePackage without a new beginPayload returns null.
        buffer = null;
        return baseCommand;
    }

    /**
     * 数据切片
     *
     * @param sourceBytes 数据源的帧
     * @param validLength 数据有效载荷长度
     * @param id          包序列Id
     * @return A collection of data frames after data slicing
     */
    public static ArrayList<BleDatagram> splitPackets(int[] sourceBytes, int validLength, int id) {
        if (sourceBytes == null) {
            System.out.println("DatagramHandle subPackage stream = null");
            return null;
        }
        ArrayList<BleDatagram> package1 = new ArrayList<>();
        int len = sourceBytes.length;
        // Input under 16 values becomes one packet with index 0 and last index 0.
        if (len < 16) {
            package1.add(new BleDatagram(id, SequenceCounter.nextSequence(),
                    validLength, 0, 0, sourceBytes));
        } else {
            int pieceCount = len / 16;
            int remain = len % 16;
            if (remain > 0) {
                pieceCount += 1;
            }
            Logger2.warn("Subcontracting:" + pieceCount);
            int sequence = SequenceCounter.nextSequence();
            for (int i = 0; i < pieceCount; i++) {
                int[] bytes;
                if (remain > 0 && i == pieceCount - 1) {
                    // 最后一包
                    bytes = new int[remain];
                } else {
                    // 非最后一包
                    bytes = new int[16];
                }
                System.arraycopy(sourceBytes, i * 16, bytes, 0, bytes.length);
                // 当前包有效长度,[前 validLength/16 包为16] [其余为有效长度对16取余]
                int currentValidLength;
                // e.g. 40 values with validLength 36: pieces hold 16, 16 and 8 values; 36 / 16 =
                // 2, so packets 0 and 1 get 16 and packet 2 gets 36 % 16 = 4.
                if (i < (validLength / 16)) {
                    // 每包最多16位有效数据
                    currentValidLength = 16;
                } else {
                    // 当前包具有的有效长度
                    currentValidLength = validLength % 16;
                }
                Logger2.warn("Current packet valid length:" + currentValidLength);
                BleDatagram item = new BleDatagram(id, sequence,
                        currentValidLength, i, pieceCount - 1, bytes);
                package1.add(item);
            }
        }
        return package1;
    }
}
