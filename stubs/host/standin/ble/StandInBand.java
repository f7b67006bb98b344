package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a wrist band as the app's LE scan sees it (ScanWristActivity), on Robolectric's
 * Bluetooth shadows: a device with its own address and name ("UD-B1" unless given) that advertises
 * its name to every LE scan of the app every 200 ms. The band's own link is the com.drariro.air.ble Parser SDK, which cannot load on the
 * host (its UUIDs are blank, its native library is missing): this band is found, never linked.
 */
public class StandInBand implements AutoCloseable {

    public final String mac, name;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final Runnable advertiser = this::advertise;

    public StandInBand() {
        this("C0:FF:EE:00:00:02", "UD-B1");
    }

    public StandInBand(String mac, String name) {
        this.mac = mac;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        handler.post(advertiser);
    }

    private void advertise() {
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[5 + text.length]; // flags, then the complete local name
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (1 + text.length);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -58, record);
        }
        handler.postDelayed(advertiser, 200);
    }

    @Override
    public void close() {
        handler.removeCallbacks(advertiser);
    }
}
