/*
 * Wraps the nested FirmwareData type of GetFirmwareResult, set once at construction and exposed
 * through a single getter.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.httpresult.GetFirmwareResult;

public class FirmwareDataHolder {
    private GetFirmwareResult.FirmwareData firmwareData;

    public FirmwareDataHolder(GetFirmwareResult.FirmwareData firmwareData) {
        this.firmwareData = firmwareData;
    }

    public GetFirmwareResult.FirmwareData getFirmwareData() {
        return firmwareData;
    }
}
