package drarolin.com.bravitor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk level of the image cache: one file per url under Drarolin/cache on external storage.
 */
public class LocalCacheUtils {
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/cache";

    /** The cache file of url: its MD5 as the name. */
    public static File getCacheFile(String url) {
        return new File(CACHE_PATH, StringUtils.md5(url));
    }

    /**
     * 从本地读取bitmap
     */
    public Bitmap getBitmapFromLocal(String url) {
        File file = getCacheFile(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * 把bitmap保存到本地
     */
    public void setBitmapToLocal(String url, Bitmap bitmap) {
        File file = getCacheFile(url);
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.ee("LocalCacheUtils setBitmapToLocal " + e);
        }
    }
}
