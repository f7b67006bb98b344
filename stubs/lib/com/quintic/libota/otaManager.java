package com.quintic.libota;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the Quintic BLE OTA library (com.quintic.libota): sends a firmware file in
 * 20-byte writes over the OTA data characteristic, one write per completed write, and reports
 * progress as {percent, bytes per second, seconds}.
 */
public class otaManager {

    private static final int CHUNK = 20;

    private BluetoothLeInterface link;
    private byte[] firmware;
    private int sent;
    private long startMillis;
    private volatile boolean running;
    private volatile bleGlobalVariables.otaResult result = bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;

    public bleGlobalVariables.otaResult otaStart(String path, BluetoothLeInterface bleInterface) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return bleGlobalVariables.otaResult.OTA_RESULT_OPEN_FIRMWAREFILE_ERROR;
        }
        if (data.length == 0) {
            return bleGlobalVariables.otaResult.OTA_RESULT_FW_SIZE_ERROR;
        }
        if (bleInterface == null || bleInterface.dataCharacteristic() == null) {
            return bleGlobalVariables.otaResult.OTA_RESULT_DEVICE_NOT_SUPPORT_OTA;
        }
        synchronized (this) {
            link = bleInterface;
            firmware = data;
            sent = 0;
            startMillis = System.currentTimeMillis();
            result = bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
            running = true;
            sendNext();
        }
        return result;
    }

    /**
     * Called after each successful characteristic write: the next piece goes out.
     */
    public synchronized void notifyWriteDataCompleted() {
        if (running) {
            sendNext();
        }
    }

    /**
     * A reply from the device: an empty one or a first byte other than 0 ends the transfer.
     */
    public synchronized void otaGetResult(byte[] data) {
        if (running && (data == null || data.length == 0 || data[0] != 0)) {
            result = bleGlobalVariables.otaResult.OTA_RESULT_RECEIVED_INVALID_PACKET;
            running = false;
        }
    }

    public synchronized bleGlobalVariables.otaResult otaGetProcess(int[] process) {
        Arrays.fill(process, 0);
        if (firmware != null) {
            int seconds = (int) ((System.currentTimeMillis() - startMillis) / 1000);
            process[0] = (int) (100L * sent / firmware.length);
            process[1] = seconds > 0 ? sent / seconds : sent;
            process[2] = seconds;
        }
        return result;
    }

    public synchronized void otaStop() {
        running = false;
    }

    private void sendNext() {
        if (sent >= firmware.length) {
            running = false;
            return;
        }
        int end = Math.min(sent + CHUNK, firmware.length);
        if (link.write(Arrays.copyOfRange(firmware, sent, end))) {
            sent = end;
        } else {
            result = bleGlobalVariables.otaResult.OTA_RESULT_SEND_META_ERROR;
            running = false;
        }
    }
}
