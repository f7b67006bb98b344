/*
 * Holds bitmaps in memory keyed by their URL and evicts the least recently used ones once a size
 * budget is reached.
 */
package drarolin.com.bravitor.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCacheUtils {
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * The budget is one eighth of the heap limit, in bytes; for example, a maxMemory of 256 MB
     * gives 32 MB. sizeOf reports each bitmap's byte count, so entries are weighed in the same
     * unit as the budget.
     */
    public MemoryCacheUtils(){
        //获取当前应用程序所使用的最大的内存大小
        long maxSize = Runtime.getRuntime().maxMemory();
        //设置使用当前应用程序所使用的最大内存的 1/8 来缓存bitmap
        mMemoryCache = new LruCache<String, Bitmap>((int) (maxSize/8)){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int bytesCount = bitmap.getByteCount();
                return bytesCount;
            }
        };
    }

    /**
     * 从内存中获取bitmap
     */
    public Bitmap getBitmapFromMemory(String url){
        // Returns null when the URL was never stored or has been evicted.
        return mMemoryCache.get(url);
    }

    /**
     * 把bitmap缓存到内存中
     */
    public void setBitmapToMemory(String url, Bitmap bitmap){
        mMemoryCache.put(url, bitmap);
    }
}
