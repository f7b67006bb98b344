package com.maning.calendarlibrary.listeners;

import java.util.Date;

/**
 * Stand-in for MNCalendar's choose listener (com.maning.calendarlibrary, not served by any
 * registry): a day was picked, or a range of days.
 */
public interface OnCalendarRangeChooseListener {
    void onChooseDate(Date date);

    void onRangeDate(Date startDate, Date endDate);
}
