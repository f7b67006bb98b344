package com.bravitor.c01.event;

import com.bravitor.c01.greendao.Firmware;

import java.util.ArrayList;

/**
 * Holds one ArrayList set at construction; with no setter, it never changes.
 */
public class FirmwareSelectedEvent {
    private ArrayList<Firmware> firmwares;

    public FirmwareSelectedEvent(ArrayList<Firmware> firmwares) {
        this.firmwares = firmwares;
    }

    public ArrayList<Firmware> getFirmwares() {
        return firmwares;
    }
}
