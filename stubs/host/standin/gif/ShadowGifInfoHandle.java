package standin.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native part of pl.droidsonroids.gif (android-gif-drawable): its
 * libpl_droidsonroids_gif.so exists only for Android CPUs, so on the host (tests and the start
 * command, registered for every Robolectric run in robolectric.properties) this Robolectric shadow
 * of GifInfoHandle takes its place. The library is not loaded; a GIF that a GifDrawable opens from
 * a resource is read whole and its first frame decoded with BitmapFactory; the handle's number
 * stands for that frame. Every GIF is shown as that one frame: it reports one frame, draws it into
 * the drawable's buffer, and asks for no next frame; its loop count is kept.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private static final class Gif {
        final Bitmap frame;
        volatile int loopCount;

        Gif(Bitmap frame) {
            this.frame = frame;
        }
    }

    @RealObject
    private Object real;

    @Implementation
    protected static void __staticInitializer__() {
        // the native library (LibraryLoader.loadLibrary) is this shadow
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        // left open: closing a ParcelFileDescriptor fails under Robolectric on Java 17 (java.io is not open to it)
        InputStream in = afd.createInputStream();
        byte[] gif = in.readNBytes((int) afd.getLength());
        Bitmap frame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        if (frame == null) {
            throw new IOException("not a GIF");
        }
        long handle = NEXT.getAndIncrement();
        GIFS.put(handle, new Gif(frame));
        ReflectionHelpers.setField(real, "gifInfoPtr", handle);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return GIFS.get(handle).frame.getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return GIFS.get(handle).frame.getHeight();
    }

    @Implementation
    protected static boolean isOpaque(long handle) {
        return !GIFS.get(handle).frame.hasAlpha();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }

    /** Draws the frame into the drawable's buffer; -1: no next frame to schedule. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        new Canvas(buffer).drawBitmap(GIFS.get(handle).frame, 0, 0, null);
        return -1;
    }

    @Implementation
    protected static void setLoopCount(long handle, char loopCount) {
        GIFS.get(handle).loopCount = loopCount;
    }

    @Implementation
    protected static int getLoopCount(long handle) {
        return GIFS.get(handle).loopCount;
    }

    @Implementation
    protected static void free(long handle) {
        GIFS.remove(handle);
    }
}
