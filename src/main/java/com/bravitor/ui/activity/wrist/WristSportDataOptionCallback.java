/*
 * Receives parsed results from the BLE option callbacks. Current sport totals are handed to the UI
 * thread through WristSportDataUpdateRunnable, while historical and detailed records are only
 * logged. Device control and time sync callbacks are ignored.
 */
package com.bravitor.ui.activity.wrist;

import com.drariro.air.ble.BleOptionCallBack;
import com.drariro.air.ble.ConfigTag;
import com.drariro.air.ble.DetailSpData;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class WristSportDataOptionCallback extends BleOptionCallBack {
    final WristSportDataActivity activity;

    WristSportDataOptionCallback(WristSportDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveDeviceCtrl(ConfigTag tag) {
    }

    @Override
    public void receiveCurSpDataCall(long steps, long distanceMeters, long calories, long extraValue) {
        // Posting with runOnUiThread makes the runnable's view updates run on the UI thread.
        // extraValue is not passed on.
        this.activity.runOnUiThread(new WristSportDataUpdateRunnable(this, steps, distanceMeters, calories));
    }

    @Override
    public void receiveHisSpDataCall(String date, long steps, long distanceMeters, long calories) {
        Logger2.warnWithTag("wristsport", "receiveHisSpDataCall:" + date + steps + distanceMeters + calories);
    }

    @Override
    public void receiveTimeSyncCall(int status) {
    }

    @Override
    public void receiveDetailSpDataCall(DetailSpData data, int status, byte[] rawBytes) {
        Logger2.infoWithTag("wristsport", ByteUtils.bytesToHex(rawBytes));
        int dataDate = Integer.valueOf(String.format("%04d%02d%02d", data.year, data.month, data.day)).intValue();
        String dateStr = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
        int recordDate = Integer.valueOf(dateStr).intValue();
        Calendar calendar = Calendar.getInstance();
        // From 0 to 23.
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int hour = data.getHour();
        Calendar dataDay = Calendar.getInstance();
        dataDay.clear();
        dataDay.set(data.year, data.month - 1, data.day);
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Both calendars are cleared and set to midnight, and rounding the millisecond gap to
        // whole days absorbs a 23- or 25-hour day. For example, a record from yesterday at hour
        // 20, read at hour 9, gives daysFromStart 1 and hoursFromStart 9 + 24 - 20 = 13.
        int daysFromStart = Math.round((today.getTimeInMillis() - dataDay.getTimeInMillis()) / 86400000.0F);
        int hoursFromStart = hours + daysFromStart * 24 - hour;
        Logger2.infoWithTag("wristsport", "From now" + hoursFromStart + "hour");
        // The last printed figure is the share of a day not yet elapsed: hoursFromStart 6 prints
        // (24 - 6) / 24 * 100 = 75.
        System.out.println(dataDate + ":" + data.getHour() + "/" + recordDate + "/" + status + "//" + (int) ((24 - hoursFromStart) / 24.0F * 100.0F));
        String stepsInfo = "";
        String caloriesInfo = "";
        // The step and calories arrays must hold at least 12 entries. The strings grow on each
        // pass, so every log line repeats all values so far.
        for (int i = 0; i < 12; i++) {
            stepsInfo += data.step[i] + ",";
            caloriesInfo += data.calories[i] + ",";
            Logger2.infoWithTag("wristsport", "current" + i + " Step count:" + stepsInfo + " Calorie:" + caloriesInfo);
        }
    }
}
