/*
 * Loads the image file named by the "path" extra into a zoomable RxPinView under a fixed frame
 * view, downsampled so its longer side fits MAX_SIDE. On OK it captures the view exactly as it
 * looks on screen, cuts out the frame's rectangle, and writes that as a JPEG into the cache
 * directory. It then returns the file's absolute path with RESULT_OK. Cancel, or a failed write,
 * only finishes, and the caller gets no result path.
 */
package drarolin.com.bravitor.clipimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import drarolin.com.bravitor.BaseActivity;
import drarolin.com.bravitor.R;
import drarolin.com.bravitor.scaleimage.RxPinView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the avatar: shows the image of the "path" extra under a square frame; the user moves and
 * zooms it, and "use" saves the part inside the frame as a JPEG whose path is returned as
 * "result_path".
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Longest side in pixels the decoded bitmap may have after power-of-two downsampling, which
     * bounds its memory.
     */
    private static final int MAX_SIDE = 1080;
    private RxPinView mImageView;
    private View mClipFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        mImageView = findViewById(R.id.clip_image_view);
        mClipFrame = findViewById(R.id.clip_frame);
        findViewById(R.id.clip_ok).setOnClickListener(this);
        findViewById(R.id.clip_cancel).setOnClickListener(this);

        String path = getIntent().getStringExtra("path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: reads only the size into outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For a 4000x3000 file: 4000/1 and
        // 4000/2 are over 1080, but 4000/4 is 1000, so the file is decoded at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_ok) {
            // Drawing the whole view captures the image with the user's current zoom and pan. The
            // frame's left and top are then used as pixel coordinates in this capture, so the
            // layout must place the frame and the image view over the same origin.
            Bitmap whole = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(), Bitmap.Config.ARGB_8888);
            mImageView.draw(new Canvas(whole));
            Bitmap clipped = Bitmap.createBitmap(whole, mClipFrame.getLeft(), mClipFrame.getTop(),
                    mClipFrame.getWidth(), mClipFrame.getHeight());
            File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG quality is 90 of 100. The result is set only after the write, so a failed
                // write returns no path.
                clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra("result_path", file.getAbsolutePath()));
            } catch (IOException e) {
                Toast.makeText(this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }
        }
        // Reached for both OK and cancel, so either button closes the screen.
        finish();
    }
}
