/*
 * A row whose last child slides sideways by having its translation set, and on release snaps fully
 * open to the width of the first child or back shut with no animation; the library's layout drags
 * through ViewDragHelper and animates opening and closing.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout), written from the
 * project's calls: a row whose last child (the surface) slides sideways to uncover the first child
 * (the buttons underneath). A swipe to the left opens it; a swipe to the right only when right
 * swipes are enabled. With click-to-close on, a tap on an open surface closes it.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only the open and close callbacks exist here; the library's listener also reports the start
     * of opening or closing, each position update and the hand release.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean clickToClose;
    private boolean rightSwipeEnabled = true;
    private boolean dragging;
    private boolean open;
    private float downX;
    private float startTranslation;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    private View surface() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    public void close() {
        if (surface() != null) {
            surface().setTranslationX(0);
        }
        if (open) {
            open = false;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onClose(this);
            }
        }
    }

    private void open(float translation) {
        surface().setTranslationX(translation);
        if (!open) {
            open = true;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onOpen(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (surface() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = surface().getTranslationX();
                dragging = false;
                if (open && clickToClose && event.getX() < surface().getRight() + startTranslation
                        && event.getX() > surface().getLeft() + startTranslation) {
                    // A tap on the open surface closes the row instead of reaching the surface.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = surface();
        if (surface == null) {
            return super.onTouchEvent(event);
        }
        float width = bottom().getWidth();
        float translation = startTranslation + event.getX() - downX;
        translation = Math.max(-width, Math.min(rightSwipeEnabled ? width : 0, translation));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    surface.setTranslationX(translation);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    close();
                } else if (Math.abs(translation) > width / 2) {
                    open(translation < 0 ? -width : width);
                } else {
                    close();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (open) {
                    surface.setTranslationX(startTranslation);
                } else {
                    close();
                }
                return true;
        }
        return true;
    }
}
