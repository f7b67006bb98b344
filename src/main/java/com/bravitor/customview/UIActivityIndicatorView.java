/*
 * Draws a spinner of twelve radial line segments around the view centre, each with startColor's
 * RGB and a falling alpha, segment 0 opaque. The constructor reads the start angle, colour and
 * stroke width from XML attributes, then initSegmentColors builds the paint and the colour table
 * that onDraw walks. Animation runs through refreshTask, posted on handler by startRefresh and
 * removed by stopRefresh; the setters change fields without requesting a redraw.
 */
package com.bravitor.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.bravitor.c01.R;

public class UIActivityIndicatorView extends View {


    /**
     * 12 segments times angleStep 30 degrees covers exactly 360 degrees.
     */
    private  final int segmentCount = 12;
    /**
     * Degrees added to every segment's angle, so changing it rotates the whole pattern.
     */
    int startAngle = 0;
    private  final int baseOffset = 0;
    private  final int angleStep = 30;
    private       int startColor = Color.argb(255, 200, 200, 200);
    private       int[] segmentColors = new int[segmentCount];
    private Paint paint;
    /**
     * Zero means onDraw derives a width from the radius on its first draw.
     */
    private float strokeWidth = 0f;
    Handler handler = new Handler();
    Runnable refreshTask = new SpinnerRunnable(this);


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x0 = getWidth() / 2;
        int y0 = getHeight() / 2;
        // The radius is half the smaller padded side; for a 100 by 100 view without padding it is
        // 50.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) * 0.5f;

        // Computed once and kept, so later size changes keep the first width; for radius 50 it is
        // cos 15 degrees times 25 over 2, about 12.07.
        if(strokeWidth == 0) {
            strokeWidth = cosComponent(15, radius / 2) / 2f;
        }
        paint.setStrokeWidth(strokeWidth);

        float startX;
        float startY;
        float endX;
        float endY;
        for (int i = 0; i < segmentColors.length; i++) {
            paint.setColor(segmentColors[i]);
            // Segment i sits at startAngle minus 30·i degrees; with y pointing down this steps
            // counter-clockwise, fading as it goes.
            startX = x0 + cosComponent(baseOffset + baseOffset + -1 * angleStep * i + startAngle, radius / 2);
            startY = y0 + sinComponent(baseOffset + baseOffset + -1 * angleStep * i + startAngle, radius / 2);
            // Ending half a stroke inside the radius keeps the round cap within it.
            endX = x0 + cosComponent(baseOffset + baseOffset + -1 * angleStep * i + startAngle, radius - strokeWidth / 2);
            endY = y0 + sinComponent(baseOffset + baseOffset + -1 * angleStep * i + startAngle, radius - strokeWidth / 2);
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }

    private float cosComponent(int degree, float radius) {
        return (float) (radius * Math.cos(degree * Math.PI / 180));
    }

    private float sinComponent(int degree, float radius) {
        return (float) (radius * Math.sin(degree * Math.PI / 180));
    }

    private void initSegmentColors() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Example: alpha 255 gives integer step 255 / 12 = 21, so alphas run 255, 234, down to 24
        // for segment 11.
        int startAlpha = Color.alpha(startColor);
        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);

        int endAlpha = 0;

        // Only the alpha fades from segment to segment; the colour stays the same
        int alphaStep = Math.abs(startAlpha + endAlpha) / segmentCount;

        for (int i = 0; i < segmentColors.length; i++) {
            segmentColors[i] = Color.argb(startAlpha - (alphaStep * i),
                    startRed,
                    startGreen,
                    startBlue);
        }

        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Removes every pending post of refreshTask from handler.
     */
    public void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    public void stopAnimation() {
        stopRefresh();
    }

    public void startRefresh() {
        handler.post(refreshTask);
    }

    public UIActivityIndicatorView(Context context) {
        this(context, null);
    }

    public UIActivityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIActivityIndicatorView);
        int count = a.getIndexCount();
        // Styleable indices: 0 = start angle, 1 = start color, 2 = stroke width
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if(attr == 1) {
                startColor = a.getColor(1, startColor);
            }else if(attr == 0) {
                startAngle = a.getInt(0, startAngle);
            }else if(attr == 2) {
                strokeWidth = a.getDimension(2, strokeWidth);
            }
        }

        // Built after the attributes are read, so an XML start colour is used.
        initSegmentColors();
    }


    /**
     * No redraw is requested; the new angle shows on the next onDraw.
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Rebuilds the colour table from the new colour; the view is not invalidated here.
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
        initSegmentColors();
    }

    /**
     * Passing 0 lets onDraw derive the width again on its next draw.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }



}
