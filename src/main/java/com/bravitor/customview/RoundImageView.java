/*
 * An ImageView that draws a rounded shape over its image. onMeasure rebuilds a full-view rectangle
 * and a rounded path sized to the measured view, and onDraw paints the path and then XORs the
 * rectangle, using one shared paint for both. onDraw depends on onMeasure having run first,
 * because path and rect are created only there.
 */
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
import android.view.View;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private int height;
    private Paint paint;
    private Path path;
    private Rect rect;
    private RectF rectF;
    private int width;
    private int radius;

    private PorterDuffXfermode xfermode;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, and colour -1 is opaque white.
        this.paint = new Paint(1);
        this.paint.setColor(-1);
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(this.path, this.paint);
        this.paint.setXfermode(this.xfermode);
        canvas.drawRect(this.rect, this.paint);
        // Resetting the transfer mode keeps the next frame's path fill in normal blending.
        this.paint.setXfermode(null);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredHeight();
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        // The radius is half the width, so a square view gives a full circle; for example, 200 by
        // 200 yields radius 100.
        this.radius = (this.width / 2);
        this.path = new Path();
        this.rect = new Rect(0, 0, this.width, this.height);
        this.rectF = new RectF(0.0F, 0.0F, this.width, this.height);
        this.path.addRoundRect(this.rectF, this.radius, this.radius, Path.Direction.CW);
    }
}
