package drarolin.com.bravitor.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.util.List;

public class FileUtil {

    /**
     * Deletes the cached copies of the message images at urls and Glide's disk cache. Runs on a
     * background thread.
     */
    public static void clearLocalCache(Context context, List<String> urls) {
        for (String url : urls) {
            if (url != null && LocalCacheUtils.getCacheFile(url).delete()) {
                Logger.dd("FileUtil clearLocalCache " + url);
            }
        }
        Glide.get(context).clearDiskCache();
    }
}
