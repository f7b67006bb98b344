/*
 * Keeps one Matrix that maps the drawable onto the view, with the scale type set to MATRIX so that
 * this matrix alone places the image. A pinch scales the matrix about the fingers' focus point,
 * and a drag translates it. A double tap, a new bitmap or a size change resets it to a centered
 * fit. Every touch is passed to both detectors and is always consumed.
 */
package drarolin.com.bravitor.scaleimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that shows its image fitted to the view; two fingers zoom it, one finger moves it
 * and a double tap fits it again.
 */
public class RxPinView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public RxPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX, setImageMatrix would have no effect and the view would apply its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale composes each step onto the current matrix, so the factors multiply.
                // For example, 1.1 followed by 1.2 gives 1.32 times the starting zoom.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous point minus the current one, so they
                // are negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitImage();
                return true;
            }
        });
    }

    public void setImage(ImageSource imageSource) {
        setImageBitmap(imageSource.getBitmap());
    }

    /**
     * Refits after every new bitmap, so an earlier zoom or pan never carries over to the next
     * image.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    /**
     * Needed because a bitmap set before layout meets a width of 0 and fitImage skips it, so the
     * first size change does the fit.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales uniformly so the image fits inside the view, then centers it. A 2000x1000
        // image in a 1000x1000 view gets scale 0.5 and is shifted down 250 pixels.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and always returning true keeps the gesture's later
        // events coming to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
