package standin.gateway;

import com.hiflying.smartlink.SmartLinker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.cloud.LockCloud;

/**
 * Stand-in for a home gateway of the locks (G10 and G20 are wired to the home network, a G21 joins
 * it over Wi-Fi), the device behind the lock cloud's gateway API. It has its SN (hex of "YD " and
 * the model, made 2024-01-15, its number), its Zigbee MAC, the code printed on it (what the app's
 * gateway QR scan reads: the 16-letter serial, "/", the MAC) and the versions of its firmware parts
 * (mcu, zb; a G21 also wifi). powerOn(cloud) plugs it in: the cloud knows it from then on
 * (LockCloud.connect); a wired gateway is online at once, a G21 once it has a Wi-Fi network. Until
 * then a G21 waits for the app's SmartLink frames on UDP port 49999 of this machine ("ssid\npassword
 * \nkey", see com.hiflying.smartlink.SmartLinker; the app's setting "smartlink.host" points at it),
 * keeps the network and answers its MAC to the sender. An upgrade the cloud starts installs the
 * firmware parts one after the other, 20 % every 200 ms; each ends on its new version.
 */
public class StandInGateway implements AutoCloseable {

    public final String model, sn, zigbeeMac, code;
    /** Its firmware parts' versions: mcu, zb (and wifi on a G21). */
    public final Map<String, String> versions = new ConcurrentHashMap<>();
    /** The Wi-Fi network a G21 was given. */
    public volatile String ssid, wifiPassword;
    private volatile boolean powered;
    private DatagramSocket smartLink;
    /** The upgrade's parts, in order, until the cloud drops their records. */
    private final List<Upgrade> upgrades = new ArrayList<>();
    private Thread installer;

    /** A part's firmware being installed: its version, file type, progress in %, status (0 installing, 1 done). */
    private static class Upgrade {
        final String part, version;
        final int fileType;
        int progress, status;

        Upgrade(String part, String version, int fileType) {
            this.part = part;
            this.version = version;
            this.fileType = fileType;
        }
    }

    public StandInGateway(String model, int number) {
        this.model = model;
        StringBuilder hex = new StringBuilder();
        for (byte b : String.format("YD %-6s", model).getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        sn = hex + String.format("2420240115%04d", number);
        zigbeeMac = String.format("00124B00C0DE%04X", number);
        code = String.format("1W%s2424115%04d/%s", model, number, zigbeeMac);
        versions.put("mcu", "1.0.0");
        versions.put("zb", "1.0.0");
        if (wifi()) {
            versions.put("wifi", "1.0.0");
        }
    }

    private boolean wifi() {
        return model.equals("G21");
    }

    /** Plugs it in: the cloud knows it; a G21 without a network waits for SmartLink and points the app's SmartLink at it. */
    public void powerOn(LockCloud cloud) throws IOException {
        powered = true;
        cloud.connect(this);
        if (wifi() && ssid == null) {
            smartLink = new DatagramSocket(new InetSocketAddress("127.0.0.1", SmartLinker.SEND_PORT));
            System.setProperty("smartlink.host", "127.0.0.1");
            Thread listener = new Thread(this::listen, "gateway " + sn);
            listener.setDaemon(true);
            listener.start();
        }
    }

    /** Online: powered and on the home network. */
    public boolean online() {
        return powered && (!wifi() || ssid != null);
    }

    /** The first SmartLink frame gives the network; the answer is its MAC. */
    private void listen() {
        byte[] buffer = new byte[512];
        try {
            DatagramPacket frame = new DatagramPacket(buffer, buffer.length);
            smartLink.receive(frame);
            String[] fields = new String(frame.getData(), 0, frame.getLength(), StandardCharsets.UTF_8).split("\n", -1);
            wifiPassword = fields[1];
            ssid = fields[0];
            byte[] mac = zigbeeMac.getBytes(StandardCharsets.US_ASCII);
            smartLink.send(new DatagramPacket(mac, mac.length, frame.getSocketAddress()));
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            // closed, or not a SmartLink frame: no network
        } finally {
            smartLink.close();
        }
    }

    /** The cloud's upgrade notice for one part: installed after the parts before it. */
    public synchronized void upgrade(String part, int fileType, String version) {
        upgrades.add(new Upgrade(part, version, fileType));
        if (installer == null) {
            installer = new Thread(this::install, "gateway upgrade " + sn);
            installer.setDaemon(true);
            installer.start();
        }
    }

    private void install() {
        while (true) {
            Upgrade next = null;
            synchronized (this) {
                for (Upgrade upgrade : upgrades) {
                    next = next == null && upgrade.status == 0 ? upgrade : next;
                }
                if (next == null) {
                    installer = null;
                    return;
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                next.progress += 20;
                if (next.progress == 100) {
                    versions.put(next.part, next.version);
                    next.status = 1;
                }
            }
        }
    }

    /** Whether a part is being installed. */
    public synchronized boolean upgrading() {
        return installer != null;
    }

    /** The first upgrade record kept: file type, progress, status, whether it is the last; null when none is left. */
    public synchronized int[] upgradeRecord() {
        if (upgrades.isEmpty()) {
            return null;
        }
        Upgrade first = upgrades.get(0);
        return new int[]{first.fileType, first.progress, first.status, upgrades.size() == 1 ? 1 : 0};
    }

    /** Drops the record of a finished part (file type). */
    public synchronized void dropRecord(int fileType) {
        upgrades.removeIf(upgrade -> upgrade.fileType == fileType && upgrade.status != 0);
    }

    /** Unplugged: offline, SmartLink no longer heard. */
    @Override
    public void close() {
        powered = false;
        if (smartLink != null) {
            smartLink.close();
        }
    }
}
