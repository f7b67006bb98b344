package cn.bertsir.zbar;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stand-in for the zbar library's QR helper (cn.bertsir.zbar QRUtils, of a fork that no registry
 * serves): draws text as a QR code with the served
 * com.google.zxing:core.
 */
public class QRUtils {

    private static final QRUtils INSTANCE = new QRUtils();

    public static QRUtils getInstance() {
        return INSTANCE;
    }

    /** The QR code of content, 500 x 500 pixels. */
    public Bitmap createQRCode(String content) {
        return createQRCode(content, 500, 500);
    }

    /** The QR code of content, width x height pixels; null when it cannot be encoded. */
    public Bitmap createQRCode(String content, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
