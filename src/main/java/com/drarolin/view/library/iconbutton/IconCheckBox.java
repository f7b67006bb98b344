package com.drarolin.view.library.iconbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.drarolin.view.library.R;

/**
 * CheckBox that centers its text and compound drawable on layout.
 * 
 */
public class IconCheckBox extends AppCompatCheckBox implements CenterInterface {
	
	/**
	 * Helper for calculation text bounds 
	 */
	Rect bounds = new Rect();
	
	/**
	 * Intrinsic size of the current compound drawable.
	 */
	protected int drawableWidth, drawableHeight;

	/**
	 * Icon padding read from attributes
	 */
	protected int iconPadding;
		
	/**
	 * Button centring type
	 */
	protected int center;
	
	/**
	 * @see android.widget.TextView#TextView(Context)
	 */
	public IconCheckBox(Context context) {
		// This constructor skips applyAttributes, so center stays 0 (CENTER_ALL) and iconPadding
		// stays 0.
		super(context);
	}

	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet, int)
	 */
	public IconCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
	}
	
	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet)
	 */
	public IconCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	/**
	 * @see android.widget.TextView#append(CharSequence, int, int)
	 */
	@Override
	public void append(CharSequence text, int start, int end) {
		super.append(text, start, end);
		// Appended text changes the text bounds that onLayout centers on, so a new layout pass is
		// needed.
		requestLayout();
	}
	
	/**
	 * Records size and position of the drawable used for centering.
	 * @see android.widget.TextView#setCompoundDrawablesWithIntrinsicBounds(Drawable, Drawable, Drawable, Drawable)
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		// Only one side is tracked, checked left, then right, then top, and only that side's size
		// is updated. A drawable that is only at the bottom counts as NONE.
		if (left != null){
			drawableWidth = left.getIntrinsicWidth();
			drawablePosition = DrawablePositions.LEFT;
		} else if (right != null){
			drawableWidth = right.getIntrinsicWidth();
			drawablePosition = DrawablePositions.RIGHT;
		}
		else if (top != null){
			drawableHeight = top.getIntrinsicHeight();
			drawablePosition = DrawablePositions.TOP;
		} else
			drawablePosition = DrawablePositions.NONE;
		requestLayout();
	}
	
	/**
	 * Position of icon on button.
	 */
	protected DrawablePositions drawablePosition;
	
    /**
     * @see android.widget.TextView#setText(CharSequence, android.widget.TextView.BufferType)
     */
	@Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        requestLayout();
    }
	
	/**
	 * Applying attributes.
	 */
	protected void applyAttributes(AttributeSet attrs){
		if (bounds == null)
			bounds = new Rect();
		// Missing attributes fall back to zero padding and CENTER_ALL. The TypedArray is recycled
		// once both values are read.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconButton);
		int iPadding = a.getDimensionPixelSize(R.styleable.IconButton_iconPadding, 0);
		int iCenter = a.getInt(R.styleable.IconButton_center, CENTER_ALL);
		iconPadding = iPadding;
		center = iCenter;
		a.recycle();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Paint paint = getPaint();
		String text = getText().toString();
		// Text bounds are measured again on every layout, so centering follows the current text
		// and paint.
		paint.getTextBounds(text, 0, text.length(), bounds);
		IconConfig iconConfig = new IconConfig(center, bounds.width(), bounds.height(), iconPadding, drawableWidth, drawableHeight, drawablePosition);
		IconUtil.setCenter(this, iconConfig);
		
	}

}
