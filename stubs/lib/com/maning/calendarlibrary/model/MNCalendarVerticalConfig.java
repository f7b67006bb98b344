package com.maning.calendarlibrary.model;

import java.util.Date;

/**
 * Stand-in for MNCalendar's settings (com.maning.calendarlibrary, not served by any registry):
 * week header on or off, week and title colours, the months' title format, how many months to
 * show and the day shown as selected. Lunar dates are not drawn.
 */
public class MNCalendarVerticalConfig {

    public boolean showWeek = true;
    public String colorWeek = "#5F646E";
    public String titleFormat = "yyyy-MM";
    public String colorTitle = "#5F646E";
    public int countMonth = 6;
    public Date selectDate;

    public static class Builder {
        private final MNCalendarVerticalConfig config = new MNCalendarVerticalConfig();

        public Builder setMnCalendar_showWeek(boolean showWeek) {
            config.showWeek = showWeek;
            return this;
        }

        /** Lunar dates are not drawn by this stand-in. */
        public Builder setMnCalendar_showLunar(boolean showLunar) {
            return this;
        }

        public Builder setMnCalendar_colorWeek(String color) {
            config.colorWeek = color;
            return this;
        }

        public Builder setMnCalendar_titleFormat(String format) {
            config.titleFormat = format;
            return this;
        }

        public Builder setMnCalendar_colorTitle(String color) {
            config.colorTitle = color;
            return this;
        }

        public Builder setMnCalendar_countMonth(int count) {
            config.countMonth = count;
            return this;
        }

        public Builder setMnCalendar_colorSelectDate(Date date) {
            config.selectDate = date;
            return this;
        }

        public MNCalendarVerticalConfig build() {
            return config;
        }
    }
}
