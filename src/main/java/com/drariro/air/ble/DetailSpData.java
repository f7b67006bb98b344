package com.drariro.air.ble;

/**
 * Step and calorie counts of one day from the hour given on, one slot each (filled by the parser
 * library).
 */
public class DetailSpData {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int[] step;
    public int[] calories;

    public int getHour() {
        return hour;
    }
}
