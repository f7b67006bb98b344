/*
 * A square circular progress view. The constructor reads a stroke width and two colours from the
 * circleProgressBar styleable, and onMeasure forces a square shape. onDraw strokes a full track
 * circle in firstColor, then a round-capped arc in secondColor whose sweep follows progress.
 * Progress can also be driven by ValueAnimators whose listeners receive this view.
 */
package com.bravitor.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.bravitor.c01.R;

public class RoundProgressBar extends View {

    private int circleWidth;
    private int firstColor, secondColor;
    private Paint paint;

    private ValueAnimator animator;
    ProgressListener progressListener;
    private float sweepAngle;

    /**
     * A percentage from 0 to 100 that drawProgress reads; the int setters clamp values into that
     * range.
     */
    float progress = 0;

    public interface ProgressListener {
        void onComplete();
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void cancelAnimation() {
        if (this.animator != null) {
            this.animator.cancel();
        }
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray arrays = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.circleProgressBar, defStyle, 0);
        int count = arrays.getIndexCount();

        // Only attributes actually set are iterated, so a colour or width left out of the XML
        // stays 0 and the default passed to getColor or getDimensionPixelSize is never applied.
        for (int i = 0; i < count; i++) {
            int attr = arrays.getIndex(i);
            switch (attr) {
                case 2:
                    firstColor = arrays.getColor(attr, Color.LTGRAY);
                    break;
                case 3:
                    secondColor = arrays.getColor(attr, Color.BLUE);
                    break;
                case 1:
                    circleWidth = arrays.getDimensionPixelSize(attr, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                    break;
            }
        }
        arrays.recycle();

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(circleWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center = getWidth() / 2;
        // The radius is pulled in by half the stroke so the stroke stays inside the view: width
        // 200 with circleWidth 12 gives center 100 and radius 94.
        int radius = center - circleWidth / 2;

        drawProgress(canvas, center, radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides use the smaller offered size, so 300 by 200 becomes 200 by 200, and onDraw
        // can take the centre from the width alone.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    public void setCircleWidth(int circleWidth) {
        // The argument is in dp and is converted to pixels before it is used as the stroke width.
        this.circleWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());

        paint.setStrokeWidth(this.circleWidth);
        invalidate();
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
        paint.setColor(this.firstColor);
        invalidate();
    }

    public void setProgress(int progress) {
        // f is 1.0, so the value passes through unchanged: -5 becomes 0, 150 is capped to 100, and
        // 40 stays 40.
        float f = 100.0F / 100;
        if ((progress * f) < 0.0F)
            progress = 0;
        else
            progress = (int)(progress * f);
        this.progress = (progress > 100 ? 100 : progress);
        invalidate();
    }

    public void setProgressListener(ProgressListener listener)
    {
        this.progressListener = listener;
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
        paint.setColor(this.secondColor);
        invalidate();
    }

    private void drawProgress(final Canvas canvas, int center, int radius) {
        paint.setColor(firstColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, radius, paint);

        RectF rectF = new RectF(center - radius, center - radius, center + radius, center + radius);

        paint.setColor(secondColor);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // This is float maths, so progress 25 sweeps 90 degrees. Starting at -90 puts the arc's
        // start at the top, and the arc is drawn clockwise.
        sweepAngle = progress * 360 / 100;
        sweepAngle = sweepAngle * 1;
        canvas.drawArc(rectF, -90, sweepAngle, false, paint);
    }

    public void setProgress(int progress, boolean animate)
    {
        progress = (int)((100.0F / 100) * progress);
        if (progress < 0)
            progress = 0;
        if (progress > 100)
            progress = 100;
        if (animate)
        {
            // Animates from 0 to the clamped target over 10 seconds with an overshoot. This
            // animator is a local variable, so cancelAnimation does not reach it.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[] { 0, progress });
            valueAnimator.addUpdateListener(new ProgressUpdateListener(this));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.setDuration(10000L);
            valueAnimator.start();
            return;
        }
        setProgress(progress);
    }

    public void startAnimation()
    {
        // Replaces the animator field with a 0 to 100 float animation that runs over 5 seconds at
        // constant speed; cancelAnimation can stop this one.
        this.animator = ValueAnimator.ofFloat(new float[] { 0.0F, 100.0F });
        this.animator.addUpdateListener(new ProgressCompleteListener(this));
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setDuration(5000);
        this.animator.start();
    }
}
