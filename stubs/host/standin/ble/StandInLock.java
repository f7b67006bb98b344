package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.bravitor.ble.BleDatagram;
import com.bravitor.ble.BleUtils;
import com.bravitor.ble.DatagramAssembler;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Md5Util;
import com.quintic.libota.bleGlobalVariables;
import com.tutk.IOTC.Camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;

import org.robolectric.shadows.ShadowBluetoothGatt;

import standin.cloud.LockCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a BLE smart lock of a model (C30 unless given, optionally with its secure chip) and
 * the network module that model has (Zigbee, NB-IoT or Wi-Fi; an E20 also has its video module),
 * the device that the app's com.bravitor.ble code talks to, on Robolectric's Bluetooth shadows.
 * While no app is linked it advertises to every LE scan of the app: its name and a scan record
 * whose manufacturer field is its 16-byte SN (as SnCodec.parseBroadcast reads it; the SN names the
 * model). It accepts the app's GATT connection with service FEE9, write characteristic 9600 and
 * notify characteristic 9601 (CCCD 2902) and answers the app's frames with the project's own
 * protocol code: BleDatagram / DatagramAssembler framing, AesUtils with AesUtils.defaultKey (or the
 * session key its chip agreed) for the random-key exchange that it starts once notifications are
 * on, then the exchanged key. Each answer has the layout that the app's command class for it
 * decodes (LoginCommand, PasswordCommand, DeviceInfoCommand, VideoInfoCommand, ...) and follows the
 * command and the lock's state. A chip lock without a session key first runs the chip steps
 * (certificates 0x10, check 0x12, key agreement 0x13, save 0x14, session key 0x11); the cloud
 * derives the same session key from the agreement (LockCloud). Files come over the OTA link in
 * plain 20-byte writes (OtaStartPacket, OtaFrame, acked as OtaAckPacket reads): voice prompts, and
 * MCU firmware that a restart installs. Its BLE module's firmware comes over the Quintic OTA
 * service (com.quintic.libota: plain pieces, on a link of its own) and is installed at the restart
 * too; its Wi-Fi fetches the firmware of its Wi-Fi or video module from the URL the command
 * carries, installs it and reports the result (see fetch). State is in memory: users (permissions),
 * passwords (a new lock holds 12345678), cards, fingerprints, voice prompts, its modules' firmware
 * versions, Wi-Fi network, the gateway or NB-IoT network it joined and its heartbeat, clock, volume
 * and the other settings, battery, how often the door was opened, the event and alarm logs and its
 * own log, which the app reads and then clears (its own log over the OTA link, see logPacket); a
 * factory reset brings it back to a new lock. enter() and alarm() stand for what happens at the door (a code typed at the
 * keypad, an alarm). An E20's video module is online to the P2P camera stand-in
 * (com.tutk.IOTC.Camera) under its uid and password until close().
 */
public class StandInLock implements AutoCloseable {

    static final UUID SERVICE = UUID.fromString("0000FEE9-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00009600-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00009601-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A lock's network module, with the login type its login answer reports (LoginCommand; Wi-Fi is no gateway module: 0). */
    public enum Module {
        ZIGBEE(1), NB_IOT(2), WIFI(0);

        final int loginType;

        Module(int loginType) {
            this.loginType = loginType;
        }
    }

    /** How long an E20's video module takes to restart with a firmware it received. */
    public static final long VIDEO_RESTART_MS = 10000;

    /** "YD " and the model, in hex of its ASCII (9 characters), + year 24, made 2024-01-15, serial 0001. */
    public final String sn;
    /** Its MAC: C0:FF:EE and the model's first three ASCII letters (locks of two models may be near at once). */
    public final String mac;
    public final String name, model;
    public final Module module;
    public final boolean secureChip;
    /** The Zigbee module's MAC; the NB-IoT module's IMEI and IMSI, as the login answer carries them. */
    public final String zigbeeMac = "00124B00C0FFEE01", imei = "861234567890123", imsi = "46011234567890123456789";
    /** An E20's video module: its P2P uid and password (null on other models). */
    public final String videoUid, videoPassword;

    /** Permission records (SetLockCommand bytes 1..16) by the user's 6-byte uid in hex. */
    public final Map<String, int[]> users = new LinkedHashMap<>();
    /** Password records in the layout of PasswordCommand from byte 4 on (slot, number, times, remark). */
    public final List<int[]> passwords = new ArrayList<>();
    /** Cards (SetNFCCommand bytes 2..26: uid, result, code, mode, count, status, type, start, end) by the id the lock gave. */
    public final Map<Integer, int[]> cards = new LinkedHashMap<>();
    /** Fingerprints (SetFingerprintCommand bytes 2..: the uid they were added under, press, mode, push type, remark) by the id the lock gave. */
    public final Map<Integer, int[]> fingerprints = new LinkedHashMap<>();
    /** Logs not read yet: events (EventCommand from its type byte on), alarms (AlarmCommand from its type byte on). */
    public final List<int[]> events = new ArrayList<>(), alarms = new ArrayList<>();
    /** Voice prompts (the file sent over the OTA link) by the id the lock gave. */
    public final Map<Integer, byte[]> voices = new LinkedHashMap<>();
    /** The other settings the app set, by SetKeyCommand's sequence (voice type 0x0F, office mode 0x0B, PIR 0x15, ...). */
    public final Map<Integer, int[]> settings = new LinkedHashMap<>();
    /** Its own log, the bytes the app's log screen reads (then the lock clears it). */
    public byte[] log = new byte[0];
    /** Its MCU firmware's version, in device information as DeviceInfoCommand's serial number (the app's sw_ver). */
    public String swVersion = "1.0.0";
    /** The firmware versions of its BLE module, its Wi-Fi module and an E20's video module (0.0.0: none), in device information. */
    public String bleVersion = "3.2.1", wifiVersion, videoVersion;
    /** The lock cloud its Wi-Fi reaches, where its video module reports an upgrade's progress (set once the lock is bound). */
    public LockCloud cloud;
    /** The Wi-Fi network it was set to join: its name and password. */
    public String ssid, wifiPassword;
    /** Whether its Zigbee or NB-IoT module joined a network, and the heartbeat the app set for it (0: none). */
    public boolean joined;
    public int heartbeat;
    public int battery = 80, lithiumBattery = 90, volume = 2, opened;
    /** The lock's clock, seconds since 1970, and its time zone, as the app last set them. */
    public long time;
    public int zone;
    /** Whether it refuses the time the app sets. */
    public boolean refusesTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattService quintic = new BluetoothGattService(bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic quinticData = new BluetoothGattCharacteristic(bleGlobalVariables.UUID_QUINTIC_OTA_DATA,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final Random random = new Random();
    private final ByteArrayOutputStream ota = new ByteArrayOutputStream();
    private final Map<Integer, int[]> group = new LinkedHashMap<>();
    private int[] otaFile; // while a file comes: its type (3 a voice), size and MD5 (16 bytes) as the command gave them
    private String otaVersion, installing; // a firmware file's version; the one installed at the next restart
    // the BLE module's file while it comes over the Quintic service: its version and size as the command gave
    // them, the bytes so far (kept when the link drops); the version installed at the next restart
    private String bleFileVersion, installingBle;
    private int bleFileSize;
    private final ByteArrayOutputStream bleFile = new ByteArrayOutputStream();
    private int groupIndex, groupCount;
    private List<byte[]> logGroups; // while the app reads the log: its groups, and the one being sent
    private int logGroup;
    private final Runnable advertiser = this::advertise;

    // the link: its gatt and the app's callback, the frames of the message coming in, the exchange
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final List<Integer> inbox = new ArrayList<>();
    private byte[] randomA, key;
    // the secure chip: its certificate (certificate, signature, public key, nonce), agreed keys
    private final byte[] chip = new byte[686];
    private byte[] agreedKey, sessionKey;

    /** A C30 with its Wi-Fi module. */
    public StandInLock(boolean secureChip) {
        this("C30", Module.WIFI, secureChip);
    }

    public StandInLock(String model, Module module, boolean secureChip) {
        this.model = model;
        this.module = module;
        this.secureChip = secureChip;
        name = "YD " + model;
        byte[] letters = String.format("%-3s", model).getBytes(StandardCharsets.US_ASCII);
        mac = String.format("C0:FF:EE:%02X:%02X:%02X", letters[0], letters[1], letters[2]);
        wifiVersion = module == Module.WIFI ? "1.0.0" : "0.0.0";
        videoVersion = "E20".equals(model) ? "1.0.2" : "0.0.0";
        sn = ByteUtils.bytesToHex(String.format("YD %-6s", model).getBytes(StandardCharsets.US_ASCII)) + "24202401150001";
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        quintic.addCharacteristic(quinticData);
        for (int i = 0; i < chip.length; i++) {
            chip[i] = (byte) (1 + random.nextInt(255));
        }
        passwords.add(password(1, "12345678"));
        if ("E20".equals(model)) { // a P2P uid of 20 letters and digits, a password of 8
            StringBuilder uid = new StringBuilder(), password = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                uid.append("ABCDEFGHJKLMNPRSTUVWXYZ0123456789".charAt(random.nextInt(33)));
                if (i < 8) {
                    password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
                }
            }
            videoUid = uid.toString();
            videoPassword = password.toString();
            Camera.online(videoUid, videoPassword);
        } else {
            videoUid = videoPassword = null;
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        handler.post(advertiser);
    }

    /** A permanent password in slot, code as decimal digits (filled up with F). */
    static int[] password(int slot, String code) {
        int[] record = new int[19];
        record[0] = slot;
        System.arraycopy(ByteUtils.bytesToInts(ByteUtils.hexToBytes((code + "FFFFFFFFFFFF").substring(0, 12))), 0, record, 1, 6);
        System.arraycopy(new int[]{0xF6, 0x67, 0x19, 0xFF}, 0, record, 15, 4); // ends 4133951999 s, the app's "no end"
        return record;
    }

    /**
     * A code typed at the keypad: a password of the lock opens the door, logged as an event
     * (operation, opened with a password, the password's slot); any other code is refused.
     */
    public void enter(String code) {
        String typed = (code + "FFFFFFFFFFFF").substring(0, 12);
        for (int[] record : passwords) {
            if (typed.equalsIgnoreCase(ByteUtils.bytesToHex(ByteUtils.intsToBytes(Arrays.copyOfRange(record, 1, 7))))) {
                opened++;
                int[] event = new int[13]; // type 0, time, open type 0, user (none: a keypad), slot
                System.arraycopy(clock(), 0, event, 1, 4);
                event[12] = record[0];
                events.add(event);
                return;
            }
        }
    }

    /** An alarm the lock raises, of type as AlarmCommand carries it (0 battery, 2 door open too long, ...), with its value. */
    public void alarm(int type, int value) {
        int[] alarm = {type, 0, 0, 0, 0, value};
        System.arraycopy(clock(), 0, alarm, 1, 4);
        alarms.add(alarm);
    }

    /** The lock's clock now, as the 4 bytes of seconds the logs carry. */
    private static int[] clock() {
        long now = System.currentTimeMillis() / 1000;
        return new int[]{(int) (now >> 24) & 0xFF, (int) (now >> 16) & 0xFF, (int) (now >> 8) & 0xFF, (int) now & 0xFF};
    }

    /** Every 200 ms, while no app is linked, to each LE scan running. */
    private void advertise() {
        if (gatt != null && shadowOf(gatt).isClosed()) {
            reset();
        }
        if (gatt == null) {
            byte[] record = new byte[21];
            record[0] = 2;
            record[1] = 0x01;
            record[2] = 0x06;
            record[3] = 17;
            record[4] = (byte) 0xFF;
            System.arraycopy(ByteUtils.hexToBytes(sn), 0, record, 5, 16);
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -55, record);
            }
        }
        handler.postDelayed(advertiser, 200);
    }

    /** connectGatt: the lock takes the link; the connection is reported once connectGatt has returned. */
    private void onConnect(BluetoothGatt newGatt) {
        reset();
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(quintic);
        shadow.allowCharacteristicNotification(notify);
        handler.post(() -> shadow.notifyConnection(mac));
    }

    private void reset() {
        gatt = null;
        inbox.clear();
        randomA = null;
        key = null;
        otaFile = null;
        logGroups = null;
    }

    /** The lock's side of the link: sees what the app writes, then hands each event on to the app. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                reset();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
            // notifications on: a chip lock without a session key asks for the chip steps
            // (a frame of 16 zeros), any other starts the key exchange
            if (secureChip && sessionKey == null) {
                send(new int[16], 0x02, 16);
            } else {
                startExchange();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == quinticData) { // the write completes after the call, as Android reports it
                quintic(characteristic.getValue());
                handler.post(() -> app.onCharacteristicWrite(g, characteristic, status));
                return;
            }
            onFrame(characteristic.getValue());
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }

    private void onFrame(byte[] value) {
        if (otaFile != null) {
            otaPacket(ByteUtils.bytesToInts(value));
            return;
        }
        if (logGroups != null) {
            logPacket(ByteUtils.bytesToInts(value));
            return;
        }
        BleDatagram datagram = new BleDatagram(ByteUtils.bytesToInts(value));
        if (!datagram.decode()) {
            return;
        }
        if (datagram.getIndex() == 0) {
            inbox.clear();
        }
        for (int v : datagram.getPayload()) {
            inbox.add(v);
        }
        if (datagram.getIndex() == datagram.getTotal()) {
            int[] message = inbox.stream().mapToInt(Integer::intValue).toArray();
            inbox.clear();
            if (key == null && randomA != null) {
                exchange(message);
            } else if (key == null && datagram.getType() == 0x02) {
                chip(message);
            } else {
                byte[] plain = AesUtils.decrypt(key, ByteUtils.intsToBytes(message));
                if (plain != null) {
                    command(ByteUtils.bytesToInts(plain));
                }
            }
        }
    }

    /** Frames (DatagramAssembler) of message as notifications of 9601. */
    private void send(int[] message, int type, int validLength) {
        for (BleDatagram datagram : DatagramAssembler.splitPackets(message, validLength, type)) {
            notifyApp(datagram.encode());
        }
    }

    private void notifyApp(int[] value) {
        notify.setValue(ByteUtils.intsToBytes(value));
        app.onCharacteristicChanged(gatt, notify);
    }

    /**
     * A file over the OTA link, in plain 20-byte writes: a control packet (OtaStartPacket: frame
     * type 7, the group's index, its frame count) announces each group, then its frames (OtaFrame:
     * the frame's index, 19 bytes), groups and frames counted down to 0. Each is acked in the layout
     * OtaAckPacket reads: control 1/1; data 2/2 next group, 2/1 the group again (a frame missing),
     * 2/3 the file is whole and its MD5 matches (the lock keeps it), 2/0 it does not.
     */
    private void otaPacket(int[] p) {
        if (p[0] >> 5 == 7) {
            groupIndex = p[1];
            groupCount = p[2];
            group.clear();
            ack(1, 1);
            return;
        }
        group.put(p[0], Arrays.copyOfRange(p, 1, 20));
        if (p[0] != 0) {
            return;
        } else if (group.size() != groupCount) {
            ack(2, 1);
            return;
        }
        for (int i = groupCount - 1; i >= 0; i--) {
            ota.write(ByteUtils.intsToBytes(group.get(i)), 0, 19);
        }
        if (groupIndex > 0) {
            ack(2, 2);
            return;
        }
        byte[] file = Arrays.copyOf(ota.toByteArray(), otaFile[1]);
        boolean whole = md5(file).equalsIgnoreCase(ByteUtils.bytesToHex(ByteUtils.intsToBytes(Arrays.copyOfRange(otaFile, 2, 18))));
        if (whole && otaFile[0] == 3) {
            voices.put(voices.size() + 1, file);
        } else if (whole) {
            installing = otaVersion;
        }
        otaFile = null;
        ack(2, whole ? 3 : 0);
    }

    /**
     * A write to the Quintic OTA service: the next piece of the BLE module's file (com.quintic.libota's
     * otaManager sends the file in plain pieces) up to the size its command gave; the whole file is
     * installed at the next restart. A piece with no file announced, or past its size, is refused
     * with a reply whose first byte is not 0 (otaManager.otaGetResult).
     */
    private void quintic(byte[] piece) {
        if (bleFileVersion == null || bleFile.size() + piece.length > bleFileSize) {
            quinticData.setValue(new byte[]{1});
            app.onCharacteristicChanged(gatt, quinticData);
            return;
        }
        bleFile.write(piece, 0, piece.length);
        if (bleFile.size() == bleFileSize) {
            installingBle = bleFileVersion;
            bleFileVersion = null;
        }
    }

    /**
     * The firmware of its Wi-Fi module (file type 6) or video module (7), fetched by its Wi-Fi from
     * url: the video module reports its progress to the cloud as the file comes (0..99, 100 once
     * whole, -1 failed); a whole file (the length the server gave) is installed, the video module's
     * once it has restarted (VIDEO_RESTART_MS), and the lock then reports the result to the linked
     * app unasked (type 0, opcode 12: status 1, or 0 when the file did not come whole).
     */
    private void fetch(int type, String version, String url) {
        progress(type, 0);
        new Thread(() -> {
            boolean whole;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                long length = connection.getContentLengthLong();
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[512];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        file.write(buffer, 0, n);
                        progress(type, (int) Math.min(99, 100 * file.size() / Math.max(1, length)));
                    }
                }
                whole = file.size() > 0 && file.size() == length;
            } catch (IOException | RuntimeException e) {
                whole = false;
            }
            boolean installed = whole;
            progress(type, whole ? 100 : -1);
            handler.postDelayed(() -> {
                if (installed && type == 6) {
                    wifiVersion = version;
                } else if (installed) {
                    videoVersion = version;
                }
                if (key != null) {
                    reply(0x0C, installed ? 1 : 0, 0);
                }
            }, type == 7 && whole ? VIDEO_RESTART_MS : 0);
        }, "stand-in lock: module firmware").start();
    }

    private void progress(int type, int num) {
        if (type == 7 && cloud != null) {
            cloud.videoProgress(sn, num);
        }
    }

    /**
     * The log read by the app (LogBleCallback) over the OTA link, the other way round: the log in
     * groups of at most 8 frames, each group its bytes, zeros, then the CRC32 of all before it
     * (4 bytes, big-endian, as LogActivity.verifyCrc reads it). The app asks (OtaRequestPacket,
     * type 2) for the next group (subtype 2), the same again (1), or ends the read (3: the lock
     * clears its log); each group is announced by a control packet (type 1: the group's index, its
     * frame count; groups counted down to 0), whose echo (type 1) the frames follow (OtaDataPacket:
     * the frame's index, counted down to 0, then 19 bytes).
     */
    private void logPacket(int[] p) {
        int type = p[0] >> 3 & 3, subtype = p[0] >> 1 & 3;
        if (type == 1) {
            byte[] group = logGroups.get(logGroup);
            for (int i = 0, n = group.length / 19; i < n; i++) {
                int[] frame = new int[20];
                frame[0] = n - 1 - i;
                System.arraycopy(ByteUtils.bytesToInts(Arrays.copyOfRange(group, 19 * i, 19 * i + 19)), 0, frame, 1, 19);
                notifyApp(frame);
            }
        } else if (subtype == 3) {
            log = new byte[0];
            logGroups = null;
        } else if (subtype == 2 || subtype == 1) {
            logGroup += subtype == 2 ? 1 : 0;
            int[] start = new int[20];
            start[0] = 7 << 5 | 1 << 3;
            start[1] = logGroups.size() - 1 - logGroup;
            start[2] = logGroups.get(logGroup).length / 19;
            start[19] = BleUtils.computeCrc8(start, 19);
            notifyApp(start);
        }
    }

    /** The log in groups as logPacket sends them. */
    private List<byte[]> logGroups() {
        List<byte[]> groups = new ArrayList<>();
        int most = 8 * 19 - 4;
        for (int at = 0; at == 0 || at < log.length; at += most) {
            byte[] part = Arrays.copyOfRange(log, at, Math.min(log.length, at + most));
            byte[] group = Arrays.copyOf(part, (part.length + 4 + 18) / 19 * 19);
            CRC32 crc = new CRC32();
            crc.update(group, 0, group.length - 4);
            ByteBuffer.wrap(group).putInt(group.length - 4, (int) crc.getValue());
            groups.add(group);
        }
        return groups;
    }

    private void ack(int type, int subtype) {
        int[] ack = new int[20];
        ack[0] = 7 << 5 | type << 3 | (type == 2 ? subtype << 1 : subtype << 2);
        ack[19] = BleUtils.computeCrc8(ack, 19);
        notifyApp(ack);
    }

    /** An answer under the exchanged key. */
    private void reply(int... plain) {
        send(ByteUtils.bytesToInts(AesUtils.encrypt(key, ByteUtils.intsToBytes(plain))), 0x01, plain.length);
    }

    private void startExchange() {
        randomA = AesUtils.generateRandomKey();
        send(ByteUtils.bytesToInts(AesUtils.encrypt(seed(), randomA)), 0x01, randomA.length);
    }

    private byte[] seed() {
        return sessionKey != null ? sessionKey : AesUtils.defaultKey;
    }

    /** Random A + random B under the seed; the key is the first half of each (BleCommands.exchangeRandomKeys). */
    private void exchange(int[] message) {
        byte[] ab = AesUtils.decrypt(seed(), ByteUtils.intsToBytes(message));
        if (ab == null || ab.length != 32 || !Arrays.equals(Arrays.copyOf(ab, 16), randomA)) {
            return;
        }
        key = new byte[16];
        System.arraycopy(ab, 0, key, 0, 8);
        System.arraycopy(ab, 16, key, 8, 8);
        reply(0x20, 1);
    }

    /** The secure chip's steps, in plain type-2 frames (c01.c.command2). */
    private void chip(int[] m) {
        switch (m[0] & 0x1F) {
            case 0x10: // the service certificate in two parts; the second ends with random1
                if (m[1] == 0x11) {
                    System.arraycopy(ByteUtils.intsToBytes(Arrays.copyOfRange(m, 23, 31)), 0, chip, 678, 8); // nonce: random1 back
                    // the chip's certificate, signature, public key and nonce, in chunks of 253, 253, 180
                    int[] all = ByteUtils.bytesToInts(chip);
                    for (int i = 0; i < 3; i++) {
                        int[] chunk = new int[3 + (i < 2 ? 253 : 180)];
                        chunk[0] = m[0];
                        chunk[1] = 1;
                        chunk[2] = i << 4 | 2;
                        System.arraycopy(all, i * 253, chunk, 3, chunk.length - 3);
                        send(chunk, 0x02, chunk.length);
                    }
                }
                break;
            case 0x12: // the cloud's check of the certificate
                send(new int[]{m[0], 1}, 0x02, 2);
                break;
            case 0x13: { // key agreement: the cloud's public part; answers its own and a signature
                byte[] cloudPart = ByteUtils.intsToBytes(Arrays.copyOfRange(m, 1, 129));
                byte[] own = Arrays.copyOfRange(chip, 550, 678);
                agreedKey = sessionKey(cloudPart, own);
                int[] answer = new int[138];
                answer[0] = m[0];
                answer[1] = 1;
                System.arraycopy(ByteUtils.bytesToInts(own), 0, answer, 2, 128);
                System.arraycopy(ByteUtils.bytesToInts(Arrays.copyOfRange(chip, 540, 548)), 0, answer, 130, 8);
                send(answer, 0x02, answer.length);
                break;
            }
            case 0x14: // save the agreement (1) or drop it (0)
                if (m[1] != 1) {
                    agreedKey = null;
                }
                send(new int[]{m[0], m[1] == 1 && agreedKey != null ? 1 : 0}, 0x02, 2);
                break;
            case 0x11: // the app holds the session key now: exchange keys under it
                if (agreedKey != null) {
                    sessionKey = agreedKey;
                    startExchange();
                }
                break;
            default:
                break;
        }
    }

    /** The session key both chip and cloud derive from the key agreement: SHA-256(cloud part, chip part), 16 bytes. */
    public static byte[] sessionKey(byte[] cloudPart, byte[] chipPart) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(cloudPart);
            return Arrays.copyOf(sha.digest(chipPart), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's file MD5 (Md5Util: chained over 1900-byte packets), in hex. */
    public static String md5(byte[] data) {
        try {
            File file = File.createTempFile("ota", ".bin");
            Files.write(file.toPath(), data);
            String md5 = Md5Util.computeFileMd5(file);
            file.delete();
            return md5;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The commands under the exchanged key: type << 5 | opcode, then the fields of the app's command class. */
    private void command(int[] p) {
        int header = p[0];
        switch (header) {
            case 0x21: { // login (LoginCommand): uid; answers its module's login type and identity (1: the
                // Zigbee MAC; 2: the NB-IoT IMEI and IMSI), the battery at 19; an E20 its name and lithium battery
                if (!allowed(p, 1)) {
                    reply(header, 0, 3);
                    break;
                }
                int[] answer = new int["E20".equals(model) ? 49 : 40];
                answer[0] = header;
                answer[1] = 1;
                answer[2] = module.loginType;
                answer[19] = battery;
                String identity = module == Module.ZIGBEE ? zigbeeMac : module == Module.NB_IOT ? imei + "0" + imsi + "0" : "";
                System.arraycopy(ByteUtils.bytesToInts(ByteUtils.hexToBytes(identity)), 0, answer, 20, identity.length() / 2);
                if (answer.length == 49) {
                    System.arraycopy(ByteUtils.bytesToInts(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 8)), 0, answer, 40, 8);
                    answer[48] = lithiumBattery;
                }
                reply(answer);
                break;
            }
            case 0x42: // set time (SetNetworkTimeCommand): time zone, 4 bytes of seconds
                if (refusesTime) {
                    reply(header, 0, 1);
                    break;
                }
                zone = p[1];
                time = (long) p[2] << 24 | p[3] << 16 | p[4] << 8 | p[5];
                reply(header, 1);
                break;
            case 0x22: // its time (NetworkCommand): the time zone and the 4 bytes of seconds it was set to
                reply(header, 1, zone, (int) (time >> 24) & 0xFF, (int) (time >> 16) & 0xFF, (int) (time >> 8) & 0xFF, (int) time & 0xFF);
                break;
            case 0x4B: // open the door (UidCommand)
                if (allowed(p, 1)) {
                    opened++;
                    reply(header, 1);
                } else {
                    reply(header, 0, 2);
                }
                break;
            case 0x43: // a user's permission (SetLockCommand): index 1 adds it (uid, mode/flags, start, end),
                // 0 deletes it, 2 sets its mode (0 frozen, 1 active); code 3 for a user it does not hold
                if (p[1] == 1) {
                    users.put(uid(p, 2), Arrays.copyOfRange(p, 1, 17));
                } else if (!users.containsKey(uid(p, 2))) {
                    reply(header, 0, 3);
                    break;
                } else if (p[1] == 0) {
                    users.remove(uid(p, 2));
                } else if (p[1] == 2) {
                    users.get(uid(p, 2))[7] = p[8];
                } else {
                    break;
                }
                reply(header, 1);
                break;
            case 0x24: // the passwords (PasswordCommand)
                list(header, passwords);
                break;
            case 0x26: { // the cards (NfcCommand): id, code, mode, count, status, type, start, end
                List<int[]> records = new ArrayList<>();
                for (Map.Entry<Integer, int[]> card : cards.entrySet()) {
                    int[] record = new int[19];
                    record[0] = card.getKey();
                    System.arraycopy(card.getValue(), 7, record, 1, 18);
                    records.add(record);
                }
                list(header, records);
                break;
            }
            case 0x25: { // the fingerprints (FingerprintCommand): id, push type, remark
                List<int[]> records = new ArrayList<>();
                for (Map.Entry<Integer, int[]> fingerprint : fingerprints.entrySet()) {
                    int[] record = new int[22];
                    record[0] = fingerprint.getKey();
                    record[1] = fingerprint.getValue()[8];
                    System.arraycopy(fingerprint.getValue(), 9, record, 2, Math.min(20, fingerprint.getValue().length - 9));
                    records.add(record);
                }
                list(header, records);
                break;
            }
            case 0x44: { // a password (SetPasswordCommand): index 1 adds it (uid, id, code, type, push, status,
                // flag, start, end; the password of a known id is changed) and answers its slot; index 0
                // deletes the one of that id (code 2: none)
                int[] kept = null;
                int slot = 1;
                for (int[] record : passwords) {
                    kept = record[0] == p[8] ? record : kept;
                    slot = Math.max(slot, record[0] + 1);
                }
                if (p[1] == 0 && kept == null) {
                    reply(header, 0, 2);
                } else if (p[1] == 0) {
                    passwords.remove(kept);
                    reply(header, 1, p[8]);
                } else if (p[1] == 1) {
                    int[] record = kept != null ? kept : new int[19];
                    record[0] = kept != null ? kept[0] : slot;
                    System.arraycopy(p, 9, record, 1, 6);
                    record[7] = p[15];
                    record[8] = p[16];
                    record[9] = p[17];
                    System.arraycopy(p, 19, record, 11, 8);
                    if (kept == null) {
                        passwords.add(record);
                    }
                    reply(header, 1, record[0]);
                }
                break;
            }
            case 0x46: { // a card (SetNFCCommand): index 1 adds it (a known id is changed) and answers its id;
                // index 0 deletes the one of that id (code 4: none)
                int id = cards.containsKey(p[8]) ? p[8] : 1;
                while (p[1] == 1 && id != p[8] && cards.containsKey(id)) {
                    id++;
                }
                if (p[1] == 0 && cards.remove(p[8]) == null) {
                    reply(header, 0, 4);
                } else if (p[1] == 0) {
                    reply(header, 1, p[8]);
                } else if (p[1] == 1) {
                    cards.put(id, Arrays.copyOfRange(p, 2, 27));
                    reply(header, 1, id);
                }
                break;
            }
            case 0x45: { // a fingerprint (SetFingerprintCommand): index 1 enrols it (uid, the press 0..7, mode,
                // push type, remark), index 0 deletes the one whose id is in the mode byte (code 2: none)
                if (p[1] == 0 && fingerprints.remove(p[9]) == null) {
                    reply(header, 0, 2);
                } else if (p[1] == 0) {
                    reply(header, 1, 0, p[9]);
                } else if (p[1] == 1 && p[8] < 7) { // the press is taken
                    reply(header, 1, p[8], 0);
                } else if (p[1] == 1) { // the eighth: the fingerprint is stored under the id answered
                    int id = 1;
                    while (fingerprints.containsKey(id)) {
                        id++;
                    }
                    fingerprints.put(id, Arrays.copyOfRange(p, 2, p.length));
                    reply(header, 1, 7, id);
                }
                break;
            }
            case 0x4D: // delete a voice prompt (SettingsCommand: the file type, the voice's id; code 2: none)
                if (voices.remove(p[2]) == null) {
                    reply(header, 0, 2);
                } else {
                    reply(header, 1);
                }
                break;
            case 0x49: // a setting (SetKeyCommand): its sequence, then its value
                setting(header, p[1], Arrays.copyOfRange(p, 2, p.length));
                break;
            case 0x38: // the log's size (LogSizeCommand): status 1; the app then reads the log (logPacket)
                logGroups = logGroups();
                logGroup = -1;
                reply(header, 1);
                break;
            case 0x27: // the event log (EventCommand)
            case 0x28: // the alarm log (AlarmCommand)
                list(header, header == 0x27 ? events : alarms);
                break;
            case 0x4C: // a file comes over the OTA link (SetFirmwareCommand): a voice (file type 3: uid, finger,
                // voice type, week, start, end, size, MD5; answers the id it keeps the voice under) or the
                // firmware of the MCU, touch pad, Zigbee or secure chip (0, 1, 4, 5: version, size, MD5); the
                // BLE module's (2: version, size) comes over the Quintic service; the Wi-Fi or video module's
                // (6, 7: version, the file's name, its URL, each after its length) is fetched (see fetch)
                if (p[1] == 2) {
                    bleFileVersion = p[2] + "." + p[3] + "." + p[4];
                    bleFileSize = p[5] << 16 | p[6] << 8 | p[7];
                    bleFile.reset();
                    reply(header, 1);
                } else if (p[1] == 6 || p[1] == 7) {
                    int at = 6 + p[5];
                    fetch(p[1], p[2] + "." + p[3] + "." + p[4],
                            new String(ByteUtils.intsToBytes(Arrays.copyOfRange(p, at + 1, at + 1 + p[at])), StandardCharsets.UTF_8));
                } else if (p[1] == 3 || p[1] == 0 || p[1] == 1 || p[1] == 4 || p[1] == 5) {
                    int at = p[1] == 3 ? 19 : 5;
                    otaFile = new int[18];
                    otaFile[0] = p[1];
                    otaFile[1] = p[at] << 16 | p[at + 1] << 8 | p[at + 2];
                    System.arraycopy(p, at + 3, otaFile, 2, 16);
                    otaVersion = p[2] + "." + p[3] + "." + p[4];
                    ota.reset();
                    reply(header, 1, voices.size() + 1);
                }
                break;
            case 0x56: { // Wi-Fi settings (SetStatusCommand): the network's name, its security, the password;
                // answers each step of joining: settings taken (0), router joined (1), cloud reached (2)
                int n = p[1];
                ssid = new String(ByteUtils.intsToBytes(Arrays.copyOfRange(p, 2, 2 + n)), StandardCharsets.UTF_8);
                wifiPassword = new String(ByteUtils.intsToBytes(Arrays.copyOfRange(p, 5 + n, 5 + n + p[4 + n])), StandardCharsets.UTF_8);
                for (int step = 0; step < 3; step++) {
                    reply(header, 1, step);
                }
                break;
            }
            case 0x2A: { // device information (DeviceInfoCommand): the versions of the MCU (as the serial number),
                // Zigbee, NB-IoT, touch pad, BLE, lock, fingerprint and Wi-Fi modules (0.0.0: none), each after a
                // mode (0; the hardware version P3 first), the volume at 34; an E20 adds its batteries and video module
                int[] answer = new int["E20".equals(model) ? 43 : 35];
                answer[0] = header;
                answer[1] = 1;
                answer[6] = 3;
                String[] versions = {swVersion, module == Module.ZIGBEE ? "1.0.0" : "0.0.0", module == Module.NB_IOT ? "2.1.0" : "0.0.0",
                        "1.0.0", bleVersion, "1.0.0", "1.1.0", wifiVersion, videoVersion, "1.0.0"};
                for (int i = 0; i < (answer.length == 43 ? 10 : 8); i++) {
                    String[] v = versions[i].split("\\.");
                    for (int j = 0; j < 3; j++) {
                        answer[(i < 8 ? 3 + 4 * i : 37 + 3 * (i - 8)) + j] = Integer.parseInt(v[j]);
                    }
                }
                answer[34] = volume;
                if (answer.length == 43) {
                    answer[35] = battery;
                    answer[36] = lithiumBattery;
                }
                reply(answer);
                break;
            }
            case 0x39: { // the video module's P2P login (VideoInfoCommand): the uid and the password, each after its length
                if (videoUid == null) {
                    reply(header, 0, 8);
                    break;
                }
                int[] uid = ByteUtils.bytesToInts(videoUid.getBytes(StandardCharsets.US_ASCII));
                int[] password = ByteUtils.bytesToInts(videoPassword.getBytes(StandardCharsets.US_ASCII));
                int[] answer = new int[4 + uid.length + password.length];
                answer[0] = header;
                answer[1] = 1;
                answer[2] = uid.length;
                System.arraycopy(uid, 0, answer, 3, uid.length);
                answer[3 + uid.length] = password.length;
                System.arraycopy(password, 0, answer, 4 + uid.length, password.length);
                reply(answer);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A setting (SetKeyCommand: its sequence, then its value), answered with status 1 once taken:
     * what it clears (passwords 0x00, cards 0x02, fingerprints 0x03, events 0x04, alarms 0x05,
     * permissions 0x06), leaving (0x08) or joining (0x09, a Zigbee or NB-IoT module only) a network
     * and its heartbeat (0x0A, once joined), the volume, a factory reset (0x11), a restart (0x12:
     * the firmware received, the MCU's and the BLE module's, is installed); any other is kept under
     * its sequence. Code 8 refuses it.
     */
    private void setting(int header, int sequence, int[] value) {
        switch (sequence) {
            case 0x00:
                passwords.clear();
                break;
            case 0x02:
                cards.clear();
                break;
            case 0x03:
                fingerprints.clear();
                break;
            case 0x04:
                events.clear();
                break;
            case 0x05:
                alarms.clear();
                break;
            case 0x06: { // the ids of the permissions, in the order the users were added; 0 all of them
                List<String> held = new ArrayList<>(users.keySet());
                for (int id : value) {
                    if (id == 0) {
                        users.clear();
                    } else if (id <= held.size()) {
                        users.remove(held.get(id - 1));
                    }
                }
                break;
            }
            case 0x08:
                joined = false;
                heartbeat = 0;
                break;
            case 0x09:
            case 0x0A:
                if (module == Module.WIFI || sequence == 0x0A && !joined) {
                    reply(header, 0, 8);
                    return;
                }
                joined = true;
                heartbeat = sequence == 0x0A ? value[0] : heartbeat;
                break;
            case 0x10:
                volume = value[0];
                break;
            case 0x11:
                factoryReset();
                break;
            case 0x12:
                swVersion = installing != null ? installing : swVersion;
                bleVersion = installingBle != null ? installingBle : bleVersion;
                installing = installingBle = null;
                break;
            default:
                settings.put(sequence, value);
                break;
        }
        reply(header, 1);
    }

    /** Back to a new lock: no users, only the password 12345678, no cards, fingerprints, voices, logs, settings or networks; the chip forgets its session key. */
    private void factoryReset() {
        users.clear();
        passwords.clear();
        passwords.add(password(1, "12345678"));
        cards.clear();
        fingerprints.clear();
        voices.clear();
        events.clear();
        alarms.clear();
        settings.clear();
        ssid = wifiPassword = null;
        joined = false;
        heartbeat = 0;
        volume = 2;
        agreedKey = sessionKey = null;
    }

    /** One answer per record, the count still to come first; status 0 with 7 when there is none. */
    private void list(int header, List<int[]> records) {
        if (records.isEmpty()) {
            reply(header, 0, 7);
        }
        for (int i = 0; i < records.size(); i++) {
            int left = records.size() - 1 - i;
            int[] answer = new int[4 + records.get(i).length];
            answer[0] = header;
            answer[1] = 1;
            answer[2] = left >> 8;
            answer[3] = left & 0xFF;
            System.arraycopy(records.get(i), 0, answer, 4, records.get(i).length);
            reply(answer);
        }
    }

    /** Whether the uid at p[from..from+6) may use the lock: a user of it, or anyone while it has none. */
    private boolean allowed(int[] p, int from) {
        return users.isEmpty() || users.containsKey(uid(p, from));
    }

    static String uid(int[] p, int from) {
        return ByteUtils.bytesToHex(ByteUtils.intsToBytes(Arrays.copyOfRange(p, from, from + 6)));
    }

    @Override
    public void close() {
        handler.removeCallbacks(advertiser);
        if (videoUid != null) {
            Camera.offline(videoUid);
        }
        shadowOf(device).setGattConnectionInterceptor(null);
    }
}
