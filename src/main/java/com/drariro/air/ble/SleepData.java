package com.drariro.air.ble;

/**
 * A night's sleep as the parser library evaluates it.
 */
public class SleepData {
}
