/*
 * Wraps a bitmap for RxPinView.setImage. It is built only through the bitmap() factory, which
 * keeps the bitmap without copying it.
 */
package drarolin.com.bravitor.scaleimage;

import android.graphics.Bitmap;

/**
 * The image shown by a RxPinView.
 */
public final class ImageSource {
    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
