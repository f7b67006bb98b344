/*
 * Static helpers for a device app: the last seven dates as text, storage-plus-RAM size figures,
 * per-camera folder paths under external storage, and reading a whole file into a String or a byte
 * array. The rest drive an RGB LED through the red, green and blue brightness files under
 * /sys/class/leds. Every LED method opens each channel's file in red, green, blue order, writes or
 * reads a short text value and closes it. Any exception stops the remaining channels and is logged
 * through Logger rather than thrown. No method keeps state between calls.
 */
package com.drarolin.view.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import drarolin.com.bravitor.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FileUtil {
    /**
     * Reads four bytes starting at index as a little-endian int, lowest byte first. The masks and
     * the unsigned shift keep each byte's sign extension out of the higher bits. Example: bytes
     * 0x01, 0x02, 0x00, 0x00 give 0x0201 = 513. index + 3 must lie inside the array.
     */
    private static int byte2int(byte[] res, int index){
        int targets = (res[index] & 0xff) | ((res[index+1] << 8) & 0xff00)// | 表示按位或
                | ((res[index+2] << 24) >>> 8) | (res[index+3] << 24);
        return targets;
    }

    /**
     * True when the package manager reports a camera flash feature.
     */
    public static boolean isSupportFlashLight(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Returns seven yyyy-MM-dd strings in the default time zone. Today comes first, then each
     * entry is one day further back, so index 6 is six days ago.
     */
    public static List<String> get7date() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        List<String> dayList = new ArrayList<>();
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dayList.add(formatter.format(calendar.getTime()));
        Date datemp = null;
        for (int i =1;i<7;i++){
            int day = calendar.get(Calendar.DATE);
            int date_ =day-i;
            // The calendar is lenient by default, so a day below 1 rolls into the previous month.
            // For example, on the 3rd with i = 5 the day is set to -2, which resolves to the
            // third-to-last day of the previous month.
            calendar.set(Calendar.DATE, date_); // 设置为 i 天前
            try {
                datemp = formatter.parse(formatter.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dayList.add(formatter.format(datemp));
            // Resetting to today keeps each step an offset from today. Without it the offsets
            // would pile up: 1, then 3, then 6 days back.
            calendar.setTime(date);
        }
        return dayList;
    }

    /**
     * Adds the external storage volume's total size (block count times block size) to the device's
     * total RAM from ActivityManager. The sum is formatted as a readable size string.
     */
    public static String getTotalMemory(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Without an ActivityManager, only the storage size is reported.
        if (am == null) {
            return Formatter.formatFileSize(context, totalBlocks * blockSize);
        }
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, totalBlocks * blockSize + mi.totalMem);
    }

    /**
     * Raw byte count behind getTotalMemory, with the same storage-only fallback.
     */
    public static long getTotalMemorySize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am == null) {
            return totalBlocks * blockSize;
        }
        am.getMemoryInfo(mi);
        return totalBlocks * blockSize + mi.totalMem;
    }

    /**
     * Uses the same pattern with free figures: storage blocks available to the app plus the RAM
     * that MemoryInfo reports as available, formatted. getAvailable_Size returns the same sum
     * unformatted.
     */
    public static String getAvailableSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am == null) {
            return Formatter.formatFileSize(context, availableBlocks * blockSize);
        }
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, availableBlocks * blockSize + mi.availMem);
    }
    public static long getAvailable_Size(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am == null) {
            return availableBlocks * blockSize;
        }
        am.getMemoryInfo(mi);
        return availableBlocks * blockSize + mi.availMem;
    }

    /**
     * Builds the per-camera picture folder with a trailing slash. For example, camera_name cam1
     * gives <external storage>/Drarolin/PIC/cam1/. The directory is not created here.
     */
    public static String getAppPath(String camera_name) {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Drarolin/PIC/"+camera_name+"/";
        return path;
    }

    /**
     * Uses the same layout under ACCESS instead of PIC.
     */
    public static String getAppAccessPath(String camera_name) {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Drarolin/ACCESS/"+camera_name+"/";
        return path;
    }

    /**
     * Reads the file in 10240-byte chunks, decoding each chunk with the platform default charset
     * and appending it. A missing file throws FileNotFoundException.
     */
    public static String readFileAsString(String filePath) throws IOException {
        StringBuilder str;
        File file = new File(filePath);
        if (!file.exists())
            throw new FileNotFoundException(filePath);
        // Files over 1 GiB (1024 * 1024 * 1024 bytes) are refused before any buffer is sized from
        // their length.
        if (file.length() > 1024 * 1024 * 1024)
            throw new IOException("File is too large");

        str = new StringBuilder((int) (file.length()));
        FileInputStream fStream = new FileInputStream(filePath);
        byte[] buffer = new byte[10240];
        int line;
        while ((line = fStream.read(buffer)) > 0) {
            str.append(new String(buffer, 0, line));
        }
        fStream.close();
        return str.toString();
    }

    /**
     * Copies the file 1024 bytes at a time into a ByteArrayOutputStream presized to the file's
     * length, then returns the collected bytes. A missing file throws FileNotFoundException before
     * anything is opened.
     */
    public static byte[] readFileByBytes(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists())
            throw new FileNotFoundException(filePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            short bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int len1;
            while (-1 != (len1 = in.read(buffer, 0, bufSize))) {
                bos.write(buffer, 0, len1);
            }
            return bos.toByteArray();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            bos.close();
        }
    }

    /**
     * Turns all three channels fully on by writing the text 255 to each.
     */
    public static void openLed(){
        byte[]values = "255".getBytes();
        try{
            FileOutputStream finOpen = new FileOutputStream("/sys/class/leds/red/brightness");
            finOpen.write(values);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/green/brightness");
            finOpen.write(values);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/blue/brightness");
            finOpen.write(values);
            finOpen.close();
        }catch (Exception e){
            Logger.ee("openLed Exception \n"+e.toString());
        }
    }

    public static void closeLed(){
        // The single byte 0x30 is the ASCII digit 0, so each channel's brightness is set to zero.
        byte[]values = new byte[]{0x30};
        try{
            FileOutputStream finOpen = new FileOutputStream("/sys/class/leds/red/brightness");
            finOpen.write(values);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/green/brightness");
            finOpen.write(values);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/blue/brightness");
            finOpen.write(values);
            finOpen.close();
        }catch (Exception e){
            Logger.ee("closeLed Exception \n"+e.toString());
        }
    }

    /**
     * values must hold at least three strings, in red, green, blue order, and each is written as
     * its text bytes. They are read before the try, so a short array or a null entry throws to the
     * caller instead of being logged.
     */
    public static void setLed(String [] values){
        byte[]red = values[0].getBytes();
        byte[]green = values[1].getBytes();
        byte[]blue = values[2].getBytes();
        try{
            FileOutputStream finOpen = new FileOutputStream("/sys/class/leds/red/brightness");
            finOpen.write(red);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/green/brightness");
            finOpen.write(green);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/blue/brightness");
            finOpen.write(blue);
            finOpen.close();
        }catch (Exception e){
            Logger.ee("setLed Exception \n"+e.toString());
        }
    }

    /**
     * Reads each channel's brightness file as text, trims surrounding whitespace, and returns the
     * three values in red, green, blue order.
     */
    public static String[] getLedStatus(){
        String[] values = new String[3];
        byte[]red = new byte[3];
        byte[]green = new byte[3];
        byte[]blue = new byte[3];
        StringBuilder str_red = new StringBuilder();
        StringBuilder str_green = new StringBuilder();
        StringBuilder str_blue = new StringBuilder();
        int length_red = 0;
        int length_green = 0;
        int length_blue = 0;
        try{
            FileInputStream finOpen = new FileInputStream("/sys/class/leds/red/brightness");
            // Reads in 3-byte chunks until end of file, so values longer than three characters are
            // still collected whole.
            while ((length_red = finOpen.read(red)) != -1) {
                str_red.append(new String(red, 0, length_red));
            }
            finOpen.close();
            finOpen = new FileInputStream("/sys/class/leds/green/brightness");
            while ((length_green = finOpen.read(green)) != -1) {
                str_green.append(new String(green, 0, length_green));
            }
            finOpen.close();
            finOpen = new FileInputStream("/sys/class/leds/blue/brightness");
            while ((length_blue = finOpen.read(blue)) != -1) {
                str_blue.append(new String(blue, 0, length_blue));
            }
            finOpen.close();
            values[0] = str_red.toString().trim();
            values[1] = str_green.toString().trim();
            values[2] = str_blue.toString().trim();
        }catch (Exception e){
            Logger.ee("getLedStatus Exception \n"+e.toString());
        }
        // On any failure all three entries are null, because they are assigned only after every
        // read succeeds.
        return values;
    }

    /**
     * Shows pure red: 255 on red, and 0 on green and blue.
     */
    public static void openRedLed(){
        byte[]values2 = new byte[]{0x30};
        byte[]values = "255".getBytes();
        try{
            FileOutputStream finOpen = new FileOutputStream("/sys/class/leds/red/brightness");
            finOpen.write(values);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/green/brightness");
            finOpen.write(values2);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/blue/brightness");
            finOpen.write(values2);
            finOpen.close();
        }catch (Exception e){
            Logger.ee("openBlueLed Exception \n"+e.toString());
        }
    }

    /**
     * Shows pure green the same way.
     */
    public static void openGreenLed(){
        byte[]values2 = new byte[]{0x30};
        byte[]values = "255".getBytes();
        try{

            FileOutputStream finOpen = new FileOutputStream("/sys/class/leds/red/brightness");
            finOpen.write(values2);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/green/brightness");
            finOpen.write(values);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/blue/brightness");
            finOpen.write(values2);
            finOpen.close();
        }catch (Exception e){
            Logger.ee("openGreenLed Exception \n"+e.toString());
        }
    }

    /**
     * Shows pure blue the same way.
     */
    public static void openBlueLed(){
        byte[]values2 = new byte[]{0x30};
        byte[]values = "255".getBytes();
        try{

            FileOutputStream finOpen = new FileOutputStream("/sys/class/leds/red/brightness");
            finOpen.write(values2);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/green/brightness");
            finOpen.write(values2);
            finOpen.close();
            finOpen = new FileOutputStream("/sys/class/leds/blue/brightness");
            finOpen.write(values);
            finOpen.close();
        }catch (Exception e){
            Logger.ee("openBlueLed Exception \n"+e.toString());
        }
    }
}
