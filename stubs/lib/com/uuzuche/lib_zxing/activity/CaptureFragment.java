/*
 * Stand-in for the uuzuche zxing library's CaptureFragment (not served by any registry): shows the
 * back camera under the layout given by CodeUtils.setFragmentArgs and decodes its preview frames
 * with the served com.google.zxing:core. The first code found goes to the AnalyzeCallback with a
 * grey image of that frame; a camera that cannot be opened reports onAnalyzeFailed.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureFragment extends Fragment implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    static Camera openCamera;

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean decoding;
    private boolean done;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        analyzeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        TextureView preview = new TextureView(inflater.getContext());
        preview.setSurfaceTextureListener(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        if (layoutId != 0) {
            inflater.inflate(layoutId, root, true);
        }
        return root;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            openCamera = Camera.open();
            Camera.Parameters parameters = openCamera.getParameters();
            Camera.Size size = bestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                openCamera.setParameters(parameters);
            }
            openCamera.setPreviewTexture(surface);
            openCamera.setPreviewCallback(this);
            openCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
        }
    }

    /**
     * The preview size closest in width to the screen (ZXingLibrary.initDisplayOpinion).
     */
    private Camera.Size bestPreviewSize(Camera.Parameters parameters) {
        if (ZXingLibrary.displayMetrics == null || parameters.getSupportedPreviewSizes() == null) {
            return null;
        }
        int screen = Math.max(ZXingLibrary.displayMetrics.widthPixels, ZXingLibrary.displayMetrics.heightPixels);
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - screen) < Math.abs(best.width - screen)) {
                best = size;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || done || data == null) {
            return;
        }
        decoding = true;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                // The whole preview frame is decoded here, where the library crops the frame to
                // its viewfinder box before decoding.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false);
                Result result = null;
                try {
                    result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (Exception notFound) {
                    // no code in this frame: the next frame is tried
                }
                final Result found = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (found != null && !done) {
                            done = true;
                            releaseCamera();
                            if (analyzeCallback != null) {
                                // Success brings no beep or vibration here, which the library
                                // plays by default when a code is found.
                                analyzeCallback.onAnalyzeSuccess(thumbnail(source), found.getText());
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap thumbnail(PlanarYUVLuminanceSource source) {
        return Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onDestroyView() {
        releaseCamera();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private static void releaseCamera() {
        if (openCamera != null) {
            openCamera.setPreviewCallback(null);
            openCamera.stopPreview();
            openCamera.release();
            openCamera = null;
        }
    }
}
