/*
 * Shows a bracelet's step history and can link to the bracelet over BLE. On open it reads the lock
 * and bracelet extras and closes at once if the lock is missing. It then builds the title bar and
 * chart and fetches recent records. Two tabs switch between the chart and a year view, each with
 * its own request, and the setting row starts a bracelet connection guarded by a TimeoutTimer.
 * convertToEntries turns daily records into chart points for showChart, and uploadSportData posts
 * readings as JSON. onStop drops the BLE link and cancels the timer.
 */
package com.bravitor.ui.activity.wrist;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.drariro.air.ble.BleOptionCallBack;
import com.drariro.air.ble.DrariroGattCallBack;
import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.WristDeletedEvent;
import com.bravitor.c01.event.WristHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Wrist;
import com.bravitor.c01.httpresult.GetWristSportDataResult;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WristSportDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built with the application context rather than this activity.
     */
    private final DrariroGattCallBack gattCallback = new WristSportDataGattCallback(this, BaseApplication.getApplication());
    Lock lock;
    Wrist wrist;
    BleDevice device;
    BleOptionCallBack bleCallback = new WristSportDataOptionCallback(this);
    private View yearView, chartView;
    private TextView statusText;
    TextView summaryText, stepText, timeText;
    private LineChart chart;
    private ImageView rightIcon;
    private TitleBar titleBar;
    /**
     * Created with 15 * 1000 and 1000 ms. It is started when a bracelet connection begins and
     * cancelled in onStop.
     */
    TimeoutTimer timeoutTimer = new TimeoutTimer(15 * 1000, 1000, new WristSportDataCountdownCallback(this));

    private void connectDevice() {
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.ble_disabled);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            // Unlike the Bluetooth check, a location that is not ready returns without a toast.
            return;
        }
        device = BaseApplication.getDevice();
        // Without a bracelet nothing happens. A bracelet with no device id only gets a toast, so
        // the progress dialog and timer start only when a connection is tried.
        if (wrist != null) {
            if (!TextUtils.isEmpty(wrist.getDevice_id())) {
                showDefaultProgress();
                device.connectBracelet(wrist.getDevice_id(), gattCallback);
                timeoutTimer.start();
            } else {
                showToastById(R.string.enable_to_get_wrist_info);
            }
        }
    }

    final void loadRecentData() {
        if (null == wrist) {
            Logger2.error("Null = extra_wrist when getting bracelet motion data");
            return;
        }
        showDefaultProgress();
        // For device id AABBCC this requests /wrist/record/list/AABBCC/30.
        String url = "/wrist/record/list/" + wrist.getDevice_id() + "/30";
        HttpClient.get(url, UserSession.getToken(),
                new WristSportDataFetchCallback(this, this));
    }

    private void loadYearData() {
        if (null == wrist) {
            Logger2.error("When getting 12 months of exercise data, null = extra_wrist");
            return;
        }
        showDefaultProgress();
        // For device id AABBCC this requests /wrist/record/year/list/AABBCC.
        String url = "/wrist/record/year/list/" + wrist.getDevice_id();
        HttpClient.get(url, UserSession.getToken(),
                new WristSportDataChartCallback(this, this));
    }

    private void setupChart() {
        chart = findViewById(R.id.chart);

        chart.setNoDataText(getResources().getString(R.string.no_data_to_show));

        chart.setDrawGridBackground(false);

        chart.setDescription(null);

        chart.setDrawBorders(false);
        chart.setBorderWidth(0.5f);
        chart.setBorderColor(Color.parseColor("#b3b3b3"));

        chart.setTouchEnabled(true);
        chart.setPinchZoom(false);
        chart.setDragEnabled(true);
        // Dragging stays on while scaling is off, so wider data is reached by scrolling rather
        // than zooming.
        chart.setScaleEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.enableGridDashedLine(10, 10, 0);
        xAxis.setLabelRotationAngle(30);
        xAxis.setGranularityEnabled(true);
        // Granularity 1 keeps x labels on whole steps, which matches the integer x values built by
        // convertToEntries.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new WristSportDataValueFormatter(this));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.parseColor("#1D2023"));
        chart.getAxisRight().setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.enableGridDashedLine(10, 10, 0);
        // The left axis is fixed to start at 0; the right axis is hidden above.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.parseColor("#b3b3b3"));
        leftAxis.setLabelCount(10);
        chart.getLegend().setForm(Legend.LegendForm.NONE);
    }

    @Override
    public void initView(View view) {
        Bundle b = getIntent().getExtras();
        if (null != b) {
            lock = (Lock) b.getSerializable("EXTRA_LOCK");
            // Without a lock the screen closes before any view is built. With no extras at all it
            // carries on with both lock and bracelet null.
            if (null == lock) {
                finish();
                return;
            }
            wrist = (Wrist) b.getSerializable("EXTRA_WRIST");
        }
        titleBar = initTitleBar();

        if (null != wrist && !TextUtils.isEmpty(wrist.getRemark())) {
            titleBar.setTitle(wrist.getRemark());
        } else {
            titleBar.setTitle(R.string.wrist2);
        }
        titleBar.setRightType(1);
        titleBar.setStyle(0);
        titleBar.setRlBackground(R.color.black);
        rightIcon = titleBar.findViewById(R.id.right_icon);
        rightIcon.setImageResource(R.mipmap.wrist_setting);
        titleBar.setRightOnClickListener(new WristSportDataSettingClickListener(this));

        summaryText = findViewById(R.id.tv_summary);
        statusText = findViewById(R.id.tv_status3);
        if (null == wrist || wrist.getWrist_id() == -1) {
            statusText.setText(R.string.not_used);
        } else {
            statusText.setText(R.string.used);
        }

        findViewById(R.id.layout_setting).setOnClickListener(this);

        stepText = findViewById(R.id.tv_time);
        timeText = findViewById(R.id.tv_step);

        findViewById(R.id.tv_recent).setOnClickListener(this);
        findViewById(R.id.tv_year).setOnClickListener(this);
        chartView = findViewById(R.id.view_chart);
        yearView = findViewById(R.id.view_year);
        // The recent chart is shown first, matching the loadRecentData call at the end.
        chartView.setVisibility(View.VISIBLE);
        yearView.setVisibility(View.GONE);
        setupChart();
        loadRecentData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_recent:
                // Tapping the tab already shown returns early, so its data is not fetched again.
                if (chartView.getVisibility() == View.VISIBLE) {
                    return;
                }
                chartView.setVisibility(View.VISIBLE);
                yearView.setVisibility(View.GONE);
                loadRecentData();
                break;
            case R.id.tv_year:
                if (yearView.getVisibility() == View.VISIBLE) {
                    return;
                }
                chartView.setVisibility(View.GONE);
                yearView.setVisibility(View.VISIBLE);
                loadYearData();
                break;
            case R.id.layout_setting:
                connectDevice();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WristHolder holder) {
        if (null != holder) {
            Wrist w = holder.getWrist();
            if (w.getWrist_id() != -1) {
                statusText.setText(R.string.used);
            } else {
                statusText.setText(R.string.not_used);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            wrist = (Wrist) savedInstanceState.getSerializable("EXTRA_WRIST");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        outState.putSerializable("EXTRA_WRIST", wrist);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting and closing GATT on each stop means a connection opened from the setting
        // row lasts only while the screen is visible.
        if (null != device) {
            device.disconnectByUser();
            device.closeGatt();
        }
        if (null != timeoutTimer) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Builds {"sport":[{"calorie":c,"distance":d,"step":s,"time":now}]}. For example, 120, 900 and
     * 1500 give one array element with those values and the current date. On a JSON error it
     * returns the empty string.
     */
    private String buildSportJson(int cal, int distance, int step) {
        JSONObject resultObject = new JSONObject();
        JSONArray profileArray = new JSONArray();
        String log = "";
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("calorie", cal);
            resultJson.put("distance", distance);
            resultJson.put("step", step);
            resultJson.put("time", DateUtils2.getCurrentDate());
            profileArray.put(resultJson);

            resultObject.put("sport", profileArray);
            log = resultObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return log;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_wrist_sport, null);
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }

    @Subscribe
    public void onEvent(WristDeletedEvent event) {
        finish();
    }

    void showChart(ArrayList<Entry> valueList, int total) {
        XAxis xAxis = chart.getXAxis();
        // The date formatter is replaced even for an empty list, and then the chart is cleared.
        xAxis.setValueFormatter(new WristSportDataDateAxisFormatter(this, valueList, total));
        if (null != valueList && !valueList.isEmpty()) {
            // Points are sorted by ascending x, the order LineDataSet expects.
            Collections.sort(valueList, new EntryXComparator());
            LineDataSet dataSet = new LineDataSet(valueList, "");
            dataSet.setLineWidth(1.5f);
            dataSet.setCircleRadius(3.5f);
            dataSet.setMode(LineDataSet.Mode.LINEAR);
            int color = getResources().getColor(R.color.color_text1);
            dataSet.setColor(color);
            dataSet.setCircleColor(color);
            dataSet.setValueTextColor(color);
            dataSet.setValueTextSize(10);
            dataSet.setDrawValues(true);
            dataSet.setFillColor(color);
            dataSet.enableDashedLine(10, 5, 0);
            dataSet.setDrawFilled(true);
            dataSet.setHighLightColor(color);
            dataSet.setDrawCircleHole(false);
            // An existing LineData is reused after its sets are cleared, so only this one data set
            // is shown.
            LineData lineData = chart.getLineData();
            if (null == lineData) {
                lineData = new LineData();
            } else {
                lineData.clearValues();
            }

            lineData.addDataSet(dataSet);
            lineData.notifyDataChanged();
            chart.setData(lineData);
            chart.notifyDataSetChanged();
            // Shows between 4 and 6 x units at a time; the rest is reached by dragging.
            chart.setVisibleXRange(4, 6);
            chart.invalidate();
        } else {
            chart.clear();
        }
    }

    void uploadSportData(int cal, int dis, int step) {
        if (null == wrist) {
            Logger2.error("Null = extra_wrist when reporting bracelet motion data");
            return;
        }
        String data = buildSportJson(cal, dis, step);
        // For device id AABBCC the JSON is posted to /wrist/record/AABBCC, with the reply going to
        // WristSportDataRefreshCallback.
        String url = "/wrist/record/" + wrist.getDevice_id();
        HttpClient.post(url, UserSession.getToken(), data,
                new WristSportDataRefreshCallback(this, this));
    }

    /**
     * Set the value of a chart
     */
    void convertToEntries(ArrayList<GetWristSportDataResult.SportData> list) {
        ArrayList<Entry> valueList = new ArrayList<>();
        int total = list.size();
        // Needs at least one record. Records are expected newest first, since each one is compared
        // with the day before the record handled before it.
        long start = DateUtils2.parseTimeMillis(list.get(0).getTime(), "yyyy-MM-dd");
        // count is the number of whole days from the first to the last record plus one, so each
        // day in the span gets one x slot, counting down to 0.
        int count = (int) (Math.abs(DateUtils2.parseTimeMillis(list.get(total - 1).getTime(), "yyyy-MM-dd") - start) / (1000 * 60 * 60 * 24)
                + 1);
        long time = 0;
        for (int i = 0; i < total; i++) {
            GetWristSportDataResult.SportData data = list.get(i);
            long timeMillis = DateUtils2.parseTimeMillis(data.getTime(), "yyyy-MM-dd");
            // Trace with records for days D, D-1 and D-3: count starts at 4, and the first record
            // takes x=3 and sets time to D-1.
            if (i == 0) {
                count--;
                valueList.add(new Entry(count, data.getStep(), timeMillis));
                time = DateUtils2.previousDay(timeMillis);
                continue;
            }
            long delTime = time - timeMillis;
            // D-1 matches the expected day, so it takes x=2 and time moves to D-2.
            if (0 == delTime) {
                // 同一天
                count--;
                valueList.add(new Entry(count, data.getStep(), timeMillis));
            } else {
                // D-3 is one day behind D-2, so one zero-step point is filled at x=1 for D-2, and
                // D-3 then takes x=0.
                long day = delTime / (1000 * 60 * 60 * 24);
                for (int k = 0; k < day; k++) {
                    count--;
                    valueList.add(new Entry(count, 0, time));
                    time = DateUtils2.previousDay(time);
                }
                count--;
                valueList.add(new Entry(count, data.getStep(), timeMillis));
            }
            time = DateUtils2.previousDay(timeMillis);
        }
        // The total passed to the axis formatter is always 30, not the number of records.
        showChart(valueList, 30);
    }

    /**
     * Turns notification on or off locally for the characteristic, then writes
     * ENABLE_NOTIFICATION_VALUE to its first descriptor. A null characteristic does nothing.
     */
    public static void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic chara, boolean enable) {
        if (null != chara) {
            gatt.setCharacteristicNotification(chara, enable);
            List<BluetoothGattDescriptor> list = chara.getDescriptors();
            BluetoothGattDescriptor descriptor = list.get(0);
            if (null != descriptor) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }
}
