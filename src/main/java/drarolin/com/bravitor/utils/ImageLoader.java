package drarolin.com.bravitor.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import drarolin.com.bravitor.R;
import drarolin.com.bravitor.scaleimage.ImageSource;
import drarolin.com.bravitor.scaleimage.RxPinView;

/**
 * Loads images through the three cache levels: memory, then the local files, then the network
 * (which fills the other two).
 */
public class ImageLoader {
    private static ImageLoader sInstance;
    private final MemoryCacheUtils mMemoryCacheUtils = new MemoryCacheUtils();
    private final LocalCacheUtils mLocalCacheUtils = new LocalCacheUtils();
    private final NetCacheUtils mNetCacheUtils = new NetCacheUtils(mLocalCacheUtils, mMemoryCacheUtils);

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    private Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = mMemoryCacheUtils.getBitmapFromMemory(url);
        if (bitmap == null) {
            bitmap = mLocalCacheUtils.getBitmapFromLocal(url);
            if (bitmap != null) {
                mMemoryCacheUtils.setBitmapToMemory(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Shows the image at path; the default image stands in while it is downloaded.
     *
     * @param type the message's image kind (MessageContent.MesssageItem.type); all kinds load alike
     */
    public void loadImageView(ImageView imageView, String path, int type) {
        Bitmap bitmap = getCachedBitmap(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.img_default);
            mNetCacheUtils.getBitmapFromNet(imageView, path);
        }
    }

    public void loadRxPinViewImageView(RxPinView imageView, String url) {
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            imageView.setImage(ImageSource.bitmap(bitmap));
        } else {
            mNetCacheUtils.getRxPinViewBitmapFromNet(imageView, url);
        }
    }
}
