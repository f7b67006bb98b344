/*
 * A reusable title bar that inflates R.layout.view_title_bar into itself and keeps references to
 * its child views, which the public setters then change: text, colours, click listeners and
 * visibility. The left side shows one of a back area, a setting area or a text area, chosen by
 * setLeftType. The right side shows either an icon area or a text area, chosen by setRightType.
 * setRightOnClickListener attaches to whichever right area is visible at call time, so
 * setRightType must be called first. Most setters skip their work when the view they target was
 * not found in the layout.
 */
package com.bravitor.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitor.c01.R;

/**
 * 通用标题栏
 */
public class TitleBar extends RelativeLayout {
    private ImageView backIcon;// 左面返回的ICON
    private FrameLayout leftBackLayout;// 左面back的Layout
    private FrameLayout leftSettingLayout;// 左面setting的Layout
    private FrameLayout leftTextLayout;

    private TextView leftText;

    private RelativeLayout rlBackground;// 整个标题栏
    private FrameLayout rightLayout;// 右边Layout
    private ImageView rightIcon;

    private FrameLayout rightTextLayout;
    private TextView rightText;// 右面的TextView
    private TextView titleText;// 中间的TextView

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflation must come before the findViewById calls below, which look up the children it
        // adds to this layout.
        inflate(getContext(), R.layout.view_title_bar, this);
        this.rlBackground = ((RelativeLayout) findViewById(R.id.rl_background));
        this.leftBackLayout = ((FrameLayout) findViewById(R.id.fl_left));
        this.backIcon = ((ImageView) findViewById(R.id.icon_back));
        this.leftSettingLayout = ((FrameLayout) findViewById(R.id.left_setting_layout));
        this.leftTextLayout = ((FrameLayout) findViewById(R.id.fl_left_text));
        this.titleText = ((TextView) findViewById(R.id.tv_title));
        // This is the default back handling. setLeftBackOnClickListener replaces it, because a
        // view holds only one click listener.
        this.leftBackLayout.setOnClickListener(new TitleBarBackListener(this));

        // Initial look: a light background, with the right icon area shown and the right text area
        // hidden until setRightType(3) is called.
        this.rlBackground.setBackgroundColor(Color.parseColor("#F9F9FB"));
        this.rightLayout = ((FrameLayout) findViewById(R.id.right_layout));
        this.rightIcon = ((ImageView) findViewById(R.id.right_icon));
        this.rightLayout.setVisibility(View.VISIBLE);
        this.rightTextLayout = ((FrameLayout) findViewById(R.id.fl_right_text));
        this.rightTextLayout.setVisibility(View.GONE);
        this.rightText = ((TextView) findViewById(R.id.tv_right));
        this.leftText = ((TextView) findViewById(R.id.tv_left));
    }

    public void setEnableRightText(boolean enabled) {
        if (this.rightText != null)
            this.rightText.setEnabled(enabled);
    }

    /**
     * Passing null leaves the back area with no click action, which also removes the default set
     * in initView.
     */
    public void setLeftBackOnClickListener(View.OnClickListener listener) {
        if (this.leftBackLayout != null)
            this.leftBackLayout
                    .setOnClickListener(listener);
    }

    public void setLeftSettingOnClickListener(View.OnClickListener listener) {
        if (this.leftSettingLayout != null)
            this.leftSettingLayout.setOnClickListener(listener);
    }

    public void setLeftText(int resId) {
        if (this.leftText != null)
            this.leftText.setText(resId);
    }

    public void setLeftTextOnClickListener(View.OnClickListener listener) {
        if (this.leftTextLayout != null)
            this.leftTextLayout.setOnClickListener(listener);
    }

    public void setLeftMode(int mode) {
        setLeftType(mode);
    }

    /**
     * Only values 1 to 4 change anything: 1 shows the back area, 2 the setting area and 4 the text
     * area, while 3 hides all three. Any other value leaves visibility as it is.
     */
    public void setLeftType(int type) {
        if ((this.leftBackLayout == null) || (this.leftSettingLayout == null))
            return;
        switch (type) {
            case 1:
                this.leftBackLayout.setVisibility(View.VISIBLE);
                this.leftSettingLayout.setVisibility(View.GONE);
                this.leftTextLayout.setVisibility(View.GONE);
                break;
            case 2:
                this.leftBackLayout.setVisibility(View.GONE);
                this.leftSettingLayout.setVisibility(View.VISIBLE);
                this.leftTextLayout.setVisibility(View.GONE);
                break;
            case 3:
                this.leftBackLayout.setVisibility(View.GONE);
                this.leftSettingLayout.setVisibility(View.GONE);
                this.leftTextLayout.setVisibility(View.GONE);
                break;
            case 4:
                this.leftBackLayout.setVisibility(View.GONE);
                this.leftSettingLayout.setVisibility(View.GONE);
                this.leftTextLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        // The icon area wins when it is visible and rightIcon exists. Otherwise the listener goes
        // to the text area, but only if that area is visible and rightText exists. If neither
        // holds, the listener is dropped.
        if ((this.rightLayout == null)
                || (this.rightLayout.getVisibility() != View.VISIBLE)) {
            if ((this.rightTextLayout != null)
                    && (this.rightTextLayout.getVisibility() == View.VISIBLE)
                    && (this.rightText != null))
                this.rightTextLayout
                        .setOnClickListener(listener);
        } else if (rightIcon != null) {
            this.rightLayout
                    .setOnClickListener(listener);
        }
    }

    public void setRightText(int resId) {
        if (this.rightText != null)
            this.rightText.setText(resId);
    }

    public void setRightTextColor(int color) {
        if (this.rightText != null)
            this.rightText.setTextColor(color);
    }

    /**
     * 2 changes only the icon background. 3 hides the icon area and shows the text area. Other
     * values are ignored, and nothing happens at all while rightIcon is null.
     */
    public void setRightType(int type) {
        if (this.rightIcon == null)
            return;
        switch (type) {
            case 2:
                this.rightIcon
                        .setBackgroundResource(R.drawable.ic_title_add);
                break;
            case 3:
                this.rightLayout
                        .setVisibility(View.GONE);
                this.rightTextLayout
                        .setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * colorId is a colour resource id that getColor resolves, not a colour value.
     */
    public void setRlBackground(int colorId) {
        if (this.rlBackground != null)
            this.rlBackground.setBackgroundColor(getResources().getColor(
                    colorId));
    }

    /**
     * 0 makes the background transparent and uses the home title colours; 1 and 2 both restore the
     * initView background with the regular title colours. Both branches set the same back icon,
     * and any other value changes nothing.
     */
    public void setStyle(int style) {
        switch (style) {
            case 0:
                if (this.rlBackground != null)
                    this.rlBackground
                            .setBackgroundColor(Color.parseColor("#00000000"));

                if (this.titleText != null)
                    this.titleText
                            .setTextColor(getResources().getColorStateList(
                                    R.color.title_text_home));
                if (this.backIcon != null)
                    this.backIcon
                            .setBackgroundResource(R.drawable.ic_title_back);
                break;
            case 1:
            case 2:
                if (this.rlBackground != null)
                    this.rlBackground
                            .setBackgroundColor(Color.parseColor("#F9F9FB"));

                if (this.titleText != null)
                    this.titleText
                            .setTextColor(getResources().getColorStateList(
                                    R.color.title_text));
                if (this.backIcon != null)
                    this.backIcon
                            .setBackgroundResource(R.drawable.ic_title_back);
                break;
        }
    }

    /**
     * The String overload takes runtime text, while this one takes a string resource id.
     */
    public void setTitle(int resId) {
        if (this.titleText != null)
            this.titleText.setText(resId);
    }

    public void setTitle(String title) {
        if (this.titleText != null)
            this.titleText.setText(title);
    }
}
