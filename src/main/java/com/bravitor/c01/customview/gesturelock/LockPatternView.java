/*
 * The pattern list is the state shared by touch handling and drawing. onTouchEvent fills it
 * through hitCell and addCell. onDraw reads it to colour the selected dots, join them with lines
 * and, while drawing, run a line to the finger. Geometry is recomputed from the current size and
 * padding on every call, with a square grid centred in the content area. setPattern only changes
 * the colour mode. clearPattern empties the list and resets the mode, either at once or through a
 * posted runnable that a new touch cancels.
 */
package com.bravitor.c01.customview.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots for drawing an unlock gesture. A stroke starts the pattern
 * (PatternListener.onPatternStart), each dot it passes is added once, and lifting the finger hands
 * the pattern to onPatternDetected. ERROR mode draws the pattern in red until it is cleared.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        DEFAULT, ERROR
    }

    /**
     * One dot; there is a single instance per dot, so patterns compare cell by cell.
     */
    public static final class PatternCell {
        /**
         * All nine cells are made once, so of returns shared instances and List.contains matches
         * them by identity.
         */
        private static final PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must be 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
         */
        public static PatternCell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * 1 to 9, row by row.
         */
        public int getIndex() {
            // Example: row 1, column 2 gives 1 * 3 + 2 + 1 = 6.
            return row * 3 + column + 1;
        }
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternDetected(List<PatternCell> pattern);
    }

    private final List<PatternCell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept in a field so removeCallbacks can find and cancel a pending delayed clear.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private PatternListener listener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw uses it for the line to the
     * finger.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp line width, for example 4 * 2 + 0.5 rounded down to 8 px at density 2.
        linePaint.setStrokeWidth(DensityUtils.dip2px(context, 4));
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the current pattern in the given mode.
     */
    public void setPattern(DisplayMode mode) {
        // The list is left as it is; only its colour changes.
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        // Cancels a pending delayed clear so it cannot wipe a pattern drawn afterwards.
        removeCallbacks(clearRunnable);
        pattern.clear();
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    /**
     * Clears the pattern after the given delay in milliseconds, leaving it on screen until then.
     */
    public void clearPattern(long delayMillis) {
        // Replaces any earlier pending clear instead of queuing a second one.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    private float cellSize() {
        // Each cell is a third of the smaller content side, which keeps cells square. For example,
        // 300 x 400 content gives 100 px cells.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(PatternCell cell) {
        float size = cellSize();
        // Centres the grid horizontally. With width 500, height 300 and no padding, size is 100
        // and left is (500 - 300) / 2 = 100, so column 0's centre is at 150.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * 3) / 2;
        return left + size * cell.getColumn() + size / 2;
    }

    private float centerY(PatternCell cell) {
        float size = cellSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size * 3) / 2;
        return top + size * cell.getRow() + size / 2;
    }

    private PatternCell hitCell(float x, float y) {
        // A touch counts only within a third of the cell size of a dot's centre, so the gaps
        // between dots select nothing. With 100 px cells the radius is about 33.3 px.
        float radius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                PatternCell cell = PatternCell.of(row, column);
                float dx = x - centerX(cell);
                float dy = y - centerY(cell);
                if (dx * dx + dy * dy <= radius * radius) {
                    return cell;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // With no height constraint, the view is made square at its width.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = displayMode == DisplayMode.ERROR ? Color.parseColor("#F44336") : Color.parseColor("#1E88E5");
        float size = cellSize();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                PatternCell cell = PatternCell.of(row, column);
                // Selected dots are drawn larger, a sixth of the cell against a tenth, and in the
                // mode colour.
                boolean selected = pattern.contains(cell);
                dotPaint.setColor(selected ? color : Color.parseColor("#BDBDBD"));
                canvas.drawCircle(centerX(cell), centerY(cell), selected ? size / 6 : size / 10, dotPaint);
            }
        }
        linePaint.setColor(color);
        // Lines join the dots in the order they were added.
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches, so nothing can be drawn.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke clears the old pattern at once, including one still waiting on a
                // delayed clear.
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // The down point may miss every dot; the pattern then starts with the first dot a
                // move touches.
                addCell(hitCell(touchX, touchY));
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(hitCell(touchX, touchY));
                // Redraws on every move, even without a new dot, so the line follows the finger.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    // A copy is passed, so later touches that change the list do not change what
                    // the listener holds. A stroke that hit no dot reports nothing.
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A cancelled gesture is dropped without calling onPatternDetected.
                clearPattern();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void addCell(PatternCell cell) {
        // Each dot is added once. Only dots under a touch point are taken, so a dot crossed
        // between two move events is not filled in.
        if (cell != null && !pattern.contains(cell)) {
            pattern.add(cell);
            invalidate();
        }
    }
}
