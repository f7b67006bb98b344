/*
 * Downloads images over HTTP on a background AsyncTask. On success it shows each image in an
 * ImageView or an RxPinView and stores it in the local and memory caches given to the constructor.
 * getBitmapFromNet and getRxPinViewBitmapFromNet start the tasks. Both tasks call downLoadBitmap
 * in doInBackground, then update the view and the caches in onPostExecute on the main thread. A
 * failed download leaves the view and the caches unchanged.
 */
package drarolin.com.bravitor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import drarolin.com.bravitor.scaleimage.ImageSource;
import drarolin.com.bravitor.scaleimage.RxPinView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetCacheUtils {

    private MemoryCacheUtils mMemoryCacheUtils;
    private LocalCacheUtils mLocalCacheUtils;

    public NetCacheUtils(LocalCacheUtils localCacheUtils, MemoryCacheUtils memoryCacheUtils){
        this.mLocalCacheUtils = localCacheUtils;
        this.mMemoryCacheUtils = memoryCacheUtils;
    }

    /**
     * 下载图片的工具方法
     */
    private Bitmap downLoadBitmap(String url){
        HttpURLConnection httpURLConnection = null;
        try {
            URL u = new URL(url);
            httpURLConnection = (HttpURLConnection) u.openConnection();
            // 设置连接超时
            httpURLConnection.setConnectTimeout(5000);
            //设置读取时间超时
            httpURLConnection.setReadTimeout(5000);
            //设置请求方式
            httpURLConnection.setRequestMethod("GET");
            /**
             * 获取服务器端反馈回来的响应码
             * 响应码:
             *          100+ 消息，我们请求的数据已被接收，正在进行后续的操作
             *          200 成功
             *          300+ 重定向
             *          400+ 请求有误
             *          500+ 服务器端的错误
             */
            int code = httpURLConnection.getResponseCode();
            // Only status 200 is decoded. Any other code, such as a redirect or 304, makes the
            // method return null.
            if(code == 200){
                //连接成功 获取一个Bitmap对象
                BitmapFactory.Options options = new BitmapFactory.Options();
                //设置图片的解码格式，默认就是ARGB_8888
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The body is fully decoded before the finally block disconnects. Data that cannot
                // be decoded yields null.
                Bitmap bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream(), null, options);
                return bitmap;
            }
        }catch (IOException e){
            // Network and timeout errors are printed, and the method then returns null.
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Expects execute(imageView, url) in that order. The view and the url are kept in fields so
     * onPostExecute can use them.
     */
    class BitmapTask extends AsyncTask<Object, Void, Bitmap>{

        private ImageView mImageView;
        private String url;

        @Override
        protected Bitmap doInBackground(Object[] objects) {
            mImageView = (ImageView)objects[0];
            url = (String) objects[1];
            Bitmap bitmap = downLoadBitmap(url);
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view and both caches are written only after a successful download, and the url
            // is the key in both caches.
            if(bitmap != null){
                mImageView.setImageBitmap(bitmap);
                //保存到本地
                mLocalCacheUtils.setBitmapToLocal(url, bitmap);
                //保存到内存中
                mMemoryCacheUtils.setBitmapToMemory(url, bitmap);
            }
        }
    }

    class RxPinViewBitmapTask extends AsyncTask<Object, Void, Bitmap>{

        private RxPinView mImageView;
        private String url;
        private Bitmap bm;

        @Override
        protected Bitmap doInBackground(Object[] objects) {
            // Expects execute(rxPinView, url) in that order; the cast fails for any other view
            // type.
            mImageView = (RxPinView) objects[0];
            url = (String) objects[1];
            Bitmap bitmap = downLoadBitmap(url);
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap != null){
                // On success the bitmap is wrapped as an ImageSource for the RxPinView, then
                // stored under the url in both caches.
                mImageView.setImage(ImageSource.bitmap(bitmap));
                //保存到本地
                mLocalCacheUtils.setBitmapToLocal(url, bitmap);
                //保存到内存中
                mMemoryCacheUtils.setBitmapToMemory(url, bitmap);
            }
        }
    }

    /**
     * Must be called on the main thread, as AsyncTask.execute requires; the image appears later,
     * when the task finishes.
     */
    public void getBitmapFromNet(ImageView imageView, String url){
        new BitmapTask().execute(imageView, url);
    }

    /**
     * Always returns null immediately. The bitmap reaches the view only later, once the task
     * finishes.
     */
    public Bitmap getRxPinViewBitmapFromNet(RxPinView imageView, String url){
        new RxPinViewBitmapTask().execute(imageView, url);
        return null;
    }
}
