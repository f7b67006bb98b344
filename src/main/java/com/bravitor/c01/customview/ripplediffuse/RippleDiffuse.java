/*
 * Draws a filled circle whose radius is a quarter of the view's smaller side, centred in the view.
 * A touch that starts outside that circle is refused. Any other touch goes to the listener, and
 * the listener's return value decides whether the rings animate. While holding, onDraw draws three
 * rings spaced a third of the period apart and asks for another frame, so the animation runs until
 * an up or cancel event clears holding.
 */
package com.bravitor.c01.customview.ripplediffuse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hold-to-record button: a round button in the middle. While it is held, rings spread out from it
 * and fade. setBtnOnTouchListener hands the button's touches to the caller, which decides whether
 * a press counts.
 */
public class RippleDiffuse extends View {
    /**
     * Number of rings drawn at once; each ring is offset by RING_PERIOD / RINGS in time.
     */
    private static final int RINGS = 3;
    private static final long RING_PERIOD = 1500;

    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchListener btnListener;
    private boolean holding;
    private long holdStart;

    public RippleDiffuse(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonPaint.setColor(Color.parseColor("#1E88E5"));
        ringPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setBtnOnTouchListener(OnTouchListener listener) {
        btnListener = listener;
    }

    private float buttonRadius() {
        return Math.min(getWidth(), getHeight()) / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // Returning false on ACTION_DOWN means the view gets no further events from that
            // gesture. Example: a 200x200 view has radius 50, and a touch at (160,100) gives dx =
            // 60, so 3600 > 2500 and it is refused.
            if (dx * dx + dy * dy > buttonRadius() * buttonRadius()) {
                return false;
            }
        }
        // With no listener, handled is false, so holding stays false and the gesture is dropped
        // after the down event.
        boolean handled = btnListener != null && btnListener.onTouch(this, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                holding = handled;
                holdStart = SystemClock.uptimeMillis();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                holding = false;
                invalidate();
                break;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float inner = buttonRadius();
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        if (holding) {
            long elapsed = SystemClock.uptimeMillis() - holdStart;
            for (int i = 0; i < RINGS; i++) {
                // Phase runs from 0 to just under 1. Example: elapsed 500 and i = 1 give (500 +
                // 500) % 1500 / 1500 ≈ 0.67.
                float phase = ((elapsed + i * RING_PERIOD / RINGS) % RING_PERIOD) / (float) RING_PERIOD;
                // Alpha fades linearly from 120 at phase 0 toward 0 as the ring reaches the outer
                // edge.
                ringPaint.setAlpha((int) (120 * (1 - phase)));
                canvas.drawCircle(cx, cy, inner + (outer - inner) * phase, ringPaint);
            }
            // Only requested while holding, so drawing stops on its own once holding turns false.
            postInvalidateOnAnimation();
        }
        canvas.drawCircle(cx, cy, inner, buttonPaint);
    }
}
