package standin.android;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/**
 * The host's (Android's) ImageDecoder for a file source, which Robolectric's shadow leaves out on
 * Android 14 and later (the native create now also takes the file's length; the shadow's own file
 * descriptor path is unsupported): the file is read as a stream, as the shadow decodes a stream
 * source. MediaStore.Images.Media.insertImage(path) goes through it. Keeps the built-in shadow's
 * work; registered for every run in robolectric.properties, in the legacy graphics mode only
 * (native graphics decode files).
 */
@Implements(value = ImageDecoder.class, shadowPicker = ShadowFileImageDecoder.Picker.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }

    /** Native graphics keep Robolectric's native decoder. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowFileImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }
}
