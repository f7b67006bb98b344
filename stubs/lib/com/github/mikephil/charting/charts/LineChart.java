/*
 * A plain View that draws line data sets over a left y axis and an x axis, and moves the shown x
 * window only while a finger drags; the library's chart is a ViewGroup and also has pinch zoom,
 * scaling, fling, tap highlighting and animation, none of which this stub does.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 3.0.x LineChart: draws its line data sets over a left y axis and an
 * x axis with formatted labels, and scrolls sideways by dragging when fewer x values are visible
 * than the data holds (setVisibleXRange).
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Description description = new Description();
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private float borderWidth = 1f;
    private int borderColor = Color.BLACK;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private float visibleXRangeMin;
    private float visibleXRangeMax = Float.MAX_VALUE;
    private float viewportLeft;
    private float lastTouchX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Zooming is not drawn by this stand-in, so only false (no zoom) is honoured.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        // Stored only: nothing reads this flag, so the chart never scales whatever is set, while
        // the library's chart scales on gestures when it is on.
        this.scaleEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getLineData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        if (data != null) {
            data.notifyDataChanged();
            viewportLeft = data.getXMin();
        }
        invalidate();
    }

    /**
     * Takes in changes of the data set since setData.
     */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        clampViewport();
    }

    /**
     * At least min and at most max x values are shown at a time.
     */
    public void setVisibleXRange(float min, float max) {
        this.visibleXRangeMin = min;
        this.visibleXRangeMax = max;
        clampViewport();
    }

    /**
     * Removes the data; the chart shows its no-data text.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    private float visibleRange() {
        float range = data.getXMax() - data.getXMin();
        range = Math.min(range, visibleXRangeMax);
        range = Math.max(range, visibleXRangeMin);
        return range > 0 ? range : 1f;
    }

    private void clampViewport() {
        if (!hasData()) {
            return;
        }
        float maxLeft = Math.max(data.getXMin(), data.getXMax() - visibleRange());
        viewportLeft = Math.max(data.getXMin(), Math.min(viewportLeft, maxLeft));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float contentLeft() {
        return getPaddingLeft() + (axisLeft.isEnabled() ? dp(40) : dp(12));
    }

    private float contentRight() {
        // The right axis only reserves room here; no labels or line are ever drawn for it, whereas
        // the library's chart draws right-axis labels when that axis is enabled.
        return getWidth() - getPaddingRight() - (axisRight.isEnabled() ? dp(40) : dp(12));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float width = contentRight() - contentLeft();
                if (width > 0) {
                    // Movement stops when the finger lifts; the library's chart keeps gliding
                    // after a drag unless deceleration is turned off.
                    viewportLeft -= (event.getX() - lastTouchX) / width * visibleRange();
                    clampViewport();
                    invalidate();
                }
                lastTouchX = event.getX();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (!hasData()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float textSize = dp(10);
        float left = contentLeft();
        float right = contentRight();
        float top = getPaddingTop() + dp(16);
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? dp(36) : dp(12));
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : data.getYMin();
        float yMax = Math.max(data.getYMax(), yMin);
        yMax = yMax == yMin ? yMin + 1 : yMax + (yMax - yMin) * 0.1f;
        float range = visibleRange();
        float xLeft = viewportLeft;

        paint.setTextSize(textSize);
        if (axisLeft.isEnabled()) {
            int count = axisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                // Labels split the y span into equal parts and each value is rounded to a whole
                // number before formatting; the library picks rounded label intervals instead and
                // can show decimals.
                float value = yMin + (yMax - yMin) * i / (count - 1);
                float py = bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    drawGridLine(canvas, axisLeft, left, py, right, py);
                }
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axisLeft.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getFormattedLabel(Math.round(value)), left - dp(4), py + textSize / 3, paint);
            }
            if (axisLeft.isDrawAxisLineEnabled()) {
                drawAxisLine(canvas, left, top, left, bottom);
            }
        }
        if (xAxis.isEnabled()) {
            float step = xAxis.getLabelStep();
            boolean atBottom = xAxis.getPosition() != XAxis.XAxisPosition.TOP;
            // Labels fall on every multiple of the granularity inside the window, so the step is
            // exact, whereas the library treats granularity only as the smallest allowed interval.
            for (float x = (float) Math.ceil(xLeft / step) * step; x <= xLeft + range + 0.001f; x += step) {
                float px = left + (x - xLeft) / range * (right - left);
                if (xAxis.isDrawGridLinesEnabled()) {
                    drawGridLine(canvas, xAxis, px, top, px, bottom);
                }
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                float py = atBottom ? bottom + textSize + dp(4) : top - dp(4);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px, py);
                canvas.drawText(xAxis.getFormattedLabel(x), px, py, paint);
                canvas.restore();
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                float py = atBottom ? bottom : top;
                drawAxisLine(canvas, left, py, right, py);
            }
        }
        if (drawBorders) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(borderWidth));
            paint.setColor(borderColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        canvas.save();
        canvas.clipRect(left - dp(8), top - dp(16), right + dp(8), bottom);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, left, right, top, bottom, xLeft, range, yMin, yMax);
        }
        canvas.restore();
        drawLegendAndDescription(canvas, textSize);
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        float[] dash = axis.getGridDash();
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.rgb(200, 200, 200));
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void drawAxisLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float left, float right, float top, float bottom,
                             float xLeft, float range, float yMin, float yMax) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        float[] px = new float[entries.size()];
        float[] py = new float[entries.size()];
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            px[i] = left + (e.getX() - xLeft) / range * (right - left);
            py[i] = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
            if (i == 0) {
                path.moveTo(px[i], py[i]);
            } else if (set.mode == LineDataSet.Mode.STEPPED) {
                path.lineTo(px[i], py[i - 1]);
                path.lineTo(px[i], py[i]);
            } else {
                path.lineTo(px[i], py[i]);
            }
        }
        if (set.drawFilled) {
            Path fill = new Path(path);
            fill.lineTo(px[px.length - 1], bottom);
            fill.lineTo(px[0], bottom);
            fill.close();
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            paint.setAlpha(65);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        float[] dash = set.lineDash;
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.lineWidth));
        paint.setColor(set.color);
        canvas.drawPath(path, paint);

        paint.setPathEffect(null);
        paint.setTextSize(dp(set.valueTextSize));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.circleColor);
            canvas.drawCircle(px[i], py[i], dp(set.circleRadius), paint);
            if (set.drawCircleHole) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px[i], py[i], dp(set.circleRadius) / 2, paint);
            }
            if (set.drawValues) {
                paint.setColor(set.valueTextColor);
                canvas.drawText(String.valueOf(Math.round(entries.get(i).getY())), px[i],
                        py[i] - dp(set.circleRadius) - dp(3), paint);
            }
        }
    }

    private void drawLegendAndDescription(Canvas canvas, float textSize) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        float y = getHeight() - getPaddingBottom() - dp(4);
        float x = getPaddingLeft() + dp(4);
        if (legend.getForm() != Legend.LegendForm.NONE) {
            for (LineDataSet set : data.getDataSets()) {
                String label = set.getLabel();
                if (label == null || label.isEmpty()) {
                    continue;
                }
                paint.setColor(set.color);
                canvas.drawRect(x, y - textSize, x + textSize, y, paint);
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, x + textSize + dp(4), y, paint);
                x += textSize + dp(12) + paint.measureText(label);
            }
        }
        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(4), y, paint);
        }
    }
}
