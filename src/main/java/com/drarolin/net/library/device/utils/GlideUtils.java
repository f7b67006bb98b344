/*
 * Loads images into an ImageView with Glide's with, load and into calls. The five loaders take a
 * GIF resource, a URL string, a resource id, a Bitmap or a file path.
 */
package com.drarolin.net.library.device.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads pictures into image views through Glide.
 */
public class GlideUtils {

    /** Told whether a picture could be loaded. */
    public interface OnLoadImageResult {
        void onSuccess();

        void onError();
    }

    private GlideUtils() {
    }

    public static void loadGif(Context context, int resourceId, ImageView view) {
        // asGif makes Glide decode the resource as an animated GIF rather than a still image.
        Glide.with(context).asGif().load(resourceId).into(view);
    }

    public static void loadShow(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadShow(Context context, int resourceId, ImageView view) {
        Glide.with(context).load(resourceId).into(view);
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView view) {
        Glide.with(context).load(bitmap).into(view);
    }

    public static void loadFile(Context context, String path, ImageView view) {
        // Wraps path in a File, so it must be a filesystem path, not a URI string.
        Glide.with(context).load(new File(path)).into(view);
    }
}
