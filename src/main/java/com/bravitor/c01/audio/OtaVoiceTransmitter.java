package com.bravitor.c01.audio;

import android.text.TextUtils;

import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.c.ota.response.OtaFrame;
import com.bravitor.c01.c.ota.response.OtaStartPacket;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.Md5Util;
import com.bravitor.c01.voice.bind.VoiceRecordFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends a recorded voice file to the lock. The voice command (opcode 0x0C, file type 3) announces
 * the file with its owner, finger, validity, size and MD5; the file then goes out as in a firmware
 * OTA: groups of up to 60 frames of 19 bytes, each group announced by a control packet, groups and
 * frames counted down to 0. The lock acks every control packet and every group.
 */
public class OtaVoiceTransmitter {

    public enum TransmitState {
        UNSTART,
        AUDIO_FILE_READY,
        SEND_OTA_AUDIO_COMMAND,
        SEND_CONTROL,
        WAITING_GROUP_COMPLETE,
        WAITING_PACKAGE_COMPLETE,
    }

    public enum PrepareResult {
        PREPARE_FILE_EMPTY,
        PREPARE_FILE_IO_EXCEPTION,
        PREPARE_FILE_MD5_FAIL,
        PREPARE_FILE_PREPARE,
    }

    private static final int VOICE_FILE_TYPE = 3;
    private static final int FRAME_BYTES = 19;
    private static final int GROUP_FRAMES = 60;

    private final VoiceRecordFragment fragment;
    private final ConcurrentHashMap<Integer, ArrayList<OtaFrame>> groups = new ConcurrentHashMap<>();
    private volatile TransmitState state = TransmitState.UNSTART;
    private VoiceInfo voiceInfo;
    private ArrayList<String> files;
    private String fileMd5;
    private long fileSize;
    private int groupCount;
    private int groupIndex;
    private int retryCount;
    private volatile boolean cancelled;

    public OtaVoiceTransmitter(VoiceRecordFragment fragment) {
        this.fragment = fragment;
    }

    public TransmitState getState() {
        return state;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The voice and its file path; the MD5 of the file is stored on the voice.
     */
    public void setVoiceFiles(VoiceInfo info, ArrayList<String> files) {
        this.voiceInfo = info;
        this.files = files;
        if (info != null && files != null && !files.isEmpty()) {
            info.setApp_md5(Md5Util.computeFileMd5(new File(files.get(0))));
        }
    }

    /**
     * Reads the file and splits it into frames and groups.
     */
    public PrepareResult prepare() {
        if (voiceInfo == null || files == null || files.isEmpty()) {
            return PrepareResult.PREPARE_FILE_EMPTY;
        }
        File file = new File(files.get(0));
        int[] data;
        try {
            data = ByteUtils.bytesToInts(FileUtil2.readFileBytes(file));
        } catch (IOException e) {
            Logger2.error("Reading the voice file failed: " + e);
            return PrepareResult.PREPARE_FILE_IO_EXCEPTION;
        }
        if (data.length == 0) {
            return PrepareResult.PREPARE_FILE_EMPTY;
        }
        fileMd5 = Md5Util.computeFileMd5(file);
        if (TextUtils.isEmpty(fileMd5)) {
            return PrepareResult.PREPARE_FILE_MD5_FAIL;
        }
        fileSize = data.length;
        groups.clear();
        int frameCount = (data.length + FRAME_BYTES - 1) / FRAME_BYTES;
        groupCount = (frameCount + GROUP_FRAMES - 1) / GROUP_FRAMES;
        for (int g = 0; g < groupCount; g++) {
            int first = g * GROUP_FRAMES;
            int count = Math.min(GROUP_FRAMES, frameCount - first);
            ArrayList<OtaFrame> group = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                int offset = (first + j) * FRAME_BYTES;
                int[] payload = new int[FRAME_BYTES];
                System.arraycopy(data, offset, payload, 0, Math.min(FRAME_BYTES, data.length - offset));
                OtaFrame frame = new OtaFrame();
                frame.setHeader(count - 1 - j);
                frame.setPayload(payload);
                group.add(frame);
            }
            // The first group of the file has the highest index.
            groups.put(groupCount - 1 - g, group);
        }
        groupIndex = groupCount - 1;
        retryCount = 0;
        cancelled = false;
        state = TransmitState.AUDIO_FILE_READY;
        Logger2.info("Voice file " + fileSize + " bytes in " + groupCount + " groups");
        return PrepareResult.PREPARE_FILE_PREPARE;
    }

    /**
     * Sends the voice command; the lock answers with an audio command (opcode 12).
     */
    public void startTransfer() {
        BaseApplication.getDevice().setMode(1);
        state = TransmitState.SEND_OTA_AUDIO_COMMAND;
        fragment.setProgress(0);
        BleCommands.sendOtaVoicePacket(VOICE_FILE_TYPE, voiceInfo.getVoice_uid(), voiceInfo.getFinger_id(),
                voiceInfo.getVoice_type(), voiceInfo.getVoice_week(), voiceInfo.getVoice_start(),
                voiceInfo.getVoice_end(), fileSize, fileMd5);
    }

    /**
     * Announces the next group.
     */
    public void sendControlPacket() {
        retryCount = 0;
        sendControl();
    }

    /**
     * Goes back one group and announces it again.
     */
    public void resendLargePackage() {
        retryCount++;
        groupIndex++;
        sendControl();
    }

    private void sendControl() {
        if (groupIndex < 0) {
            state = TransmitState.WAITING_PACKAGE_COMPLETE;
            return;
        }
        ArrayList<OtaFrame> group = groups.get(groupIndex);
        if (group == null) {
            return;
        }
        state = TransmitState.SEND_CONTROL;
        fragment.setProgress((groupCount - groupIndex) * 100 / groupCount);
        OtaStartPacket packet = new OtaStartPacket();
        packet.setIndex(groupIndex);
        packet.setCount(group.size());
        BleDevice device = BaseApplication.getDevice();
        device.setMode(7);
        device.sendBytes(ByteUtils.intsToBytes(packet.encode()));
        groupIndex--;
    }

    /**
     * Sends the frames of the group whose control packet was acked.
     */
    public void sendDataPacket() {
        ArrayList<OtaFrame> group = groups.get(groupIndex + 1);
        if (group == null) {
            return;
        }
        BleDevice device = BaseApplication.getDevice();
        device.setMode(7);
        for (int i = 0; i < group.size() && !cancelled; i++) {
            device.sendBytes(ByteUtils.intsToBytes(group.get(i).encode()));
            if (i < group.size() - 1) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (!cancelled) {
            state = groupIndex < 0 ? TransmitState.WAITING_PACKAGE_COMPLETE : TransmitState.WAITING_GROUP_COMPLETE;
        }
    }

    /**
     * The lock has the whole file and its MD5 matched.
     */
    public void onFileSent() {
        Logger2.info("Voice file of " + fileSize + " bytes sent to the lock");
        state = TransmitState.UNSTART;
    }

    /**
     * Drops the frames and puts the link back into command mode.
     */
    public void release() {
        groups.clear();
        groupCount = 0;
        groupIndex = 0;
        files = null;
        BaseApplication.getDevice().setMode(1);
    }

    public void cancelTransfer() {
        cancelled = true;
        state = TransmitState.UNSTART;
        release();
        fragment.dismissProgress();
    }
}
