package cn.bertsir.zbar;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.InputType;
import android.view.TextureView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the zbar library's scan screen (cn.bertsir.zbar.QRActivity, a fork that no
 * registry serves): shows the back camera and decodes its preview frames with the served
 * com.google.zxing:core until a QR code is found (type 1); a share number can be typed in instead
 * (type 5).
 */
public class QRActivity extends Activity implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // The title comes from QrManager's config once init has been called, and is "Scan"
        // otherwise. QrConfig.Builder has no setter, so a built config also gives "Scan".
        title.setText(QrManager.getInstance().config != null ? QrManager.getInstance().config.title : "Scan");
        layout.addView(title);
        TextureView preview = new TextureView(this);
        preview.setSurfaceTextureListener(this);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setHint("Share number");
        layout.addView(number);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            if (number.getText().length() > 0) {
                finishWith(5, number.getText().toString().trim());
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // Camera.open() takes the first back-facing camera. If opening it or starting the
            // preview throws, the camera is released and the screen stays open, leaving typing a
            // number as the only way out.
            mCamera = Camera.open();
            mCamera.setPreviewTexture(surface);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception notFound) {
            // no QR code in this frame: wait for the next one
            return;
        }
        finishWith(1, result.getText());
    }

    private void finishWith(int type, String text) {
        releaseCamera();
        QrManager.getInstance().deliver(type, text);
        finish();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
