/*
 * Holds the date of one day and that day's heart-rate samples as bytes; the array is kept as
 * given, not copied.
 */
package com.drariro.air.ble;

/**
 * Heart-rate samples of one day.
 */
public class HeartRate {

    public final int year;
    public final int month;
    public final int day;
    public final byte[] rates;

    public HeartRate(int year, int month, int day, byte[] rates) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.rates = rates;
    }
}
