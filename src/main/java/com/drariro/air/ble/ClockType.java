/*
 * Holds one alarm: whether it is on, its hour and minute, and a weekday bit mask in workDays. Bits
 * 0x01 to 0x40 are single days, and bit 0x80 marks an alarm that fires once. The constructor with
 * days, and setWorkOneDay, accept only a single day when one-shot is requested and add the 0x80
 * bit to it; getWorkDays strips that bit and returns the day flags that are set.
 */
package com.drariro.air.ble;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClockType implements Serializable {
    /**
     * Sets workDays to 0x22 (MONDAY | Friday) and calls getWorkDays, which prints one value per
     * weekday.
     */
    public static void main(String[] args) {
        ClockType c = new ClockType();
        c.workDays = (byte) 0x22;
        c.getWorkDays();
    }

    private static final long serialVersionUID = 1L;

    public static final int Sunday = 0x01;
    public static final int MONDAY = 0x02;
    public static final int Tuesday = 0x04;
    public static final int Wednesday = 0x08;
    public static final int Thursday = 0x10;
    public static final int Friday = 0x20;
    public static final int Saturday = 0x40;
    /**
     * ORed into workDays for one-shot alarms; getWorkDays masks it out.
     */
    private static final int NOREPEAT = 0x80;

    protected boolean isOpen = false;
    protected int hour = 8;
    protected int min = 30;
    /**
     * bits variant week :bit0 Sunday :bit1 Monday :bit2 Tuesday [:bit3 Wednesday] [:bit4 Thursday] [:bit5 Friday]
     * [:bit6 Saturday]; bit7 置位表示只工作一次，否则重复工作
     */
    public int workDays = MONDAY | Tuesday | Wednesday | Thursday | Friday;
    private boolean workOneTime = false;

    public ClockType() {
        super();
    }

    /**
     * @param b
     *            isOpen
     * @param h
     *            时
     * @param m
     *            分
     */
    public ClockType(boolean b, int h, int m) {
        this.isOpen = b;
        this.hour = h;
        this.min = m;
    }

    /**
     * @param b
     *            isOpen
     * @param workOneTime
     *            misson work once time
     * @param h
     *            hour of misson
     * @param m
     *            minter of misson
     * @param days
     *            Monday.. Sunday
     */
    public ClockType(boolean b, boolean workOneTime, int h, int m, int days) {
        this.isOpen = b;
        this.hour = h;
        this.min = m;
        this.workOneTime = workOneTime;
        if (this.workOneTime) {
            // Only a single day flag is allowed. For example, Friday gives workDays 0xA0, while
            // MONDAY | Friday (0x22) throws IllegalArgumentException.
            if (days == MONDAY || days == Thursday || days == Wednesday || days == Tuesday || days == Friday
                    || days == Sunday || days == Saturday) {
                this.workDays = NOREPEAT | days;
            } else {
                throw new IllegalArgumentException("param :" + days + " is not support");
            }
        } else {
            // A repeating alarm stores days exactly as given, with no check.
            this.workDays = days;
        }
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public List<Integer> getWorkDays() {
        List<Integer> day = new ArrayList<Integer>();
        // The result follows this array's order, so Saturday comes before Friday and Sunday comes
        // last.
        int[] days = { MONDAY, Tuesday, Wednesday, Thursday, Saturday, Friday, Sunday };
        for (int i = 0; i < days.length; i++) {
            System.out.println(days[i] & (Saturday | Sunday));
            // 0x80 is cleared first, so a one-shot mask of 0xA0 yields only Friday.
            if ((days[i] & (workDays & ~NOREPEAT)) != 0) {
                day.add(days[i]);
            }
        }
        return day;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isWorkOneTime() {
        return workOneTime;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Does not change workOneTime, so that flag can disagree with the 0x80 bit.
     */
    public void setWorkDays(int workDays) {
        this.workDays = workDays;
    }

    public void setWorkOneDay(int workOneTime) {
        // The flag is set before the check, so an unsupported value throws and leaves workOneTime
        // true while workDays is unchanged.
        this.workOneTime = true;
        switch (workOneTime) {
        case MONDAY:
        case Thursday:
        case Wednesday:
        case Tuesday:
        case Friday:
        case Sunday:
        case Saturday:
            break;
        default:
            throw new IllegalArgumentException("param :" + workOneTime + " is not support");
        }
        this.workDays = NOREPEAT | workOneTime;
    }

}
