package com.quintic.libota;

import java.util.UUID;

/**
 * Stand-in for the Quintic BLE OTA library (com.quintic.libota): the OTA service and data
 * characteristic and the result codes the app reads.
 */
public class bleGlobalVariables {

    public static final UUID UUID_QUINTIC_OTA_SERVICE = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_QUINTIC_OTA_DATA = UUID.fromString("003784cf-f7e3-55b4-6c4c-9fd140100a16");

    public enum otaResult {
        OTA_RESULT_SUCCESS,
        OTA_RESULT_PKT_CHECKSUM_ERROR,
        OTA_RESULT_PKT_LEN_ERROR,
        OTA_RESULT_DEVICE_NOT_SUPPORT_OTA,
        OTA_RESULT_FW_SIZE_ERROR,
        OTA_RESULT_FW_VERIFY_ERROR,
        OTA_RESULT_OPEN_FIRMWAREFILE_ERROR,
        OTA_RESULT_META_RESPONSE_TIMEOUT,
        OTA_RESULT_DATA_RESPONSE_TIMEOUT,
        OTA_RESULT_SEND_META_ERROR,
        OTA_RESULT_RECEIVED_INVALID_PACKET
    }
}
