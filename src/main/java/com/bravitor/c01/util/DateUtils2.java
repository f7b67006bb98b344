package com.bravitor.c01.util;

import android.content.Context;

import com.bravitor.c01.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. On the BLE link a date-time is 4 bytes, big endian, of Unix seconds, and
 * a time of day (cycle credentials, "HH:mm") is 4 bytes of seconds since midnight; the lock gets
 * the time zone apart (getTimeZoneOffset). Strings use the phone's time zone.
 */
public class DateUtils2 {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static String getCurrentDateTime() {
        return formatTime(System.currentTimeMillis(), DATE_TIME);
    }

    public static String getCurrentTime() {
        return getCurrentDateTime();
    }

    public static String currentTime() {
        return getCurrentDateTime();
    }

    public static String now() {
        return getCurrentDateTime();
    }

    public static String nowString() {
        return getCurrentDateTime();
    }

    public static String getCurrentDate() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 0 for a null or unreadable time.
     */
    public static long parseTimeMillis(String time, String pattern) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            Logger2.error("parse time failed: " + time);
            return 0;
        }
    }

    public static long parseToMillis(String time, String pattern) {
        return parseTimeMillis(time, pattern);
    }

    public static long parseTime(String time, String pattern) {
        return parseTimeMillis(time, pattern);
    }

    /**
     * The time of day of a stored date-time, for a list row under its date (formatDateTime).
     */
    public static String formatTime(String time, String pattern) {
        return formatTime(parseTimeMillis(time, pattern), "HH:mm:ss");
    }

    /**
     * The date of a stored date-time: the key that groups list rows by day.
     */
    public static String formatDateTime(String time, String pattern) {
        return formatTime(parseTimeMillis(time, pattern), "yyyy-MM-dd");
    }

    public static long toMillis(int[] bytes) {
        return toSeconds(bytes) * 1000L;
    }

    public static String formatDateTime(int[] bytes) {
        return formatTime(toMillis(bytes), DATE_TIME);
    }

    public static String timeMillisToBytes(int[] bytes) {
        return formatDateTime(bytes);
    }

    /**
     * A time of day, "HH:mm".
     */
    public static String formatTime(int[] bytes) {
        long seconds = toSeconds(bytes);
        return padZero((int) (seconds / 3600 % 24)) + ":" + padZero((int) (seconds / 60 % 60));
    }

    /**
     * Every caller (BleCommands.setTime) hands over Unix seconds, whatever the name says.
     */
    public static int[] timeMillisToBytes(long seconds) {
        return toBytes(seconds);
    }

    public static int[] dateTimeToBytes(String dateTime) {
        return toBytes(parseTimeMillis(dateTime, DATE_TIME) / 1000);
    }

    /**
     * "HH:mm" (or "HH:mm:ss") as seconds since midnight.
     */
    public static int[] timeToBytes(String time) {
        String[] parts = time.trim().split(":");
        long seconds = 0;
        for (int i = 0; i < 3; i++) {
            seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return toBytes(seconds);
    }

    private static long toSeconds(int[] bytes) {
        long value = 0;
        for (int i = 0; bytes != null && i < bytes.length && i < 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    private static int[] toBytes(long seconds) {
        return new int[]{(int) (seconds >> 24) & 0xFF, (int) (seconds >> 16) & 0xFF,
                (int) (seconds >> 8) & 0xFF, (int) seconds & 0xFF};
    }

    /**
     * Whole hours east of UTC, daylight saving included.
     */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    public static String padZero(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static long previousDay(long millis) {
        return millis - DAY_MILLIS;
    }

    /**
     * Today's date with its weekday, in the app's language.
     */
    public static String getChineseDate() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd EEEE");
    }

    public static String getGreeting(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            return context.getString(R.string.greeting_morning);
        } else if (hour < 18) {
            return context.getString(R.string.greeting_afternoon);
        }
        return context.getString(R.string.greeting_evening);
    }

    public static int getGreetingResId(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            return R.drawable.greeting_morning;
        } else if (hour < 18) {
            return R.drawable.greeting_afternoon;
        }
        return R.drawable.greeting_evening;
    }
}
