package drarolin.com.bravitor.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's Wi-Fi as the Wi-Fi pickers need it.
 */
public class WifiSupport {

    private WifiSupport() {
    }

    private static WifiManager manager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isOpenWifi(Context context) {
        WifiManager manager = manager(context);
        return manager != null && manager.isWifiEnabled();
    }

    public static WifiInfo getConnectedWifiInfo(Context context) {
        return manager(context).getConnectionInfo();
    }

    public static List<ScanResult> getWifiScanResult(Context context) {
        return manager(context).getScanResults();
    }

    /** The scan without hidden networks, each name once, with its strongest signal. */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        Map<String, ScanResult> byName = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                ScanResult known = byName.get(result.SSID);
                if (result.SSID != null && !result.SSID.isEmpty() && (known == null || result.level > known.level)) {
                    byName.put(result.SSID, result);
                }
            }
        }
        return new ArrayList<>(byName.values());
    }

    /** Signal class from the RSSI in dBm: 1 is the strongest, 4 the weakest (so lists sort best first). */
    public static int getLevel(int rssi) {
        int strength = Math.abs(rssi);
        if (strength < 50) {
            return 1;
        } else if (strength < 70) {
            return 2;
        } else if (strength < 85) {
            return 3;
        }
        return 4;
    }
}
