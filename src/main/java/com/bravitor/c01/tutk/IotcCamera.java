/*
 * A TUTK Camera that registers itself as its own IOTC listener and copies session, channel and
 * IO-control results into public fields. Only callbacks whose camera argument is this instance
 * update those fields; the frame, session-info and start callbacks do nothing. The connect
 * overloads keep uid in step with the last non-null uid, and disconnect also clears the stream
 * definitions. Two senders issue IO-control commands, and replies of type 811 are parsed and
 * logged.
 */
package com.bravitor.c01.tutk;

import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.bravitor.c01.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class IotcCamera extends Camera implements IRegisterIOTCListener {
    /**
     * The four status fields stay -1 until the matching callback for this instance writes them.
     */
    public int sessionStatus = -1;
    public int channelStatus = -1;
    public int ioCtrlType = -1;
    public int ioCtrlResult = -1;
    public int mediaState = 0;

    public boolean audioEnabled = false;
    public boolean videoEnabled = false;

    private int channelIndex = -1;

    private int frameCounter = 0;
    private int retryCount = 0;
    private int lastAckState = 0;
    private int streamIndex = 0;
    public String uid;
    private String username;
    private String password;
    private byte[] ioCtrlBuffer = new byte[256];
    public String statusMessage = "";
    private UUID sessionId = UUID.randomUUID();
    /**
     * Collections.synchronizedList makes single calls, such as the clear in disconnect,
     * synchronize on the list.
     */
    private List<AVIOCTRLDEFs.SStreamDef> streamDefs = Collections.synchronizedList(new ArrayList());

    private String deviceId;
    /**
     * A null uid leaves the field null; registering itself as the listener routes the callbacks
     * below into this object's fields.
     */
    public IotcCamera(String deviceId, String uid, String username, String password) {
        super();

        this.deviceId = deviceId;
        if(uid != null)this.uid = uid;
        this.username = username;
        this.password = password;

        this.registerIOTCListener(this);
    }

    /**
     * Sends on channel 0 the 8-byte payload that IoCtrlPacker.packIntPair builds from the two
     * ints.
     */
    public void sendIoCtrlPair(int strLen, int defStrLen) {
        this.sendIOCtrl(0, 1610612736, IoCtrlPacker.packIntPair(strLen, defStrLen));
    }

    /**
     * The parameter shadows the channelIndex field, so the request goes to the caller's channel
     * and the field is left untouched.
     */
    public void requestAudioOutFormat(int channelIndex) {
        this.sendIOCtrl(channelIndex, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(channelIndex));
    }

    /**
     * super.connect runs first; uid is then stored only if non-null, so getUid keeps the last
     * non-null uid given.
     */
    @Override
    public void connect(String uid){
        super.connect(uid);
        if(uid != null)this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return password;
    }

    /** The account and password the live view opens the AV channel with (Camera.start). */
    public String getViewAccount() {
        return username;
    }

    /**
     * Same field as getPassword.
     */
    public String getViewPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public void connect(String uid, String password) {
        super.connect(uid, password);
        if(uid != null)this.uid = uid;
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int result) {
        // The identity check ignores callbacks whose camera argument is another instance.
        if (this == camera) {
            this.channelStatus = result;
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int result) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int channel, int avIOCtrlMsgType, int ioCtrlResult, byte[] bytes) {
        if (this == camera) {
            // Records both the message type and its result; receiveIOCtrlData can later overwrite
            // the type without touching the result.
            Logger2.warnWithTag("MyCamera", "==== debugIOCtrlData ==== avIOCtrlMsgType = " + avIOCtrlMsgType + " result = " + ioCtrlResult);
            this.ioCtrlType = avIOCtrlMsgType;
            this.ioCtrlResult = ioCtrlResult;
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int channel, int avIOCtrlMsgType, byte[] bytes) {
        // Every message is logged, but only this instance's type is stored; the switch below runs
        // whichever camera sent the message.
        Log.i("MyCamera", "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
        if (this == camera) {
            this.ioCtrlType = avIOCtrlMsgType;
        }

        switch (avIOCtrlMsgType) {
            // The first little-endian int is read and discarded.
            case 1610612737:
                Packet.byteArrayToInt_Little(bytes, 0);
                break;
            case 811:
                // Reads an int at offset 0, logged as the channel, an int at offset 4 as the audio
                // format, and byte 8 as the sample; fewer than 9 bytes throws
                // ArrayIndexOutOfBoundsException.
                int result2 = Packet.byteArrayToInt_Little(bytes, 0);
                int audioformat = Packet.byteArrayToInt_Little(bytes, 4);
                byte sample = bytes[8];
                Logger2.warnWithTag("MyCamera", "==== setAudioInputCodecId ==== UID = " + this.uid + " ch = " + result2 + " audioformat = " + audioformat + " sample = " + sample);
                break;
            default:
                break;
        }

    }

    @Override
    public void disconnect() {
        // Stream definitions are cleared after the base disconnect.
        super.disconnect();
        this.streamDefs.clear();
    }

    @Override
    public void receiveFrameInfo(Camera camera, int ch, long value, int value1, int width, int height, int flag) {
    }

    @Override
    public void receiveFrameData(Camera camera, int ch, Bitmap bitmap, boolean flag) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int ch, byte[] bytes, int avIOCtrlMsgType, int ioCtrlResult, byte[] bytes2, boolean flag, int value) {
    }

    @Override
    public void receiveSendIOCtrlResult(Camera camera, int avChannel, Boolean result, int avIOCtrlMsgType) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int status) {
    }

    @Override
    public void debugSessionInfo(Camera camera, int status) {
        Logger2.warnWithTag("MyCamera", "==== debugSessionInfo ==== stat = " + status);
        // Logged for every camera, but stored only for this one.
        if (this == camera) {
            this.sessionStatus = status;
        }
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean result) {
    }

    @Override
    public void receiveStartShowResult(Camera camera, int avChannel, Boolean result) {
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int result) {
    }

    public static class IoCtrlPacker {
        /**
         * Packs two ints into 8 bytes in Packet's little-endian form: packIntPair(1, 2) gives 01
         * 00 00 00 02 00 00 00.
         */
        public static byte[] packIntPair(int strLen, int defStrLen) {
            byte[] result = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(strLen), 0, result, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(defStrLen), 0, result, 4, 4);
            return result;
        }
    }
}
