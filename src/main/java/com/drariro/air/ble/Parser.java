/*
 * Drives a byte protocol with a Bluetooth LE wearable. Notifications from the sport characteristic
 * collect in a 512-byte buffer, are framed by the big-endian length at offsets 6–7, and are
 * dispatched on the command byte at offset 8 to handlers that decode the payload and call
 * BleOptionCallBack. Outgoing commands from ComposePacket go through Send, which writes one at a
 * time, queues others while isBusy is set, and clears the flag on a reply or a main-looper
 * timeout. Card commands on the pay service block in NfcSend on a CountDownLatch until CheckNfc
 * frames the reply. getInstance must run first.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Singleton obtained only through getInstance. isBusy, licence, checkPcket, logerDb, isDebug and
 * APDU_TIME_OUT are static and shared; all other state belongs to the single instance.
 */
public class Parser {

    /**
     * Also forms part of NDK_SO_NAME, so changing it changes which native library the static block
     * loads.
     */
    public static final String     SDK_VERSION       = "3.2.9";

    /**
     * Bind status codes passed to receiveBindEvent by onPacket00; the values 1 to 5 form one
     * number space.
     */
    public static final int        STATUS_BIND_REQUESTING = 1;

    /**
     * 绑定/解绑 swipe到手机端，回调告知用户点击同意/拒绝
     */
    public static final int        STATUS_ACCESS_AGREE  = 2;
    public static final int        STATUS_ACCESS_REFUSE  = 3;

    /**
     * 解绑状态
     */
    public static final int        STATUS_UNBIND_SUCCESS  = 4;
    public static final int        STATUS_UNBIND_FAILED   = 5;

    /**
     * Progress codes for the firmware upgrade, kept in the 100s so they stay apart from the small
     * status and error numbers.
     */
    public static final int        DFU_PROCESS_TRANS_DATA = 100;
    public static final int        DFU_PROCESS_START_CMD  = 103;
    public static final int        DFU_PROCESS_FILE_LOADED  = 104;
    public static final int        DFU_PROCESS_WAITE_NOTIFY  = 105;
    public static final int        DFU_PROCESS_CHECK_HEX_SIZE  = 106;
    public static final int        DFU_PROCESS_DFU_SUCCESSFUL  = 107;

    /**
     * Upgrade error codes numbered from 1, which overlap the bind status values, so a listener
     * must know which group a value belongs to.
     */
    public static final int        DFU_ERROR_HEX_FILE_NOT_FOUND = 1;
    public static final int        DFU_ERROR_DEVICE_DISCONNECTED = 2;
    public static final int        DFU_ERROR_SERVICE_NOT_FOUND = 3;
    public static final int        DFU_ERROR_CHARA_NOT_FOUND   = 4;
    public static final int          DFU_ERROR_CHECK_CRC_ERROR = 5;
    public static final int          DFU_ERROR_RESP_VAL_DATA_SIZE   = 6;

    /**
     * Part types for the code transfer in receiveMathBandEvent; 1, 3 and 5 are also the type
     * argument passed to SendMathBandCodeData for mathCode, personCode and periodCode.
     */
    public static final int        MATHBAND_TYPE_COMMON = 1;
    public static final int        MATHBAND_TYPE_PERSONAL = 3;
    public static final int        MATHBAND_TYPE_PERIOD = 5;

    /**
     * Message kinds that onPacket95 derives from the sub-command at packet[9] before calling
     * receiveMathBandEvent.
     */
    public static final int        MATHBAND_MESSAGE_DATALEN = 1;
    public static final int        MATHBAND_MESSAGE_ONE_FRAME = 2;
    public static final int        MATHBAND_MESSAGE_CHECH_ERROR = 3;

    /**
     * Pay service: stmOutStream writes to FFE1, and FFE2 notifications are appended to bufferNfc.
     */
    public static final UUID       UUID_PAY_SERVICE  = UUID.fromString("");
    public static final UUID       UUID_PAY_FFE2     = UUID.fromString("");
    public static final UUID       UUID_PAY_FFE1     = UUID.fromString("");

    /**
     * Sport data service: FFF1 is the write characteristic behind outstream, and FFF2
     * notifications feed buffer.
     */
    public static final UUID       UUID_AIR_DATA_FFF0 = UUID.fromString("");
    public static final UUID       UUID_AIR_DATA_FFF2 = UUID.fromString("");
    public static final UUID       UUID_AIR_DATA_FFF1 = UUID.fromString("");

    /**
     * Upgrade characteristics; notifications on 1531 go to airDfu while inDfuProgress is set.
     */
    public static final UUID       UUID_AIR_DFU_1531 = UUID.fromString("");
    public static final UUID       UUID_AIR_DFU_1532 = UUID.fromString("");
    public static final UUID       UUID_AIR_DFU_1530 = UUID.fromString("");

    /**
     * Local database used by writeEvent when no content provider answers, and by ReadEvent.
     */
    private DrariroDb dbOp;
    /**
     * Set to null by getInstance when the provider URI has no type, which makes writeEvent fall
     * back to dbOp.
     */
    ContentResolver logResolver;
    /**
     * Global switch for writeEvent; while false, no event row is written.
     */
    public static boolean logerDb = false;
    /**
     * Licence Data
     */
    private static byte[]          licence           = new byte[512];
    /**
     * 是否需要校验licence
     */
    private static boolean         checkPcket        = true;

    /**
     * Holds the instance across getInstance calls until destory clears it; volatile so other
     * threads see the reset.
     */
    private static volatile Parser parser;
    /**
     * Copy of the last complete frame; every onPacket handler reads its fields from fixed offsets
     * in this array.
     */
    private byte[]                 packet;
    /**
     * Frame length read from bytes 6–7 of buffer; meaningful only while _isFindLen is true.
     */
    private int                    packet_Len;
    private int                    packet_LenNfc;
    /**
     * Number of bytes of buffer filled so far; reset to 0 when a frame is handed to ParserData or
     * rejected.
     */
    private int                    buf_Len;

    /**
     * Static, so it is shared process-wide. It is true from a write in Send until a reply handler,
     * the handler timeout, an error path or destory clears it.
     */
    protected static boolean       isBusy            = false;

    /**
     * True once packet_Len has been read for the frame being assembled.
     */
    private boolean                _isFindLen;
    private byte[]                 buffer;

    /**
     * Writer for FFF1; onCharacteristicWrite calls ContinueSend on it after each FFF1 write
     * completes.
     */
    private LEOutPutStream         outstream;

    private ComposePacket          composePacket;
    private BleOptionCallBack      bleOptionCallBack;
    /**
     * Set at the end of getInstance. Until then Send skips the actual write but still marks the
     * channel busy and arms the timeout.
     */
    private boolean                allow             = false;

    protected static final String  TAG               = "PARSER";

    private BluetoothGatt          mBluetoothGatt;
    /**
     * Feature mask from the licence, tested through CommonDefine before raw steps, heart rate and
     * manager messages are allowed.
     */
    private int                    bleCategory       = 0;
    protected int                  dfu               = 0;

    /**
     * Reassembly state for the pay channel, mirroring buf_Len, buffer, packet and _isFindLen but
     * with fixed 1024-byte arrays.
     */
    private int                    buf_LenNfc;
    private byte[]                 bufferNfc         = new byte[1024];
    private byte[]                 packetNfc         = new byte[1024];
    private boolean                _isFindLenNfc     = false;
    /**
     * While set, Send drops every command and FFF1 write completions go to airDfu; dfuUpgradeOver
     * clears it.
     */
    protected boolean                inDfuProgress       = false;

    /**
     * Commands held back while the channel is busy; deviceStatus(false) sends the head, and Send
     * empties the list once it reaches eight entries.
     */
    private LinkedList<PkgE> waitList         = new LinkedList<PkgE>();

    /**
     * Runs on the main looper; message 0 is the busy timeout that Send schedules. It releases the
     * channel and sends the next queued command.
     */
    private Handler                handler           = new Handler(Looper.getMainLooper()) {

                                                         @Override
                                                         public void handleMessage(Message msg) {
                                                             if(msg.what == 0) {
                                                                 isBusy = false;
                                                                 deviceStatus(false);
                                                             }
                                                         }
                                                     };

    /**
     * Latch for one outstanding card command: NfcSend awaits it, ParserDataNfc counts it down, and
     * while its count is non-zero Send drops sport commands.
     */
    private CountDownLatch         controller;
    /**
     * Payload of the last framed card reply. ParserDataNfc sets it, NfcSend returns it, and it
     * stays null when no reply arrived in time.
     */
    private byte[]                 nfcRecvBuf        = null;

    private AirApduUpgrade mAirApdu;
    private AirDfuAndroid airDfu;

    /**
     * Native library name; with the current SDK_VERSION it is parser-air3.2.9. It is loaded once,
     * when the class initialises.
     */
    protected static String NDK_SO_NAME = "parser-air" + SDK_VERSION;

    static {
        // Runs before any instance exists, because every native method declared below is bound
        // from this library.
        System.loadLibrary(NDK_SO_NAME);
    }

    /**
     * Only getInstance creates the object, and its field setup there is required before any other
     * call.
     */
    private Parser() {
    }

    /**
     * Frames sport data. Once eight bytes are present, it reads the big-endian length from bytes
     * 6–7; for example, 0x00 0x1A gives packet_Len 26. A length that fails the bounds check
     * discards everything collected so far. When buf_Len reaches packet_Len, the frame is handed
     * to ParserData.
     */
    private void Check() {
        if(!_isFindLen && buf_Len >= 8) {
            // Find data length
            packet_Len = ((buffer[6] & 0xFF) << 8) + (buffer[7] & 0xFF);
            // Keeps the later copy in ParserData inside both 512-byte arrays; a length of 8 or
            // less could not reach the command byte at offset 8.
            if(packet_Len <= 8 || packet_Len > buffer.length || packet_Len > packet.length) {
                // Length field outside what the packet buffers can hold
                buf_Len = 0;
                packet_Len = 0;
                return;
            }
            _isFindLen = true;
        }

        // Also reached on later notifications once the length is known, so a frame split over
        // several notifications completes on the one that fills it.
        if(_isFindLen && buf_Len >= packet_Len) {
            // Finish the packet
            ParserData();
        }
    }

    /**
     * Frames card replies. A frame starts with 0xF1 or 0xF5, and byte 2 gives the payload length,
     * with 5 bytes of overhead; a length byte of 0x02 yields a 7-byte frame. Other start bytes
     * never set a length, so nothing is parsed until onCharacteristicChanged resets the count.
     */
    private void CheckNfc() {
        if(!_isFindLenNfc) {
            byte b1 = bufferNfc[0];
            if(buf_LenNfc >= 3) {

                if((b1 == (byte) 0xF1) || (b1 == (byte) 0xF5)) {

                    // Find data length
                    packet_LenNfc = (bufferNfc[2] & 0xFF) + 5;
                    _isFindLenNfc = true;
                }
            }

        }

        if(_isFindLenNfc && buf_LenNfc >= packet_LenNfc) {
            // Finish the packet
            ParserDataNfc();
        }
    }

    /**
     * Verifies the trailing check bytes. getSecretCode gives the checked length n, the first n-2
     * bytes go through encrypt, and bytes n-2 and n-1 of its result must equal those of the
     * packet. Any exception, such as n beyond the packet, counts as a failure.
     */
    private boolean CheckPacket(byte packet[]) {
        try {
            // Calculate ENC Code
            int secretCode = getSecretCode(packet);

            // Sized n while only n-2 bytes are copied, so the last two positions passed to encrypt
            // stay zero.
            byte[] data = new byte[secretCode];

            System.arraycopy(packet, 0, data, 0, secretCode - 2);

            byte[] dcrypt = encrypt(data);

            if(dcrypt[secretCode - 2] == packet[secretCode - 2]
                    && dcrypt[secretCode - 1] == packet[secretCode - 1]) {
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Sends one card command and waits up to APDU_TIME_OUT ms for ParserDataNfc to frame a reply.
     * Returns null if isBusy is already set, the write throws, or there is no pay stream; after a
     * timeout it returns nfcRecvBuf, which is null unless a reply arrived. Every path after the
     * busy check clears isBusy and sends the next queued sport command.
     */
    private byte[] NfcSend(byte data[]) {
        if(isBusy) {
            Log.e(TAG, "Sport Channel Busy");
            return null;
        }

        // Cleared first so that a stale reply from an earlier command cannot be returned.
        nfcRecvBuf = null;

        if(stmOutStream != null) {
            // Releases a thread still waiting on an earlier latch before replacing it.
            if(controller != null && controller.getCount() != 0) controller.countDown();

            // A fresh latch with count 1 also makes Send drop sport commands until the reply or
            // the timeout.
            controller = new CountDownLatch(1);
            try {
                stmOutStream.write(data, 0, data.length);
            } catch(Exception e) {
                isBusy = false;
                deviceStatus(false);
                e.printStackTrace();
                return null;
            }
            try {
                // An interruption is ignored; the method then returns whatever reply has been
                // stored.
                controller.await(APDU_TIME_OUT, TimeUnit.MILLISECONDS);
            } catch(Exception e) {
            }

            isBusy = false;
            deviceStatus(false);
            return nfcRecvBuf;
        }
        else {
            System.err.println("CAN NOT FIND CARD WRITE");
            isBusy = false;
            deviceStatus(false);
            return null;
        }
    }


    /**
     * Copies the framed bytes into packet and dispatches on the unsigned command byte at offset 8.
     * Command 0x02 and unknown commands are dropped and leave isBusy for the timeout. The state is
     * reset first, so the next notification always starts a new frame.
     */
    private void ParserData() {
        buf_Len = 0;
        _isFindLen = false;

        System.arraycopy(buffer, 0, packet, 0, packet_Len);

        switch(packet[8] & 0xFF) {

            case 0: {
                onPacket00();
                break;
            }
            case 0x01: {
                onPacket01();
                break;
            }
            case 0x02: {
                break;
            }
            case 0x04: {
                onPacket04();
                break;
            }
            case 0x05: {
                onPacket05();
                break;
            }
            case 0x08: {
                onPacket08();
                break;
            }

            // Most handlers clear isBusy themselves; 0x01, 0x04 and 0x08 leave that to their
            // sub-handlers or to the requests they chain.
            case 0x90: {
                onPacket90();
                break;
            }
            // In this branch packet[8] is 0x91, so a sub-byte of 0x02 yields the tag 0x9102.
            case 0x91: {
                isBusy = false;
                deviceStatus(false);
                if(bleOptionCallBack != null) {
                    bleOptionCallBack.receiveDeviceCtrl(ConfigTag.getEmun(((packet[8] & 0xFF) << 8) + (packet[9] & 0xFF)));
                }
                break;
            }
            case 0x92: {
                onPacket92();
                break;
            }
            // receiveMathBandEvent runs while isBusy is still set, so a chunk it sends is queued.
            // The deviceStatus(false) below then pops it and writes it.
            case 0x95: {
                onPacket95();
                isBusy = false;
                deviceStatus(false);
                break;
            }
            case 0x9E: {
                onPacket9E();
                break;
            }
            case 0x9F: {
                onPacket9F();
                break;
            }
        }
    }

    /**
     * Moves a complete card frame out of bufferNfc. When its first byte plus its second-to-last
     * byte gives 483 or 491, bytes 3 up to the last two become nfcRecvBuf and NfcSend is released.
     * Any other frame is dropped with the latch still counting, so NfcSend waits out its timeout.
     */
    private void ParserDataNfc() {
        buf_LenNfc = 0;
        _isFindLenNfc = false;

        System.arraycopy(bufferNfc, 0, packetNfc, 0, packet_LenNfc);

        byte[] data = new byte[packet_LenNfc];
        System.arraycopy(bufferNfc, 0, data, 0, packet_LenNfc);

        // Start byte plus the second to last byte identify a complete response
        int mark = (data[0] & 0xFF) + (data[data.length - 2] & 0xFF);
        if(mark == 483 || mark == 491) {
            // Strips the three header bytes and the two trailing bytes; a 7-byte frame keeps bytes
            // 3 and 4.
            nfcRecvBuf = Arrays.copyOfRange(data, 3, data.length - 2);
            if(controller != null) {
                controller.countDown();
            }
        }
    }

    /**
     * Battery reply: byte 10 is reported as an unsigned value from 0 to 255, and it is logged only
     * when a callback exists.
     */
    private void onPacket9F() {
        isBusy = false;
        deviceStatus(false);
        if(bleOptionCallBack != null) {
            bleOptionCallBack.receiveDeviceBattery(packet[10] & 0xFF);
            
            writeEvent("receiveDeviceBattery", "" + (packet[10] & 0xFF));
        }
    }

    /**
     * Config replies. Sub-command 0 acknowledges a write, and 1 carries tag-length-value data
     * decoded by parseTags. Other sub-commands leave isBusy set until the timeout.
     */
    private void onPacket9E() {
        switch(packet[9]) {
            case 0x00: {
                onPacket9E00();
                break;
            }
            case 0x01: {
                HashMap<ConfigTag, Object> map = parseTags();
                isBusy = false;
                deviceStatus(false);
                if(bleOptionCallBack != null) {
                    bleOptionCallBack.receiveDeviceConfigInfo(map);
                    
                    writeEvent("receiveDeviceConfigInfo", "");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Rebuilds the acknowledged tag from bytes 10 and 11; 0x9E and 0x05 give 0x9E05.
     */
    private void onPacket9E00() {
        isBusy = false;
        deviceStatus(false);
        if(bleOptionCallBack != null) {
            bleOptionCallBack.receiveSetDeviceConfig(ConfigTag.getEmun((packet[10] & 0xFF) * 256 + (packet[11] & 0xFF)));
        }
    }

    /**
     * Decodes the config payload starting at packet[10]. Each entry is a two-byte tag, a length
     * byte and that many value bytes. Parsing stops at a length byte of zero or less, or at an
     * entry that would run past the data. Known tags map to their ConfigTag; others use TAG_COMMON
     * with the raw tag stored in its value field.
     */
    private HashMap<ConfigTag, Object> parseTags() {

        // Frame length minus 12, which covers the ten bytes before offset 10 and two more at the
        // end; a 30-byte frame leaves 18 payload bytes. The clamp keeps the copy inside packet.
        int dataLen = (packet[7] & 0xFF) + ((packet[6] & 0xFF) << 8) - 12;
        dataLen = Math.max(0, Math.min(dataLen, packet.length - 10));
        byte[] data = new byte[dataLen];
        System.arraycopy(packet, 10, data, 0, data.length);

        HashMap<ConfigTag, Object> map = new HashMap<ConfigTag, Object>();
        int i = 0;
        // Requires the two tag bytes and the length byte, three in all, before an entry is read.
        while(i + 2 < data.length) {

            // Signed read: a length byte of 0x80 or above is negative and ends parsing.
            int len = data[i + 2];

            if(len <= 0 || i + 3 + len > data.length) {
                break;
            }

            int tag = ((data[i] & 0xFF) << 8) + data[i + 1];

            Object value = null;

            // For this tag with a length other than 2, the bytes at i+2 and i+3 are read as one
            // day byte per alarm, and i then advances by a fixed 4 whatever the length says.
            if(tag == 0x9E23 && len != 2) {
                Object temp = map.get(ConfigTag.TAG_ALARM);
                int alarmA = data[i + 2] & 0xFF;
                int alarmB = data[i + 3] & 0xFF;

                if(temp == null) {
                    ClockType[] clocks = new ClockType[] { new ClockType(), new ClockType() };

                    // Bit 7 set means a single day in the low seven bits; 0x83 gives
                    // setWorkOneDay(3). Bit 7 clear passes the whole byte to setWorkDays, for
                    // example 0x1F.
                    if(((alarmA >> 7) & 0x01) == 1 ? true : false) {
                        clocks[0].setWorkOneDay(alarmA & 0x7F);
                    }
                    else {
                        clocks[0].setWorkDays(alarmA);
                    }

                    if(((alarmB >> 7) & 0x01) == 1 ? true : false) {
                        clocks[1].setWorkOneDay(alarmB & 0x7F);
                    }
                    else {
                        clocks[1].setWorkDays(alarmB);
                    }
                }
                else {
                    // Updates the alarm array that an earlier 0x9E07 entry put in the map, in
                    // place.
                    if(((alarmA >> 7) & 0x01) == 1 ? true : false) {
                        ((ClockType[]) temp)[0].setWorkOneDay(alarmA & 0x7F);
                    }
                    else {
                        ((ClockType[]) temp)[0].setWorkDays(alarmA);
                    }

                    if(((alarmB >> 7) & 0x01) == 1 ? true : false) {
                        ((ClockType[]) temp)[1].setWorkOneDay(alarmB & 0x7F);
                    }
                    else {
                        ((ClockType[]) temp)[1].setWorkDays(alarmB);
                    }
                }

                i += 4;
                continue;
            }

            // Default key for tags not matched below; the default branch stores the raw tag on it.
            ConfigTag key = ConfigTag.TAG_COMMON;

            switch(tag) {
                // Single-byte values are stored as a signed Byte, so a byte of 200 reads back as
                // -56.
                case 0x9E03: {
                    key = ConfigTag.TAG_USER_SEX;
                    value = data[i + 3];
                    break;
                }
                case 0x9E04: {
                    key = ConfigTag.TAG_USER_STEPLEN;
                    value = data[i + 3];
                    break;
                }
                case 0x9E05: {
                    key = ConfigTag.TAG_MSG_VIBRATE;
                    // Only the value 1 counts as true; any other byte, including 0xFF, gives
                    // false.
                    value = data[i + 3] == 1 ? true : false;
                    break;
                }
                // Alarm entry: two groups of open flag, hour and minute, at i+3 to i+5 and i+6 to
                // i+8, one group per ClockType. An array already in the map is updated in place.
                case 0x9E07: {
                    key = ConfigTag.TAG_ALARM;
                    Object temp = map.get(key);

                    if(temp == null) {
                        temp = new ClockType[] { new ClockType(), new ClockType() };

                        ((ClockType[]) temp)[0].setOpen(data[i + 3] == 1 ? true : false);
                        ((ClockType[]) temp)[0].setHour(data[i + 4] & 0xFF);
                        ((ClockType[]) temp)[0].setMin(data[i + 5] & 0xFF);

                        ((ClockType[]) temp)[1].setOpen(data[i + 6] == 1 ? true : false);
                        ((ClockType[]) temp)[1].setHour(data[i + 7] & 0xFF);
                        ((ClockType[]) temp)[1].setMin(data[i + 8] & 0xFF);
                    }
                    else {
                        ((ClockType[]) temp)[0].setOpen(data[i + 3] == 1 ? true : false);
                        ((ClockType[]) temp)[0].setHour(data[i + 4] & 0xFF);
                        ((ClockType[]) temp)[0].setMin(data[i + 5] & 0xFF);

                        ((ClockType[]) temp)[1].setOpen(data[i + 6] == 1 ? true : false);
                        ((ClockType[]) temp)[1].setHour(data[i + 7] & 0xFF);
                        ((ClockType[]) temp)[1].setMin(data[i + 8] & 0xFF);
                    }
                    value = temp;
                    break;
                }
                case 0x9E08: {
                    key = ConfigTag.TAG_USER_AGE;
                    value = data[i + 3];
                    break;
                }
                case 0x9E0A: {
                    key = ConfigTag.TAG_OLED_LIGHT;
                    value = data[i + 3];
                    break;
                }
                // Only the byte at i+5 decides this flag; the bytes at i+3 and i+4 are not read.
                case 0x9E0D: {
                    key = ConfigTag.TAG_DISPLAY_LIGHT;
                    value = data[i + 5] == 1 ? true : false;
                    break;
                }
                case 0x9E0F: {
                    key = ConfigTag.TAG_ANTILOST_DELAY;
                    value = data[i + 3];
                    break;
                }
                case 0x9E10: {
                    key = ConfigTag.TAG_ANTILOST_ENABLE;
                    value = data[i + 3] == 1 ? true : false;
                    break;
                }
                // Reads bytes as chars until a zero byte or len bytes; 0x41 0x31 0x00 gives "A1".
                // A byte above 0x7F is sign-extended first, so 0x80 becomes the char U+FF80.
                case 0x9E15: {
                    key = ConfigTag.TAG_DEVICE_ID;
                    String text = "";
                    for(int j = 0; j < len; j++) {
                        if(data[i + 3 + j] == 0) break;
                        text += (char) data[i + 3 + j];
                    }
                    value = text;
                    break;
                }
                case 0x9E16: {
                    key = ConfigTag.TAG_SOFTWARE_VEERSION;
                    String text = "";
                    for(int j = 0; j < len; j++) {
                        if(data[i + 3 + j] == 0) break;
                        text += (char) data[i + 3 + j];
                    }
                    value = text;
                    break;
                }
                case 0x9E17: {
                    key = ConfigTag.TAG_HARDWARE_VERSION;
                    String text = "";
                    for(int j = 0; j < len; j++) {
                        if(data[i + 3 + j] == 0) break;
                        text += (char) data[i + 3 + j];
                    }
                    value = text;
                    break;
                }
                case 0x9E24: {
                    key = ConfigTag.TAG_LIGHT_ENABLE;
                    value = data[i + 3] == 1 ? true : false;
                    break;
                }
                case 0x9E25: {
                    key = ConfigTag.TAG_PRESS_VIBRATE;
                    value = data[i + 3] == 1 ? true : false;
                    break;
                }
                case 0x9E29: {
                    key = ConfigTag.TAG_ACNS_FLITER;
                    // Two-byte big-endian value; 0x01 0x2C gives 300.
                    value = ((data[i + 3] & 0xFF) << 8) + (data[i + 4] & 0xFF);
                    break;
                }
                case 0x9E30: {
                    key = ConfigTag.TAG_BT_BROADCAST_HZ;
                    value = ((data[i + 3] & 0xFF) << 8) + (data[i + 4] & 0xFF);
                    break;
                }
                case 0x9E31: {
                    key = ConfigTag.TAG_HEARTRATE_AUTO_WORK;
                    value = data[i + 3] == 1 ? true : false;
                    break;
                }
                case 0x9E32: {
                    key = ConfigTag.TAG_IBEACON_UUID;
                    // Always takes 16 bytes; copyOfRange pads with zeros when fewer remain in
                    // data.
                    value = Arrays.copyOfRange(data, i + 3, i + 3 + 16);
                    break;
                }
                case 0x9E33: {
                    key = ConfigTag.TAG_IBEACON_MAJOR;
                    value = ((data[i + 3] & 0xFF) << 8) + (data[i + 4] & 0xFF);
                    break;
                }
                case 0x9E34: {
                    key = ConfigTag.TAG_IBEACON_MINOR;
                    value = ((data[i + 3] & 0xFF) << 8) + (data[i + 4] & 0xFF);
                    break;
                }
                case 0x9E35: {
                    key = ConfigTag.TAG_BT_POWER;
                    value = data[i + 3];
                    break;
                }
                case 0x9E36: {
                    key = ConfigTag.TAG_DEBUG_RECHARGE;
                    // Four-byte big-endian int; a first byte of 0x80 or more makes the result
                    // negative.
                    value = ((data[i + 3] & 0xFF) << 24) + ((data[i + 4] & 0xFF) << 16)
                            + ((data[i + 5] & 0xFF) << 8) + (data[i + 6] & 0xFF);
                    break;
                }
                // Two presence flags, then a start and an end date, each made of a two-byte year,
                // a month and a day, from bytes 2–5 and 6–9. Fewer than ten value bytes raise
                // inside the try, which is only printed, and the dates stay unset.
                case 0x9E50: {
                    key = ConfigTag.TAG_MATH_EXPIRE;

                    byte[] tempData = Arrays.copyOfRange(data, i + 3, i + 3 + len);
                    MathCodeConfig mathCodeConfig = new MathCodeConfig();

                    mathCodeConfig.setHasCommonData((tempData[0] & 0xff) == 1 ? true : false);
                    mathCodeConfig.setHasPersonalData((tempData[1] & 0xff) == 1 ? true : false);

                    try {
                        mathCodeConfig.setVaildDate(String.format("", ((tempData[2] & 0xff) << 8) + (tempData[3] & 0xff), tempData[4] & 0xff, tempData[5] & 0xff),
                                String.format("", ((tempData[6] & 0xff) << 8) + (tempData[7] & 0xff), tempData[8] & 0xff, tempData[9] & 0xff));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    value = mathCodeConfig;
                    break;
                }
                default: {
                    key.value = tag;
                    value = Arrays.copyOfRange(data, i + 3, i + 3 + len);
                    break;
                }
            }

            // A later entry with the same key replaces the earlier value in the map.
            map.put(key, value);

            // Skips the tag, the length byte and the value; an entry with len 2 at i = 0 moves i
            // to 5.
            i = i + len + 3;
        }

        return map;
    }

    /**
     * Sport data replies. The check bytes are verified first, and the sub-command at byte 9 picks
     * the handler. On a failed check, the channel is released and onCrcError reported only when a
     * callback is set; without one, isBusy waits for the timeout. The partial-frame state is reset
     * either way.
     */
    private void onPacket08() {
        if(CheckPacket(packet)) {
            switch(packet[9]) {
                case 0x00: {
                    onPacket0800();
                    break;
                }
                case 0x01: {
                    onPacket0801();
                    break;
                }
                case 0x02: {
                    onPacket0802();
                    break;
                }
                case 0x03: {
                    onPacket0803();
                    break;
                }
                case 0x04: {
                    onPacket0804();
                    break;
                }
                case 0x05: {
                    onPacket0805(packet);
                    break;
                }
                case 0x06: {
                    onPacket0806(packet);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else {
            if(bleOptionCallBack != null) {
                isBusy = false;
                deviceStatus(false);
                
                bleOptionCallBack.onCrcError(packet[9]);
                
                writeEvent("", "" + packet[9]);
            }
            buf_Len = 0;
            _isFindLen = false;
        }
    }

    /**
     * End of a sport data sequence: releases the channel and signals completion.
     */
    private void onPacket0800() {
        isBusy = false;
        deviceStatus(false);
        if(bleOptionCallBack != null) {
            bleOptionCallBack.receiveSpDataDoneCall();
            writeEvent("receiveSpDataDoneCall", "");
        }
    }

    /**
     * One history day; requestData follows, so the read continues one reply at a time until a
     * reply that asks for nothing more, such as sub-command 0.
     */
    private void onPacket0801() {
        parserStepHistory(packet);
        requestData();
    }

    /**
     * Raw step record. getDetailCode gives the payload size, and 12 bytes are added before
     * copying. The first record's date yields a progress value for the callback. requestData
     * follows whenever the check passes, even when the category lacks raw values and nothing is
     * reported.
     */
    private void onPacket0802() {
        if(CheckPacket(packet)) {
            int dataSize = getDetailCode(packet) + 12;
            byte dAta[] = new byte[dataSize];
            System.arraycopy(packet, 0, dAta, 0, dataSize);

            if(CommonDefine.isRawValue(bleCategory)) {
                if(bleOptionCallBack != null) {
                    DetailSpData[] spDatas = getRawSteps(dAta);

                    if(spDatas != null && spDatas.length > 0) {

                        // 根据时间判断  每24小时为一个单位 转化为百分比
                        Calendar now = Calendar.getInstance();
                        Calendar data1 = Calendar.getInstance();

                        // A year before 2017 is replaced by the current year, or by last year when
                        // the record is from December and December is after the current month; a
                        // December record read in March is dated the previous year.
                        if(spDatas[0].year < 2017) {
                            if(spDatas[0].month > now.get(Calendar.MONTH) + 1 && spDatas[0].month == 12) {
                                spDatas[0].year = now.get(Calendar.YEAR) - 1;
                            }
                            else {
                                spDatas[0].year = now.get(Calendar.YEAR);
                            }

                            if(isDebug) Log.e(TAG, "#Date Checked");
                        }

                        // Calendar months start at 0, hence month - 1; the minute is set to 0,
                        // while the seconds keep the current time.
                        data1.set(spDatas[0].year, spDatas[0].month - 1, spDatas[0].day, spDatas[0].hour, 0);

                        long diff = now.getTimeInMillis() - data1.getTimeInMillis();

                        // Whole hours since the record's hour. Progress is the share of the last
                        // 24 hours still ahead of the record: a record 6 hours old gives (24-6)/24
                        // = 75, and anything over a day old clamps to 0.
                        int diffHour = (int) ((diff / 1000) / 3600f);
                        int progress = (int) (((24 - diffHour) / 24f) * 100);

                        if(progress < 0) {
                            progress = 0;
                        }
                        else if(progress > 100) {
                            progress = 100;
                        }

                        bleOptionCallBack.receiveDetailSpDataCall(spDatas[0], progress, dAta);
                        
                        writeEvent("receiveDetailSpDataCall", Arrays.toString(spDatas[0].step));
                    }
                }
            }



            requestData();
        }
    }



    /**
     * Current totals; requestData follows so the read loop continues.
     */
    private void onPacket0803() {
        parserStep1(packet);
        requestData();
    }

    /**
     * Heart rate replies, keyed by byte 10. 0 ends a history read with a null list, 1 carries
     * stored records, and 2 carries a live reading. onCharacteristicChanged also calls it directly
     * for short live packets, which skip the check done in onPacket08.
     */
    private void onPacket0806(byte[] data) {

        int markcode = data[10] & 0xff;

        switch(markcode) {
            case 0: {
                isBusy = false;
                deviceStatus(false);
                if(CommonDefine.isHrValue(bleCategory)) {
                    if(bleOptionCallBack != null) {
                        bleOptionCallBack.receiveHeartRateDatas(null);
                        writeEvent("receiveHeartRateDatasOver", "");
                    }
                }
                break;
            }
            case 1: {
                // 多包 第一包 重新构造请求下次数据包
                int len = (((data[6] & 0xff) << 8) + (data[7] & 0xff)) - 12 - 1;

                // A single record: a two-byte value at 11–12 and single bytes at 13 and 14 form
                // its header. The next record is requested immediately, which keeps the channel
                // busy, so isBusy is not cleared here.
                if(len > 41) {
                    byte tempData[] = new byte[48];
                    System.arraycopy(data, 15, tempData, 0, tempData.length);

                    ArrayList<HeartRate> heartRates = new ArrayList<HeartRate>();
                    HeartRate heartRate = new HeartRate((data[11] & 0xFF) << 8 | data[12] & 0xFF, data[13] & 0xFF, data[14] & 0xFF, tempData);
                    heartRates.add(heartRate);

                    if(CommonDefine.isHrValue(bleCategory)) {
                        if(bleOptionCallBack != null) {
                            bleOptionCallBack.receiveHeartRateDatas(heartRates);
                            writeEvent("receiveHeartRateDatas", Converter.byteArrayToHexString(tempData));
                        }

                        // next param
                        byte[] temPackets = composePacket.ComposePacket0806();
                        Send(temPackets, true, true);
                    }

                }
                else if(len == 41) {
                    isBusy = false;
                    deviceStatus(false);
                    byte[] tempData = new byte[len];
                    System.arraycopy(data, 11, tempData, 0, tempData.length);

                    ArrayList<HeartRate> heartRates = new ArrayList<HeartRate>();

                    for(int i = 0; i < tempData.length; i += 28) {
                        byte tempData1[] = new byte[24];
                        System.arraycopy(data, 11 + 4 + i, tempData1, 0, tempData1.length);
                        HeartRate heartRate = new HeartRate(((data[i + 11] & 0xFF) << 8) | (data[i + 12] & 0xFF), data[i + 13] & 0xFF, data[i + 14] & 0xFF, tempData1);
                        heartRates.add(heartRate);
                    }

                    if(CommonDefine.isHrValue(bleCategory)) {
                        if(bleOptionCallBack != null) {
                            bleOptionCallBack.receiveHeartRateDatas(heartRates);
                            writeEvent("receiveHeartRateDatas", Converter.byteArrayToHexString(tempData));
                        }
                    }
                }

                break;
            }
            // A live value is reported only when the low length byte is below 0x20 and byte 11 is
            // non-zero.
            case 2: {
                isBusy = false;
                deviceStatus(false);
                if((data[7] & 0xff) < 0x20 && (data[11] & 0xff) > 0) {
                    if(CommonDefine.isHrValue(bleCategory)) {
                        if(bleOptionCallBack != null) {
                            bleOptionCallBack.receiveHeartRate(data[11] & 0xff, 0, "");
                            writeEvent("receiveHeartRate", "" + (data[11] & 0xff));
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Reported totals: two big-endian 4-byte ints at offsets 10 and 14, with the second multiplied
     * by 100; bytes 00 00 00 0C give 12, reported as 1200. The check is repeated here because the
     * short-packet path calls this method directly.
     */
    private void onPacket0805(byte[] packet) {
        if(!CheckPacket(packet)) return;

        byte temP[] = new byte[4];
        System.arraycopy(packet, 10, temP, 0, 4);
        int distance = (temP[3] & 0xff) + ((temP[2] & 0xff) << 8) + ((temP[1] & 0xff) << 16) + ((temP[0] & 0xff) << 24);

        byte temP1[] = new byte[4];
        System.arraycopy(packet, 14, temP1, 0, 4);
        int cal = (temP1[3] & 0xff) + ((temP1[2] & 0xff) << 8) + ((temP1[1] & 0xff) << 16) + ((temP1[0] & 0xff) << 24);

        if(bleOptionCallBack != null){
            bleOptionCallBack.receiveReportValue(distance, cal * 100);
            writeEvent("receiveReportValue", distance + "/" + cal * 100);
        }
    }

    /**
     * Time sync reply: requestData goes out before the callback, and byte 9 is passed on unsigned.
     */
    private void onPacket04() {
        requestData();

        if(bleOptionCallBack != null){
            bleOptionCallBack.receiveTimeSyncCall(packet[9] & 0xff);
            writeEvent("receiveTimeSyncCall", "");
        }
    }

    /**
     * Plain acknowledgement that only releases the channel.
     */
    private void onPacket05() {
        isBusy = false;
        deviceStatus(false);
    }


    
    /**
     * Sleep data arrives in three 120-byte parts, chosen by byte 10, into the 360-byte sleepData:
     * 0–119, 120–239 and 240–359. After parts 1 and 2 the next part is requested at once; after
     * part 3 the channel is released and the whole buffer is decoded. Other values of byte 10
     * leave isBusy for the timeout.
     */
    private void onPacket0804(){

        switch(packet[10]){
            case 0x01:
            {
                System.arraycopy(packet, 11, sleepData, 0, 24 * 5);
                {
                    byte[] pack = composePacket.ComposeSleepData((byte) 4, (byte) 2);
                    Send(pack, true, true);
                }
                break;
            }
            case 0x02:
            {
                System.arraycopy(packet, 11, sleepData, 24 * 5, 24 * 5);
                {
                    byte[] pack = composePacket.ComposeSleepData((byte) 4, (byte) 3);
                    Send(pack, true, true);
                }
                break;
            }
            case 0x03:
            {
                System.arraycopy(packet, 11, sleepData, 24 * 10, 24 * 5);

                if(CommonDefine.isRawValue(bleCategory)){
                }

                isBusy = false;
                deviceStatus(false);
                
                if(bleOptionCallBack != null) {
                    if(readSleepInTest) {
                        writeEvent("receiveSleepDataCall眠", Converter.byteArrayToHexString(sleepData));
                        bleOptionCallBack.receiveSleepDataCall(parserSleep(sleepData, sleepLevel), sleepData);
                    }
                    else {
                        // Shifts the clock by 12 hours; 08:20 gives 20*60+20 = 1220. The next
                        // statement replaces it with 1380 (23*60) for hours before 5 and from 12
                        // on, so only 05:00–11:59 keeps the shifted count.
                        int minuite = 0;
                        Calendar now = Calendar.getInstance();

                        int hour = now.get(Calendar.HOUR_OF_DAY);

                        minuite = (hour < 12 ? hour + 12 : hour - 12) * 60 + now.get(Calendar.MINUTE);

                        if(hour < 5 || hour > 11) minuite = 23 * 60;

                        writeEvent("receiveSleepDataCall", Converter.byteArrayToHexString(sleepData));
                        bleOptionCallBack.receiveSleepDataCall(getSleepParser(sleepData, minuite, sleepLevel), sleepData);
                    }
                }
                break;
            }
        }

    }



    /**
     * Bind replies: byte 9 picks bind request, access answer or unbind, and byte 11 the result;
     * 0x03 with 0x01 reports STATUS_UNBIND_SUCCESS. The channel is released before any callback,
     * and a bind request result outside 1 to 3 reports nothing.
     */
    private void onPacket00() {
        isBusy = false;
        deviceStatus(false);
        writeEvent("receiveBindEvent", "" + (packet[9] & 0xff) + "|" + (packet[11] & 0xff));
        switch(packet[9] & 0xff) {
            case 0x01: {

                switch(packet[11] & 0xff) {
                    case 0x01:// 等待连接
                    {
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveBindEvent(Parser.STATUS_BIND_REQUESTING);

                        break;
                    }
                    case 0x02:// 同意
                    {
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveBindEvent(Parser.STATUS_ACCESS_AGREE);

                        break;
                    }
                    case 0x03:// 拒绝
                    {
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveBindEvent(Parser.STATUS_ACCESS_REFUSE);

                        break;
                    }
                }

                break;
            }
            case 0x02: {
                if(bleOptionCallBack != null) bleOptionCallBack.receiveBindEvent((packet[11] & 0xff) == 0x01 ? Parser.STATUS_ACCESS_AGREE : Parser.STATUS_ACCESS_REFUSE);
                break;
            }
            case 0x03: {
                if(bleOptionCallBack != null) bleOptionCallBack.receiveBindEvent((packet[11] & 0xff) == 0x01 ? Parser.STATUS_UNBIND_SUCCESS : Parser.STATUS_UNBIND_FAILED);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Reports a control event only for sub-command 1 with 0x90 at byte 10; the tag is 0x90
     * combined with byte 11, for example 0x9004.
     */
    private void onPacket90() {
        isBusy = false;
        deviceStatus(false);
        
        if(packet[9] == 0x01
                && (packet[10] & 0xff) == 0x90 
                && bleOptionCallBack != null) {
            
            writeEvent("receiveDeviceCtrl", "" + ConfigTag.getEmun((packet[10] & 0xFF) * 256 + (packet[11] & 0xFF)).name());
            
            bleOptionCallBack.receiveDeviceCtrl(ConfigTag.getEmun((packet[10] & 0xFF) * 256 + (packet[11] & 0xFF)));
        }
    }

    /**
     * Always reported as the shutdown control, whatever the other bytes hold.
     */
    private void onPacket92() {
        isBusy = false;
        deviceStatus(false);
        if(bleOptionCallBack != null){
            bleOptionCallBack.receiveDeviceCtrl(ConfigTag.TAG_CTRL_SHUTDOWN);
            writeEvent("receiveDeviceCtrl", ConfigTag.TAG_CTRL_SHUTDOWN.name());
        }
    }

    /**
     * Takes no action for any sub-command, so a 0x01 reply leaves isBusy set until the timeout.
     */
    private void onPacket01() {

        switch(packet[9] & 0xff) {
            case 0:
            case 1:
            case 13:
            {

                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps byte 9 to a part type and message kind. 0 leads to the first chunk, 1, 3 and 5
     * acknowledge a chunk of the three parts, and 2 and 4 report a check error. Other values do
     * nothing.
     */
    private void onPacket95() {
        switch(packet[9]) {
            case 0: {
                receiveMathBandEvent(0, MATHBAND_MESSAGE_DATALEN);
                break;
            }
            case 1: {
                receiveMathBandEvent(MATHBAND_TYPE_COMMON, MATHBAND_MESSAGE_ONE_FRAME);
                break;
            }
            case 2: {
                receiveMathBandEvent(MATHBAND_TYPE_COMMON, MATHBAND_MESSAGE_CHECH_ERROR);
                break;
            }
            case 3: {
                receiveMathBandEvent(MATHBAND_TYPE_PERSONAL, MATHBAND_MESSAGE_ONE_FRAME);
                break;
            }
            case 4: {
                receiveMathBandEvent(MATHBAND_TYPE_PERSONAL, MATHBAND_MESSAGE_CHECH_ERROR);
                break;
            }
            case 5: {
                receiveMathBandEvent(MATHBAND_TYPE_PERIOD, MATHBAND_MESSAGE_ONE_FRAME);
                break;
            }
        }
    }

    /**
     * Current totals from the native getters, reported only when the check bytes match; returns
     * the step count, or -1 on a failed check.
     */
    private long parserStep1(byte[] packet) {
        if(CheckPacket(packet)) {
            // get BAT level
            int bat = getCurrentBat(packet);

            // get cal
            int cal = getCurrentCal(packet);

            // get step
            int step = getCurrentStep(packet);

            // get distance
            int distance = getCurrentDis(packet);
            if(bleOptionCallBack != null){
                writeEvent("receiveCurSpDataCall", step + "");
                bleOptionCallBack.receiveCurSpDataCall(step, cal, distance, bat);
            }

            return step;
        }

        return -1;
    }

    /**
     * One history day: byte 11 is years after 2000, byte 12 the month and byte 13 the day. Month 5
     * is passed to Calendar as 4 because Calendar months start at 0. Days more than 30 days in the
     * past are dropped without a callback.
     */
    private void parserStepHistory(byte[] packet) {
        if(CheckPacket(packet)) {

            // get date
            String date = String.format("", (packet[11] & 0xff) + 2000, packet[12] & 0xff, packet[13] & 0xff);

            // get cal
            long cal = getCurrentCal(packet);

            // get step
            long step = getCurrentStep(packet);

            // get distance
            long distance = getCurrentDis(packet);

            if(bleOptionCallBack != null){

                Calendar now = Calendar.getInstance();
                Calendar dataDate = Calendar.getInstance();
                dataDate.set((packet[11] & 0xff) + 2000, (packet[12] & 0xff) - 1, packet[13] & 0xff);

                long diff = now.getTimeInMillis() - dataDate.getTimeInMillis();

                // 错误时间的数据就忽略掉了
                if(diff > 30L * 24 * 60 * 60 * 1000) {
                    if(isDebug) Log.w(TAG, "time error data ignore");
                    return;
                }
                writeEvent("receiveHisSpDataCall", date + ":" + step);
                bleOptionCallBack.receiveHisSpDataCall(date, step, cal, distance);
            }
        }
    }

    /**
     * Streams three arrays in order, mathCode, personCode then periodCode, in chunks of at most 64
     * bytes. mathCodeSentSize is the offset in the current array and returns to 0 when the next
     * array starts. sentSizeAll counts bytes across all three against totalSize for the callback
     * percentage. Each acknowledgement sends the next chunk, or the first chunk of the next array.
     */
    private void receiveMathBandEvent(int valueType, int messageType) {

        switch(messageType) {
            case MATHBAND_MESSAGE_DATALEN: {
                if(mathCode != null) {
                    if(mathCodeSentSize < mathCode.length) {
                        // Chunk size is the smaller of 64 and what remains; a 150-byte array goes
                        // out as 64, 64 and 22.
                        byte[] tempData = new byte[mathCode.length - mathCodeSentSize > 64 ? 64 : mathCode.length - mathCodeSentSize];
                        System.arraycopy(mathCode, mathCodeSentSize, tempData, 0, tempData.length);
                        mathCodeSentSize += tempData.length;
                        // A new transfer restarts the overall count at this first chunk.
                        sentSizeAll = 0;
                        sentSizeAll += tempData.length;
                        SendMathBandCodeData(1, tempData);
                    }
                }
                break;
            }
            case MATHBAND_MESSAGE_CHECH_ERROR: {
                sentSizeAll = 0;
                totalSize = 0;
                mathCodeSentSize = 0;
                // The counters are reset before the percentage is computed, so 0 / 0.0f is NaN,
                // which the int cast turns into 0.
                if(bleOptionCallBack != null) bleOptionCallBack.receiveMathBandEvent(-1, "check error", (int) (sentSizeAll / (float) totalSize * 100));
                break;
            }
            case MATHBAND_MESSAGE_ONE_FRAME: {
                if(valueType == MATHBAND_TYPE_COMMON) {
                    if(this.mathCode != null && mathCodeSentSize < mathCode.length) {
                        // Percentage before this chunk; 128 of 400 bytes sent gives 32.
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveMathBandEvent(0, "data trans", (int) (sentSizeAll / (float) totalSize * 100));

                        byte[] tempData = new byte[mathCode.length - mathCodeSentSize > 64 ? 64 : mathCode.length - mathCodeSentSize];
                        System.arraycopy(mathCode, mathCodeSentSize, tempData, 0, tempData.length);
                        mathCodeSentSize += tempData.length;
                        sentSizeAll += tempData.length;
                        SendMathBandCodeData(valueType, tempData);
                    }
                    else {
                        // Switches to personCode from offset 0 and sends its first chunk with type
                        // MATHBAND_TYPE_PERSONAL.
                        mathCodeSentSize = 0;
                        byte[] tempData = new byte[personCode.length - mathCodeSentSize > MATH_SEND_LEN_IN_PACKET ? MATH_SEND_LEN_IN_PACKET : personCode.length - mathCodeSentSize];
                        System.arraycopy(personCode, mathCodeSentSize, tempData, 0, tempData.length);
                        mathCodeSentSize += tempData.length;
                        sentSizeAll += tempData.length;
                        SendMathBandCodeData(MATHBAND_TYPE_PERSONAL, tempData);
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveMathBandEvent(1, "part 1 trans over", (int) (sentSizeAll / (float) totalSize * 100));
                    }
                }
                else if(valueType == MATHBAND_TYPE_PERSONAL) {
                    if(personCode != null && mathCodeSentSize < this.personCode.length) {
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveMathBandEvent(0, "data trans", (int) (sentSizeAll / (float) totalSize * 100));

                        byte[] tempData = new byte[personCode.length - mathCodeSentSize > MATH_SEND_LEN_IN_PACKET ? MATH_SEND_LEN_IN_PACKET : personCode.length - mathCodeSentSize];
                        System.arraycopy(personCode, mathCodeSentSize, tempData, 0, tempData.length);
                        mathCodeSentSize += tempData.length;
                        sentSizeAll += tempData.length;
                        SendMathBandCodeData(valueType, tempData);
                    }
                    else {
                        // Switches to periodCode from offset 0 and sends its first chunk with type
                        // 5, MATHBAND_TYPE_PERIOD.
                        mathCodeSentSize = 0;
                        byte[] tempData = new byte[periodCode.length - mathCodeSentSize > 64 ? 64 : periodCode.length - mathCodeSentSize];
                        System.arraycopy(periodCode, mathCodeSentSize, tempData, 0, tempData.length);
                        mathCodeSentSize += tempData.length;
                        sentSizeAll += tempData.length;
                        SendMathBandCodeData(5, tempData);
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveMathBandEvent(1, "part 2 trans over", (int) (sentSizeAll / (float) totalSize * 100));
                    }
                }
                else if(valueType == MATHBAND_TYPE_PERIOD) {
                    if(periodCode != null && mathCodeSentSize < this.periodCode.length) {
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveMathBandEvent(0, "data trans", (int) (sentSizeAll / (float) totalSize * 100));

                        byte[] tempData = new byte[periodCode.length - mathCodeSentSize > MATH_SEND_LEN_IN_PACKET ? MATH_SEND_LEN_IN_PACKET : periodCode.length - mathCodeSentSize];
                        System.arraycopy(periodCode, mathCodeSentSize, tempData, 0, tempData.length);
                        mathCodeSentSize += tempData.length;
                        sentSizeAll += tempData.length;
                        SendMathBandCodeData(valueType, tempData);
                    }
                    else {
                        // Transfer finished; with the counters reset, the final percentage is
                        // computed from 0/0 and reports 0.
                        sentSizeAll = 0;
                        totalSize = 0;
                        mathCodeSentSize = 0;
                        Log.e(TAG, "");
                        if(bleOptionCallBack != null) bleOptionCallBack.receiveMathBandEvent(2, "all data trans over", (int) (sentSizeAll / (float) totalSize * 100));
                    }
                }
                break;
            }
        }
    }

    /**
     * Asks for the next data item. It is sent as immediate with busy tracking, so chained replies
     * never wait in the queue.
     */
    private void requestData() {
        byte[] pack = composePacket.ComposeData((byte) 0x00);
        Send(pack, true, true);
    }

    private void setSitLong(boolean enable, int beginTime, int endTime, int interval, int switchs, int c, boolean isRepeat, int day1, int day2, int day3, int day4, int day5) {
        byte[] pack = composePacket.ComposeSit(enable, beginTime, endTime, interval, switchs, c, isRepeat, day1, day2, day3, day4, day5);
        Send(pack, false, true);
    }

    // 绑定设备
    public void requestBind(String mac) {
        writeEvent("requestBind", mac);
        if(!TextUtils.isEmpty(mac)) {
            mac = mac.replace(":", "");
            byte[] key = Converter.strToBytes(mac);
            byte[] pack = composePacket.ComposeBindRequest(true, key);
            Send(pack, false, true);
        }
    }

    // 解绑设备
    public void requestUnBind() {
        writeEvent("requestUnBind", "");
        byte[] key = new byte[6];
        byte[] pack = composePacket.ComposeBindRequest(false, key);
        Send(pack, false, true);
    }
    
    /**
     * Only a six-byte key is sent; any other length sends nothing.
     */
    public void requestBindWithKey(byte[] key) {
        writeEvent("requestBindWithKey", Converter.byteArrayToHexString(key));
        if(key != null && key.length == 6) {
            byte[] pack = composePacket.ComposeBindRequest(true, key);
            Send(pack, false, true);
        }
    }
    
    public void requestBindAdmin() {
        writeEvent("requestBindAdmin", "");
        byte[] pack = composePacket.ComposeBindAdminRequest();
        Send(pack, false, true);
    }

    /**
     * Sent without busy tracking, so if no reply clears it, the channel is released after 3 s
     * instead of 10 s.
     */
    public void pairDeviceOnce() {
        writeEvent("pairDeviceOnce", "");
        byte[] pack = composePacket.ComposePairValue();
        Send(pack, false, false);
    }

    /**
     * Stores the last known step, calorie and distance totals and passes them to ComposePacket04
     * in the order step, distance, calorie.
     */
    public void readSportData(boolean isSave, int lastStep, int lastCal, int lastDis) {
        writeEvent("readSportData", lastStep + "/" + lastCal + "/" + lastDis);
        this.lastCal = lastCal;
        this.lastDis = lastDis;
        this.lastStep = lastStep;
        // Holds the instance lock while composing, the same lock Send takes.
        synchronized (this) {
            byte[] pack = composePacket.ComposePacket04(this.lastStep, this.lastDis, this.lastCal);
            Send(pack, false, true);
        }
    }

    /**
     * Progress counters for the code transfer in receiveMathBandEvent; totalSize is set by
     * SendMathCodeWithFilePath.
     */
    private int sentSizeAll            = 0;
    private int totalSize              = 0;
    private int mathCodeSentSize       = 0;
    private int MATH_SEND_LEN_IN_PACKET = 64;

    /**
     * Drops every queued command and clears isBusy; deviceStatus then finds the queue empty and
     * only cancels the timeout.
     */
    protected void resetCmdSender() {
        waitList.clear();
        isBusy = false;
        deviceStatus(false);
    }
    public static boolean isDebug         = false;

    /**
     * Central write path for sport commands. It drops the command while a card command waits on
     * the latch or an upgrade runs. While busy, a non-immediate command is queued and an immediate
     * one is written anyway. After a write it marks the channel busy and arms the release: 3 s if
     * withBusy is false, 10 s otherwise.
     */
    private synchronized void Send(byte[] pack, boolean immediate, boolean withBusy) {

        // A card command waiting on its latch takes priority; sport commands sent in the meantime
        // are dropped, not queued.
        if(controller != null && controller.getCount() != 0) {
            Log.e("#################", "APDU WORKING.. CMD IGNORE");
            return;
        }

        if(inDfuProgress) {
            Log.e("#################", "upgrading cmd ignore");
            return;
        }

        // Immediate commands skip this branch and are written at once, even while busy.
        if(this.isBusy && !immediate) {
            PkgE waitPack = new PkgE(pack, immediate, withBusy);

            // Caps the queue at eight by discarding every waiting command, not just the oldest.
            if(waitList.size() >= 8) {
                waitList.clear();
            }

            // Duplicates are judged by PkgE.equals, so a second request of the same kind is not
            // queued twice.
            if(!waitList.contains(waitPack)) {
                waitList.add(waitPack);
            }
        }
        else {
            if(allow) try {
                outstream.write(pack, 0, pack.length);
            } catch(Exception e) {
                // A failed write releases the channel and sends the next queued command instead of
                // arming a timeout.
                isBusy = false;
                deviceStatus(false);
                e.printStackTrace();
                return;
            }

            // Set even when allow is false and nothing was written, so the timeout still arms.
            this.isBusy = true;
            deviceStatus(true);

            // Re-arming cancels any earlier timeout, so the channel always frees on the schedule
            // of the latest write.
            if(this.isBusy && !withBusy) {
                if(isDebug) Log.e("#################", "Busy false in 3s");
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }
            else if(this.isBusy) {
                if(isDebug) Log.e("#################", "Busy default false in 10s");
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 10000);
            }

        }
    }

    /**
     * Queued command plus the flags needed to replay it through Send: append is the immediate flag
     * and hasAck the withBusy flag.
     */
    private class PkgE {
        protected byte[] arr;
        protected boolean hasAck;
        protected boolean append;
        
        public PkgE(byte[] pack, boolean immediate, boolean withBusy) {
            arr = pack;
            hasAck = withBusy;
            append = immediate;
        }
        
        /**
         * Two packets match when both have 0x04 0x00 at bytes 8 and 9, or when their last two
         * bytes agree; a packet with 0x08 0x00 never matches on its last bytes.
         * LinkedList.contains relies only on this method.
         */
        @Override
        public boolean equals(Object o) {
            if(o instanceof PkgE) {
                PkgE other = (PkgE)o;
                if(other.arr[8] == arr[8]
                        && other.arr[9] == arr[9]) {
                    // 1. compare cmd type and subtype
                    if(other.arr[8] == 0x04 && other.arr[9] == 0) {  // get sport data
                        return true;
                    }
                }
                
                
                if(other.arr[other.arr.length - 2] == arr[arr.length - 2]
                        && other.arr[other.arr.length - 1] == arr[arr.length - 1]) {
                    // 2. compare cmd's crc
                    
                    if((arr[8] & 0xff) == 0x08 && (arr[9] & 0xff) == 0x00){
                        return false;
                    }
                    return true;
                }
            }
            
            return false;
        }
    }
    
    private boolean readSleepInTest = false;
    /**
     * Milliseconds NfcSend waits for a card reply; it is public and static, so a change affects
     * every later call.
     */
    public static int APDU_TIME_OUT = 10000;

    /**
     * Queued like other config writes when the channel is busy.
     */
    public void setBtName(String name) {
        byte[] pack = composePacket.composeBtName(name);
        Send(pack, false, true);
    }

    /**
     * 设置李指定配置信息
     */
    public void setDeviceConfig(ConfigTag tag, Object value) {
        writeEvent("setDeviceConfig", tag.name() + ":" + value);
        if(tag != ConfigTag.TAG_CTRL_SHUTDOWN) {
            byte[] pack = composePacket.writeConfig(tag, value);
            Send(pack, false, true);
        }
        else {
            byte[] pack = composePacket.writeConfig(tag, value);
            Send(pack, false, false);
        }
    }

    /**
     * Every requested tag goes into one ComposeLEConfig packet; with no arguments, tags is an
     * empty array.
     */
    public void readDeviceConfig(ConfigTag... tags) {
        writeEvent("readDeviceConfig", "");
        byte pack[] = composePacket.ComposeLEConfig(tags);
        Send(pack, false, true);
    }

    /**
     * Sent as immediate with the 3-second release, so a call notice is not queued behind other
     * commands; it is still dropped during an upgrade or a card command.
     */
    public void SendPhoneCall(String name, String phone) throws UnsupportedEncodingException {
        
        writeEvent("SendPhoneCall", name + "/" + phone);
        byte[] pack = composePacket.composeNotification(name, phone, true);
        Send(pack, true, false);
    }

    /**
     * Also bypasses the queue, but keeps the channel busy for up to 10 s.
     */
    public void SendPhoneMessage(String name, String phone) throws UnsupportedEncodingException {
        
        writeEvent("SendPhoneMessage", name + "/" + phone);
        byte[] pack = composePacket.composeNotification(name, phone, false);
        Send(pack, true, true);
    }

    /**
     * 自动采集的开关
     */
    public void setAutoReport(boolean enable) {
        // Queued when busy, like other configuration writes.
        writeEvent("setAutoReport", enable + "");
        byte[] pack = composePacket.ComposeReportData(enable);
        Send(pack, false, true);
    }

    public void readDeviceBattery() {
        
        writeEvent("readDeviceBattery", "");
        
        byte[] pack = composePacket.composeReadBattery();
        Send(pack, false, true);
    }

    /**
     * Logs the attempt, then throws NoSuchMethodException when the licence category lacks heart
     * rate.
     */
    public void readHeartRate() throws NoSuchMethodException {
        
        writeEvent("readHeartRate", "");
        
        if(!CommonDefine.isHrValue(bleCategory)) {
            throw new NoSuchMethodException("readHeartRate");
        }

        byte[] pack = composePacket.ComposePacket0806();
        Send(pack, false, true);
    }

    /**
     * Fire-and-forget: queued while busy, then released 3 s after it is written.
     */
    public void SendMsgWithType(int type) {
        writeEvent("SendMsgWithType", type + "");
        byte[] pack = composePacket.ComposeMSG(type);
        Send(pack, false, false);
    }

    public void SendWeatherInfo(Weather weather) {
        writeEvent("SendWeatherInfo", "");
        byte[] pack = composePacket.ComposeWeather(weather);
        Send(pack, false, false);
    }

    /**
     * Immediate with the 3-second release, like SendPhoneCall, so the end of a call is not queued.
     */
    public void SendCallEnd() {
        writeEvent("SendCallEnd", "");
        byte[] pack = composePacket.ComposeCallEnd();
        Send(pack, true, false);
    }

    /**
     * For old device
     */
    public void SendCallInComeForOldDevice(String number) {
        // Picks the packet by the form of the number. Empty uses ComposeCall, digits only use
        // ComposeCallWithNumber, and anything else uses ComposeCall2, falling back to ComposeCall
        // when that returns null.
        writeEvent("SendCallInComeForOldDevice", "" + number);
        if(TextUtils.isEmpty(number)) {
            byte[] pack = composePacket.ComposeCall();
            Send(pack, false, false);
        }
        else if(TextUtils.isDigitsOnly(number)) {
            byte[] pack = composePacket.ComposeCallWithNumber(number);
            Send(pack, false, false);
        }
        else {
            byte[] pack = composePacket.ComposeCall2(number);
            if(pack != null) {
                Send(pack, false, false);
            }
            else {
                pack = composePacket.ComposeCall();
                Send(pack, false, false);
            }
        }
    }

    /**
     * Creates a new AirDfuAndroid bound to this parser and the current GATT. The third argument is
     * true here and false in startUpgradeWithPath, which passes no Context.
     */
    public void startUpgradeWithAssets(Context ctx, String path) throws IOException, ClassNotFoundException {
        writeEvent("startUpgradeWithAssets", path);
        airDfu = new AirDfuAndroid(ctx, bleOptionCallBack, this);
        airDfu.startUpgrade(path, mBluetoothGatt, true);
    }

    public void startUpgradeWithPath(String path) throws IOException, ClassNotFoundException {
        writeEvent("startUpgradeWithPath", path);
        airDfu = new AirDfuAndroid(null, bleOptionCallBack, this);
        airDfu.startUpgrade(path, mBluetoothGatt, false);
    }

    /**
     * Maps the level to the threshold later given to the sleep parser: active 60, light 80, normal
     * 120, deep 200. Unlike the no-argument form, it leaves readSleepInTest as last set and writes
     * no event.
     */
    public void readSleepData(SLEEP_LEVEL level) {
        switch(level) {
            case LEVEL_SLEEP_ACTIVE: {
                sleepLevel = 60;
                break;
            }
            case LEVEL_SLEEP_NORMAL: {
                sleepLevel = 120;
                break;
            }
            case LEVEL_SLEEP_LIGHT: {
                sleepLevel = 80;
                break;
            }
            case LEVEL_SLEEP_DEEP: {
                sleepLevel = 200;
                break;
            }
            default: {
                sleepLevel = 120;
                break;
            }
        }

        // Requests part 1; onPacket0804 then asks for parts 2 and 3 by itself.
        byte[] send = composePacket.ComposeSleepData((byte) 4, (byte) 1);
        Send(send, false, true);
    }
    
    /**
     * Resets to the normal threshold and the normal parser before requesting part 1.
     */
    public void readSleepData() {
        readSleepInTest = false;
        sleepLevel = 120;
        writeEvent("readSleepData", "");
        byte[] send = composePacket.ComposeSleepData((byte) 4, (byte) 1);
        Send(send, false, true);
    }

    /**
     * Same request, but onPacket0804 decodes the parts with parserSleep instead of getSleepParser.
     */
    public void readSleepForTest() {
        writeEvent("readSleepForTest", "");
        readSleepInTest = true;
        byte[] send = composePacket.ComposeSleepData((byte) 4, (byte) 1);
        Send(send, false, true);
    }

    /**
     * 解析采集到的数据 用于主动采集时的数据包解析
     * 
     * @param val
     *            0~1440 单位：分，为当前时间
     * @param forTest
     *            是否用于睡眠调试，true为调试模式
     */
    public void ParserSleepData(byte[] data, int val, boolean forTest, SLEEP_LEVEL level) {

        switch(level) {
            case LEVEL_SLEEP_ACTIVE: {
                sleepLevel = 60;
                break;
            }
            case LEVEL_SLEEP_NORMAL: {
                sleepLevel = 120;
                break;
            }
            case LEVEL_SLEEP_LIGHT: {
                sleepLevel = 80;
                break;
            }
            case LEVEL_SLEEP_DEEP: {
                sleepLevel = 200;
                break;
            }
            default: {
                sleepLevel = 120;
                break;
            }
        }

        writeEvent("ParserSleepData", "");
        
        SleepData sd = null;
        if(forTest) {
            sd = parserSleep(data, sleepLevel);
        }
        else {
            sd = getSleepParser(data, val, sleepLevel);
        }

        bleOptionCallBack.receiveSleepDataCall(sd, data);
    }

    public void setBleOptionCallBack(BleOptionCallBack bleOptionCallBack) {
        this.bleOptionCallBack = bleOptionCallBack;
    }

    /**
     * Called after each GATT write completes. During an upgrade it goes to airDfu; otherwise it
     * tells the matching stream to continue. On the pay characteristic, the stream of mAirApdu
     * takes precedence when its hexMode is on.
     */
    public void onCharacteristicWrite(BluetoothGattCharacteristic character) {
        
        if(inDfuProgress && airDfu != null) {
            airDfu.dfuCharacteristicCtrl(mBluetoothGatt, character);
        } 
        else {
            if(UUID_AIR_DATA_FFF1.equals(character.getUuid()) && outstream != null) {
                outstream.ContinueSend();
            }
            else if(outstream == null) {
                // Logged whenever outstream is null, whatever the characteristic.
                Log.e(TAG, "FFF1 WRITER NULL");
            }

            if(UUID_PAY_FFE1.equals(character.getUuid())) {
                if(mAirApdu != null && mAirApdu.hexMode) {
                    mAirApdu.output7816.ContinueSend();
                }
                else if(stmOutStream != null) {
                    stmOutStream.ContinueSend();
                }
                else {
                    if(stmOutStream == null) Log.e(TAG, "FFE1 WRITER NULL");
                }
            }
        }
    }

    /**
     * Creates the instance on first use, then on every call rebinds it to btGatt, re-reads the
     * licence, resets the sport framing and recreates the streams. The licence asset named after
     * the package is decoded with Aes and parsed as JSON. It needs a type field, an unexpired
     * Invaluable field unless type is 1, and a packet field equal to the package name.
     */
    public static synchronized Parser getInstance(Context context, BluetoothGatt btGatt) throws Exception {

        if(parser == null) {
            parser = new Parser();
            parser.composePacket = new ComposePacket(context, parser);
            parser.logResolver = context.getContentResolver();
            if(parser.dbOp == null) parser.dbOp = new DrariroDb(context);
            
            // If the provider URI has no type, writeEvent stores rows in the local database
            // instead.
            if(parser.logResolver.getType(DrariroEventProvider.QUERY_ALL_URI) == null){
                parser.logResolver = null;
            }
        }

        parser.mBluetoothGatt = btGatt;
        if(checkPcket) {

            InputStream input = null;

            try {
                input = context.getAssets().open(context.getPackageName() + "_licence.mil");
            } catch(Exception e) {
            }

            if(input != null) {
                // A single read fills at most 512 bytes; the -1 returned for an empty stream is
                // rejected.
                int len = input.read(licence);

                if(len < 0) {
                    throw new Exception("licence empty");
                }

                byte[] temp = new byte[len];
                System.arraycopy(licence, 0, temp, 0, len);
                byte[] jsonStr = parser.Aes(temp, 1);

                JSONObject obj = new JSONObject(new String(jsonStr));
                if(!obj.has("type")) {
                    throw new Exception("licence miss value");
                }
                // Type 1 means no expiry; any other type compares Invaluable with the current date
                // formatted as a number and throws when Invaluable is smaller.
                int type = obj.optInt("type", 0);
                if(type != 1) {  // 1为永久 0 为期限
                    long ended = obj.optLong("Invaluable", 0);
                    int now = Integer.valueOf(new SimpleDateFormat("").format(new Date()));
                    if(ended < now) {
                        throw new Exception("licence time out");
                    }
                }

                parser.bleCategory = obj.optInt("category", 0);

                parser.dfu = obj.optInt("", 0);

                if(!context.getPackageName().equals(obj.optString("packet"))) {
                    throw new Exception("licence packet error");
                }
            }
            else {
                throw new Exception("licence not found:" + context.getPackageName() + "_licence.mil");
            }
        }
        else {
            parser.dfu = 1;
            parser.bleCategory = 3; // 全开 只用于测试
        }

        // Fresh 512-byte buffers drop any partial frame from an earlier connection.
        parser._isFindLen = false;
        parser.packet = new byte[512];
        parser.buffer = new byte[512];
        parser.packet_Len = 0;
        parser.buf_Len = 0;

        // 控制API
        BluetoothGattService air_data_service = btGatt.getService(Parser.UUID_AIR_DATA_FFF0);
        if(air_data_service == null) {
            throw new Exception("Sport Service not found");
        }

        BluetoothGattCharacteristic air_writeCharacteristic = air_data_service.getCharacteristic(Parser.UUID_AIR_DATA_FFF1);

        if(air_writeCharacteristic == null) {
            throw new Exception("Sport characteristic not found");
        }

        parser.outstream = new LEOutPutStream(btGatt, air_writeCharacteristic);

        BluetoothGattService nfc_service = btGatt.getService(Parser.UUID_PAY_SERVICE);

        // The pay service is optional; without it stmOutStream keeps any earlier value or stays
        // null.
        if(nfc_service != null) {
            BluetoothGattCharacteristic characteristic = nfc_service.getCharacteristic(Parser.UUID_PAY_FFE1);
            parser.stmOutStream = new LEOutPutStream(btGatt, characteristic);
        }

        // Set last, so Send performs no write until the sport stream is in place.
        parser.allow = true;
        return parser;
    }

    /**
     * Entry point for every notification. Upgrade data goes to airDfu. Short packets with the
     * header a7 b8 00 01 and a matching 32-bit length are handled at once for live heart rate,
     * report values and the call-phone control. Everything else is appended to the sport or card
     * buffer, chosen by characteristic.
     */
    public void onCharacteristicChanged(BluetoothGattCharacteristic character) {

        //AIR+ 升级数据包
        if(character.getUuid().equals(UUID_AIR_DFU_1531) && airDfu != null && inDfuProgress) {
            airDfu.dfuCharacteristicData(mBluetoothGatt, character);
            return;
        }

        byte[] byteArray = character.getValue();

        int byteLen = byteArray.length;

        // 短包收数据并且抛到上层
        if(byteLen > 8) {
            if((byteArray[0] & 0xff) == 0xa7 && (byteArray[1] & 0xff) == 0xb8 && (byteArray[2] & 0xff) == 0x00 && (byteArray[3] & 0xff) == 0x01) {

                // Four-byte big-endian length that must equal the notification size; 00 00 00 12
                // fits an 18-byte packet.
                int len = ((byteArray[4] & 0xff) << 24) + ((byteArray[5] & 0xff) << 16) + ((byteArray[6] & 0xff) << 8) + (byteArray[7] & 0xff);

                if(len == byteLen && len > 10) {
                    if((byteArray[8] & 0xff) == 8 && (byteArray[9] & 0xff) == 6
                            && (byteArray[10] & 0xff) == 2 && len > 11) {
                        // heart rate
                        onPacket0806(byteArray);
                        if(isDebug) Log.e(TAG, "short packet over");
                        return;
                    }
                    else if((byteArray[8] & 0xff) == 8 && (byteArray[9] & 0xff) == 5 && len >= 18) {
                        onPacket0805(byteArray);
                        if(isDebug) Log.e(TAG, "short packet over");
                        return;
                    }
                    else if((byteArray[8] & 0xff) == 144 && (byteArray[9] & 0xff) == 1
                            && (byteArray[10] & 0xff) == 144 && len > 11 && (byteArray[11] & 0xff) == 4) {
                        // callphone
                        if(bleOptionCallBack != null) {
                            bleOptionCallBack.receiveDeviceCtrl(ConfigTag.TAG_CTRL_CALLPHONE);
                        }
                        if(isDebug) Log.e(TAG, "short packet over");
                        return;
                    }
                }
            }
        }

        if(character.getUuid().equals(UUID_AIR_DATA_FFF2)) {
            if(buffer != null) {
                // Locks the buffer so concurrent notifications do not interleave their appends.
                synchronized (buffer) {
                    try {
                        // A full buffer drops what was collected instead of appending. An append
                        // that would overflow throws, and the catch resets the state.
                        if(buf_Len >= buffer.length) {
                            buf_Len = 0;
                            _isFindLen = false;
                        }
                        else {
                            System.arraycopy(byteArray, 0, buffer, buf_Len, byteLen);
                            buf_Len += byteLen;
                            Check();
                        }
                    } catch(Exception e) {
                        buf_Len = 0;
                        _isFindLen = false;
                        e.printStackTrace();
                    }
                }
            }
        }
        else if(character.getUuid().equals(UUID_PAY_FFE2)) {
            if(bufferNfc != null) {
                synchronized (bufferNfc) {
                    try {
                        // The card buffer has no _isFindLenNfc reset here; ParserDataNfc clears it
                        // only when a frame completes.
                        if(buf_LenNfc >= bufferNfc.length) {
                            buf_LenNfc = 0;
                        }
                        else {
                            System.arraycopy(byteArray, 0, bufferNfc, buf_LenNfc, byteLen);
                            buf_LenNfc += byteLen;
                            CheckNfc();
                        }
                    } catch(Exception e) {
                        buf_LenNfc = 0;
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads TAG_DEBUG_RECHARGE, which parseTags decodes as a four-byte int.
     */
    public void readCash() {
        readDeviceConfig(ConfigTag.TAG_DEBUG_RECHARGE);
    }

    /**
     * Any exception from setDeviceConfig is swallowed.
     */
    public void operateCash(int value) {
        try {
            setDeviceConfig(ConfigTag.TAG_DEBUG_RECHARGE, value);
        } catch(Exception e) {
        }
    }

    private void writeApduPackets(int key, byte[]... data) {
        byte[] send = composePacket.ComposeApduPackets(key, data);
        NfcSend(send);
    }

    /**
     * True only for the two-byte reply a0 01; a timeout, a busy channel or any other reply gives
     * false.
     */
    public boolean openSeChannel() {
        writeEvent("openSeChannel", "");
        byte[] send = composePacket.ComposeApduOpen(true);
        byte[] rec = NfcSend(send);
        if(rec != null && rec.length == 2 && (rec[0] & 0xff) == 0xa0 && (rec[1] & 0xff) == 0x01) {
            return true;
        }
        return false;
    }

    /**
     * True only for the two-byte reply a0 00.
     */
    public boolean closeSeChannel() {
        
        writeEvent("closeSeChannel", "");
        
        byte[] send = composePacket.ComposeApduOpen(false);
        byte[] rec = NfcSend(send);
        if(rec != null && rec.length == 2 && (rec[0] & 0xff) == 0xa0 && (rec[1] & 0xff) == 0x0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the reply payload, or null on a busy channel, a timeout or a failed write.
     */
    public byte[] transiveAPDU(byte[] apdu) {
        writeEvent("transiveAPDU", Converter.byteArrayToHexString(apdu));
        return NfcSend(composePacket.ComposeApduPacket(apdu));
    }

    /**
     * Throws NoSuchMethodException unless the licence category allows it; the packet is sent with
     * the 3-second release.
     */
    public void SendIBeaconManagerMsg(String cmd, String msg, int event) throws UnsupportedEncodingException, NoSuchMethodException {


        if(!CommonDefine.isMarjor(bleCategory)) {
            throw new NoSuchMethodException("sendManagerMsg");
        }

        byte[] buffer = composePacket.composeManagerMsg(cmd, msg, event);

        Send(buffer, false, false);
    }
    
    /**
     * Announces the three part lengths before any chunk; a 0x95 reply with sub-command 0 then
     * starts the chunk loop in receiveMathBandEvent.
     */
    public void SendMathBandCodeStart(int step1Len, byte[] step1CheckCode, int step2Len, byte[] step2CheckCode, int step3Len, byte[] step3CheckCode) {
        Send(composePacket.composeMathCodeLen(step1Len, step1CheckCode, step2Len, step2CheckCode, step3Len, step3CheckCode), false, true);
    }

    /**
     * Chunks are queued while busy; onPacket95 releases the channel after handling a reply, which
     * pops them.
     */
    public void SendMathBandCodeData(int type, byte[] data) {
        Send(composePacket.composeMathCode(type, data), false, true);
    }

    /**
     * 16-bit CRC over len bytes starting at index, continued from crc. Each step swaps the two
     * bytes, XORs in the data byte, then mixes with shifts of 4, 12 and 5, masking to 16 bits
     * after each. SendMathCodeWithFilePath seeds it with 0xFFFF.
     */
    private static int crc16_compute(int crc, byte[] data, int index, int len) {

        int i;
        int temp0, temp1;
        for (i = 0; i < len; i++) {
            // 1: crc >> 8
            temp0 = crc >> 8 & 0xFFFF;
            // 2: crc << 8
            temp1 = crc << 8;
            // 3: crc =  temp0 | temp1
            crc = temp0 | temp1;
            crc &= 0xffff;
            // 4: crc = crc ^ data[i];
            crc = (crc ^ (0xff & data[index + i]));
            crc &= 0xffff;

            // 5: crc = crc ^ ((crc & 0xff) >> 4);
            crc = (crc ^ (crc & 0xff) >> 4);
            crc &= 0xffff;
         // 6: crc = crc ^ (crc << 12);
            crc = crc ^ (crc << 12);
            crc &= 0xffff;

            // 7: crc = crc ^ (((crc & 0xff) << 5)
            crc = crc ^ ((crc & 0xff) << 5);
            
            crc &= 0xffff;
        }

        return crc;
    }
    
    /**
     * Reads a text file of hex records, one per line, with colons and spaces removed. Byte 0 is
     * the data length, byte 3 the record type, and the data starts at byte 4. Types 0, 2 and 4
     * fill mathCode, personCode and periodCode, and 0x0F stops reading. It then sets totalSize and
     * announces the lengths; any error is only printed.
     */
    public void SendMathCodeWithFilePath(String pathFile) {
        try {
            File file = new File(pathFile);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String str = null;

            byte[] buffer1 = new byte[190 * 1024];
            byte[] buffer2 = new byte[190 * 1024];
            // Type-4 data is limited to 8 bytes, and each of the other parts to 190 KiB; more
            // raises inside the try, and nothing is sent.
            byte[] buffer3 = new byte[8];

            int pos1 = 0;
            int pos2 = 0;
            int pos3 = 0;

            while((str = reader.readLine()) != null) {
                str = str.replace(":", "").replace(" ", "");
                byte[] temp = Converter.strToBytes(str);

                // A record 04 00 00 02 followed by four bytes appends those four bytes to the
                // personCode buffer.
                if(temp[3] == 0) {
                    System.arraycopy(temp, 4, buffer1, pos1, temp[0] & 0xff);
                    pos1 = pos1 + (temp[0] & 0xff);
                }
                else if((temp[3] & 0xff) == 0x02) {
                    System.arraycopy(temp, 4, buffer2, pos2, temp[0] & 0xff);
                    pos2 = pos2 + (temp[0] & 0xff);
                }
                else if((temp[3] & 0xff) == 0x04) {
                    System.arraycopy(temp, 4, buffer3, pos3, temp[0] & 0xff);
                    pos3 = pos3 + (temp[0] & 0xff);
                }
                else if((temp[3] & 0xff) == 0x0f) {
                    break;
                }
            }
            reader.close();
            
            mathCode = new byte[pos1];
            System.arraycopy(buffer1, 0, mathCode, 0, pos1);
            int crc1 = crc16_compute(0xffff, mathCode, 0, mathCode.length);
            
            personCode = new byte[pos2];
            System.arraycopy(buffer2, 0, personCode, 0, pos2);
            int crc2 = crc16_compute(0xffff, personCode, 0, personCode.length);
            
            periodCode = new byte[pos3];
            System.arraycopy(buffer3, 0, periodCode, 0, pos3);
            int crc3 = crc16_compute(0xffff, periodCode, 0, periodCode.length);
            
            totalSize = pos1 + pos2 + pos3;

            SendMathBandCodeStart(mathCode.length, new byte[] {}, 
                    personCode.length, new byte[] {}, 
                            periodCode.length, new byte[] {});
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three parts streamed by receiveMathBandEvent, in this order.
     */
    private byte[] mathCode;
    private byte[] personCode;
    private byte[] periodCode;

    /**
     * Get the secret code from the packet
     * 
     * @param packet2
     *            The pakcet
     * @return The secret code
     */
    private native int getSecretCode(byte[] packet2);

    /**
     * Called by getInstance with decode set to 1 to turn the licence asset into JSON text.
     */
    private native byte[] Aes(byte[] arrayOfByte, int decode);
    /**
     * Get the detail data code
     * 
     * @param packet
     *            The packet origin data code
     * @return The detail data code
     */
    private native int getDetailCode(byte[] packet);

    /**
     * Used by CheckPacket, whose result must be at least as long as its input for the check bytes
     * to be compared.
     */
    protected native byte[] encrypt(byte[] data);
    /**
     * Get the day step data from packet
     * 
     * @param packet
     *            The packet content
     * @return The data list
     */
    private native DetailSpData[] getRawSteps(byte[] packet);
    /**
     * Get the current calorie from packet
     * 
     * @param packet
     *            The packet content
     * @return The Calorie of current frame
     */
    private native int getCurrentCal(byte[] packet);
    /**
     * Get the current step from packet
     * 
     * @param packet
     *            The packet content
     * @return The step of current frame
     */
    private native int getCurrentStep(byte[] packet);
    /**
     * Get the current distance from packet
     * 
     * @param packet
     *            The packet content
     * @return The distance of current frame
     */
    private native int getCurrentDis(byte[] packet);
    /**
     * 
     * Get the current battery level from packet
     * 
     * @param packet
     *            The packet content
     * @return The battery level of current frame
     */
    private native int getCurrentBat(byte[] packet);
    
    /**
     * Threshold passed to the native sleep parsers, set from SLEEP_LEVEL; 120 matches the normal
     * level.
     */
    private int sleepLevel = 120;
    
    /**
     * parserSleep serves the test path; getSleepParser serves the normal path with the minute
     * count computed in onPacket0804.
     */
    private native SleepData parserSleep(byte[] temPacketBuffer, int debugSleepMinuteThres);
    private native SleepData getSleepParser(byte[] packet, int currentMinute, int sleepLevel);
    
    private int lastStep;
    private int lastCal;
    private int lastDis;
    /**
     * Holds the three 120-byte sleep parts and is reused across reads, so a read that stops before
     * part 3 leaves older bytes in the later parts.
     */
    private byte[] sleepData = new byte[360];
    
    /**
     * Pay channel writer; null when the device has no pay service, which makes NfcSend return
     * null.
     */
    private LEOutPutStream stmOutStream;

    /**
     * True while a command awaits its reply or others wait in the queue.
     */
    public boolean anyCmdInQueue(){
        return isBusy || waitList.size() > 0;
    }

    /**
     * Mapped to sleepLevel 200, 120, 80 and 60, in this order.
     */
    public enum SLEEP_LEVEL {
        LEVEL_SLEEP_DEEP,
        LEVEL_SLEEP_NORMAL,
        LEVEL_SLEEP_LIGHT,
        LEVEL_SLEEP_ACTIVE
    }
    
    /**
     * Appends a row with the time, action and data when logerDb is on: through the content
     * provider if getInstance found one, otherwise straight into the local table.
     */
    protected void writeEvent(String action, String data) {
        if(logerDb) {
            ContentValues values = new ContentValues();
            
            values.put(DrariroEventProvider.DB_COLUMN_TIME, System.currentTimeMillis());
            values.put(DrariroEventProvider.DB_COLUMN_OPERATE, action);
            values.put(DrariroEventProvider.DB_COLUMN_DATA, data);
            
            if(this.logResolver != null) {
                this.logResolver.insert(DrariroEventProvider.QUERY_ALL_URI, values);
            }
            else if(dbOp != null) {
                dbOp.getWritableDatabase().insert(DrariroEventProvider.TABLE_NAME, null, values);
            }
        }
    }

    /**
     * The where text is appended as given after "where", and args fill its ? placeholders; a null
     * where returns every row.
     */
    public Cursor ReadEvent(String where, String[] args) {
        if(dbOp != null) {
            return dbOp.getReadableDatabase().rawQuery("select * from " + DrariroEventProvider.TABLE_NAME + (where == null ? "" : " where " + where), args);
        }
        return null;
    }

    /**
     * Cancels any upgrade, pending timeouts and a waiting card command, then drops the instance so
     * the next getInstance builds a new one. Requires that getInstance has run.
     */
    public static void destory() {
        isBusy = false;
        parser.dfuUpgradeOver();
        if(parser.handler != null) {
            parser.handler.removeCallbacksAndMessages(null);
        }
        
        if(parser.controller != null) {
            // Wakes a thread blocked in NfcSend, which then returns without a reply unless one had
            // already arrived.
            parser.controller.countDown();
        }
        
        parser = null;
    }

    /**
     * Also called from destory; afterwards Send and onCharacteristicWrite return to normal
     * traffic.
     */
    protected void dfuUpgradeOver() {
        inDfuProgress = false;
        airDfu = null;
    }

    /**
     * Descriptor writes are only forwarded to airDfu; they are ignored when no upgrade object
     * exists.
     */
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if(airDfu != null) {
            airDfu.listenDfuPacket(mBluetoothGatt, descriptor);
        }
    }

    /**
     * On release (false), cancels the busy timeout and replays the oldest queued command through
     * Send; true does nothing. The replay sets isBusy again, so each release sends at most one
     * queued command.
     */
    private void deviceStatus(boolean status) {
        if(!status) {
            if(isDebug) Log.e("#################", "更新状态为：" + isBusy);

            handler.removeMessages(0);
            PkgE waitPack = waitList.poll();
            if(waitPack != null) {
                Send(waitPack.arr, waitPack.append, waitPack.hasAck);
            }
        }
    }

    /**
     * Enables notifications for the card reply characteristic and writes ENABLE_NOTIFICATION_VALUE
     * to its first descriptor; the enable flag reaches only setCharacteristicNotification.
     */
    public static void setCharacteristicNotificationForCard(BluetoothGatt gatt, BluetoothGattService mPaySericeUUID, boolean enable) {

        BluetoothGattCharacteristic mCardRead = mPaySericeUUID.getCharacteristic(Parser.UUID_PAY_FFE2);

        if(mCardRead != null) {
            gatt.setCharacteristicNotification(mCardRead, enable);

            BluetoothGattDescriptor descriptor = mCardRead.getDescriptors().get(0);
            if(descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            else {
                Log.e(TAG, "characteristic not found!");
            }
        }
        else {
            Log.e(TAG, "characteristic not found!");
        }

    }

    /**
     * Same steps as the card version, applied to FFF2, the characteristic whose notifications fill
     * buffer.
     */
    public static void setCharacteristicNotificationForSport(BluetoothGatt gatt, BluetoothGattService mAirDataSericeUUID, boolean enable) {
        BluetoothGattCharacteristic mAirDataDescriptor = mAirDataSericeUUID.getCharacteristic(Parser.UUID_AIR_DATA_FFF2);

        if(mAirDataDescriptor != null) {
            gatt.setCharacteristicNotification(mAirDataDescriptor, enable);

            BluetoothGattDescriptor descriptor = mAirDataDescriptor.getDescriptors().get(0);
            if(descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            else {
                Log.e(TAG, "characteristic not found!");
            }

        }
        else {
            Log.e(TAG, "characteristic not found!");
        }
    }
}
