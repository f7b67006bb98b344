package com.bravitor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with a rounded shape whose corner radius is half the measured width.
 */
public class RoundImageView extends ImageView {
    private int height;
    private Paint paint;
    private Path path;
    private Rect rect;
    private RectF rectF;
    private int width;
    private int radius;

    private PorterDuffXfermode xfermode;

    public RoundImageView(Context paramContext) {
        this(paramContext, null);
    }

    public RoundImageView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public RoundImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initView();
    }

    private void initView()
    {
        // Type 1 is a software layer, which the XOR compositing in onDraw is drawn through. Paint
        // flag 1 turns on anti-aliasing, and color -1 is opaque white.
        setLayerType(1, null);
        this.paint = new Paint(1);
        this.paint.setColor(-1);
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    }

    /**
     * The path and rect are built in onMeasure, so drawing must follow a measure pass. Before that
     * they are null.
     */
    protected void onDraw(Canvas paramCanvas)
    {
        super.onDraw(paramCanvas);
        paramCanvas.drawPath(this.path, this.paint);
        this.paint.setXfermode(this.xfermode);
        paramCanvas.drawRect(this.rect, this.paint);
        this.paint.setXfermode(null);
    }

    protected void onMeasure(int paramInt1, int paramInt2)
    {
        super.onMeasure(paramInt1, paramInt2);
        getMeasuredHeight();
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        // Radius is half the width, so a 200px wide view gets radius 100 and a square view becomes
        // a circle.
        this.radius = (this.width / 2);
        this.path = new Path();
        this.rect = new Rect(0, 0, this.width, this.height);
        this.rectF = new RectF(0.0F, 0.0F, this.width, this.height);
        this.path.addRoundRect(this.rectF, this.radius, this.radius, Path.Direction.CW);
    }
}
