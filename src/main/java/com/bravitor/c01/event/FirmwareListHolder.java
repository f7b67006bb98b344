/*
 * Wraps a list of Firmware entities; the holder stores the given list reference and returns that
 * same reference.
 */
package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Firmware;

import java.util.ArrayList;

public class FirmwareListHolder {
    private ArrayList<Firmware> firmwares;

    public FirmwareListHolder(ArrayList<Firmware> firmwares) {
        this.firmwares = firmwares;
    }

    public ArrayList<Firmware> getFirmwares() {
        return firmwares;
    }
}
