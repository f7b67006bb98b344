/*
 * Shows one remote image whose URL comes in the "file_url" intent extra, and lets the user share
 * it through WXShare or save it to external storage. onCreate hands the URL to ImageLoader for
 * display, and separately fills the bm field by trying the memory cache, then the local cache,
 * then a background download; onRestart repeats that lookup when bm is missing or recycled.
 * Background threads never touch the UI state directly: each posts a Message to myHandler, whose
 * what codes are LOADBITMAPSUCCESS, LOADPICTURESUCCESS and LOADPICTUREFAILED. Saving starts in
 * verifyStoragePermissions, which either calls downloadFile at once or leaves that to
 * onRequestPermissionsResult once the user answers the permission prompt.
 */
package drarolin.com.bravitor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.drarolin.net.library.device.utils.GlideUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import drarolin.com.bravitor.scaleimage.RxPinView;
import drarolin.com.bravitor.utils.ImageLoader;
import drarolin.com.bravitor.utils.LocalCacheUtils;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MemoryCacheUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Implements OnLoadImageResult only to hide the progress bar and report load errors, and handles
 * clicks on the share and save icons itself.
 */
public class CatFileActivity extends BaseActivity implements GlideUtils.OnLoadImageResult, View.OnClickListener {
    Toolbar mToolbar;
    ProgressBar mLoadProgress;
    ImageView shareCatPicture;
    ImageView loadCatPicture;
    RxPinView mFileImageView;
    TextView fileName;

    /**
     * Bitmap handed to the share action; it stays null until a cache hit or a LOADBITMAPSUCCESS
     * message sets it, and a share click does nothing while it is null or recycled.
     */
    private Bitmap bm;
    /**
     * Read once in onCreate; it serves as the cache key and the download source, and its last path
     * segment becomes the saved file's name.
     */
    private String file_url;
    private View statusBarView;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both entries are requested together, and because grant results come back in the same order,
     * grantResults[0] in onRequestPermissionsResult is the read permission's answer.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private IWXAPI mWxApi;
    private WXShare wxShare;
    private MemoryCacheUtils mMemoryCacheUtils;
    private LocalCacheUtils mLocalCacheUtils;
    /**
     * Message codes understood by myHandler; the two picture codes only choose which toast to
     * show.
     */
    public static final int LOADBITMAPSUCCESS = 0;
    public static final int LOADPICTURESUCCESS = 1;
    public static final int LOADPICTUREFAILED = 2;
    RelativeLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_cat_file);
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.yd_color_cat_file));
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        file_url = getIntent().getStringExtra("file_url");
        // The on-screen image is loaded by ImageLoader on its own, so the bitmap shown and the bm
        // used for sharing are obtained separately.
        ImageLoader.getInstance().loadRxPinViewImageView(mFileImageView, file_url);
        // On a fresh instance bm is still null, so this runs every time: memory cache, then local
        // cache, and only if both miss a background decode whose result arrives later as
        // LOADBITMAPSUCCESS.
        if (bm == null) {
            mMemoryCacheUtils = new MemoryCacheUtils();
            mLocalCacheUtils = new LocalCacheUtils();
            bm = mMemoryCacheUtils.getBitmapFromMemory(file_url);
            if (bm == null) {
                bm = mLocalCacheUtils.getBitmapFromLocal(file_url);
            }
            if (bm == null) {
                UrlPictueToBitmap(file_url);
            }
        }
        // Hidden right away, without waiting for the image or the background decode to finish.
        mLoadProgress.setVisibility(View.GONE);
        String uploadTime = getIntent().getStringExtra("upload_time");
        if (uploadTime != null) {
            fileName.setText(uploadTime);
        }
        wxShare = new WXShare(this);
        wxShare.setListener(new OnResponseListener() {
            @Override
            public void onSuccess() {
                Logger.dd("分享成功");
            }

            @Override
            public void onCancel() {
                Logger.dd("分享取消");
            }

            @Override
            public void onFail(String msg) {
                Logger.dd("分享失败");
            }
        });
        // Runs once the main queue first goes idle, after the window has been laid out, so the
        // status bar background view can be found; returning false removes this handler after that
        // single run, while the layout listener reapplies the gradient on every later layout
        // change.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (isStatusBar()) {
                    initStatusBar();
                    getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                int oldBottom) {
                            initStatusBar();
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Finds the framework's "statusBarBackground" view by name and keeps it; if the id lookup
     * yields no view, statusBarView stays null and the lookup is retried on the next call.
     */
    private void initStatusBar() {
        if (statusBarView == null) {
            int resourceId = getResources().getIdentifier("statusBarBackground", "id", "android");
            statusBarView = getWindow().findViewById(resourceId);
        }

        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.bg_gradient);
        }

    }

    /**
     * Returning false in a subclass skips the gradient status bar setup in onCreate.
     */
    protected boolean isStatusBar() {
        return true;
    }

    private void initView() {
        mLoadProgress = (ProgressBar) findViewById(R.id.load_progress);
        mRootView = (RelativeLayout) findViewById(R.id.root_view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        shareCatPicture = (ImageView) findViewById(R.id.share_cat_picture);
        loadCatPicture = (ImageView) findViewById(R.id.load_cat_picture);
        mFileImageView = (RxPinView) findViewById(R.id.file_image_view);
        fileName = (TextView) findViewById(R.id.file_name);
        shareCatPicture.setOnClickListener(this);
        loadCatPicture.setOnClickListener(this);
    }

    /**
     * Decodes the URL on a new thread. A stream that cannot be decoded gives a null bitmap, which
     * is still posted as LOADBITMAPSUCCESS and so leaves bm null; an IOException posts
     * LOADPICTUREFAILED, which shows the download-failed toast.
     */
    public void UrlPictueToBitmap(final String patch) {
        Thread rxThreadPool = new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageurl = null;
                try {
                    imageurl = new URL(patch);
                    InputStream is = imageurl.openConnection().getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    Bitmap decodeStream = BitmapFactory.decodeStream(bis);
                    Logger.dd("CatFileActivity UrlPictueToBitmap bitmap:" + decodeStream);
                    Message message = new Message();
                    message.what = LOADBITMAPSUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bitmap", decodeStream);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                } catch (IOException e) {
                    Message message = new Message();
                    message.what = LOADPICTUREFAILED;
                    myHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
        rxThreadPool.start();
    }

    /**
     * Uses 5000 ms connect and read timeouts and decodes as ARGB_8888 only on a 200 response. Any
     * other status or an IOException posts nothing, so bm keeps whatever value it had; sharing
     * still happens only on click.
     */
    public void downLoadBitmapAndShare(final String str) {
        Thread rxThreadPool = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(str);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == 200) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        InputStream inputStream = connection.getInputStream();
                        Bitmap decodeStream = BitmapFactory.decodeStream(inputStream, null, opt);
                        Message message = new Message();
                        message.what = LOADBITMAPSUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bitmap", decodeStream);
                        message.setData(bundle);
                        myHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
        rxThreadPool.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.dd("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    String[] split = file_url.split("/");
                    if (split.length > 0) {
                        downloadFile(split[split.length - 1], file_url);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.has_no_premisstion), Toast.LENGTH_SHORT).show();//Toast.LENGTH_SHORT是显示时间

                }
                break;
        }
    }

    /**
     * Streams urlStr into DCIM/bravitor under external storage. Once the file is written it posts
     * LOADPICTURESUCCESS; when nothing was written (a status other than 200) or on any exception it
     * posts LOADPICTUREFAILED.
     */
    public void downloadFile(final String fileName, final String urlStr) {
        Logger.dd("CatVideoActivity downloadFile fileName:" + fileName + " urlStr:" + urlStr);
        Thread rxThreadPool = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Only the connect timeout is set here; reads from the stream use the
                    // connection's default timeout.
                    urlConnection.setConnectTimeout(6 * 1000);
                    if (urlConnection.getResponseCode() == 200) {
                        inputStream = urlConnection.getInputStream();
                        File sdDir = Environment.getExternalStorageDirectory();
                        // The mount check runs after the connection is already open, and returning
                        // here posts no message, so neither toast from myHandler appears.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(CatFileActivity.this, getResources().getString(R.string.check_sd_card_status), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String directoryName = "";
                        if (Build.BRAND.equals("Xiaomi")) {
                            directoryName = sdDir.getAbsolutePath() + "/DCIM/bravitor";
                        } else {
                            directoryName = sdDir.getAbsolutePath() + "/DCIM/bravitor";
                        }
                        Logger.dd("downloadFile directoryName" + directoryName);
                        File dir = new File(directoryName);
                        // The result of mkdirs is not checked; if the directory still doesn't
                        // exist, the isDirectory test below skips writing, fileOutputStream stays
                        // null, and LOADPICTUREFAILED is posted.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (dir.isDirectory()) {
                            // A file already saved under the same name is overwritten, because
                            // FileOutputStream truncates it.
                            File imageFile = new File(dir, fileName);
                            fileOutputStream = new FileOutputStream(imageFile);
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                            try {
                                // Registers the saved image with MediaStore; a
                                // FileNotFoundException here is only logged and does not stop the
                                // success message.
                                MediaStore.Images.Media.insertImage(CatFileActivity.this.getContentResolver(),
                                        imageFile.getAbsolutePath(), fileName, null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Asks the media scanner to index the new file so gallery apps can
                            // list it.
                            CatFileActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imageFile.getAbsolutePath())));
                        }
                    }
                    if (null != inputStream) {
                        inputStream.close();
                    }
                    if (null != fileOutputStream) {
                        fileOutputStream.close();
                    }
                    Message message = new Message();
                    // Success means the output file was opened. For example, a 404 response never
                    // enters the write branch, so fileOutputStream is null and LOADPICTUREFAILED
                    // is sent.
                    message.what = null != fileOutputStream ? LOADPICTURESUCCESS : LOADPICTUREFAILED;
                    myHandler.sendMessage(message);
                } catch (IOException e) {
                    Message message = new Message();
                    message.what = LOADPICTUREFAILED;
                    myHandler.sendMessage(message);
                    e.printStackTrace();
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = LOADPICTUREFAILED;
                    myHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
        rxThreadPool.start();
    }

    @Override
    public void onSuccess() {
        mLoadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        mLoadProgress.setVisibility(View.GONE);
        Toast.makeText(this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the view's drawing cache into a new bitmap before turning the cache off, because
     * turning it off discards the cached bitmap that the copy was taken from.
     */
    public Bitmap saveBitmap(View mImageView) {
        mImageView.setDrawingCacheEnabled(true);
        mImageView.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(mImageView.getDrawingCache());
        Logger.ee("saveBitmap bm=" + bm);
        mImageView.setDrawingCacheEnabled(false);
        return bm;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_cat_picture) {
            // The IWXAPI is created again on each share click, and its install check runs before
            // bm is looked at.
            mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            if (!mWxApi.isWXAppInstalled()) {
                Toast.makeText(this, getResources().getString(R.string.uninstall_wx), Toast.LENGTH_SHORT).show();
                return;
            }
            // If bm has not arrived yet or was recycled, the click has no effect and shows no
            // message.
            if (bm != null && !bm.isRecycled()) {
                wxShare.sharePicture(this, 0, bm);
            }
        } else if (v.getId() == R.id.load_cat_picture) {
            verifyStoragePermissions(this);
        }
    }


    /**
     * Only the write permission is checked. When it is missing, both permissions are requested and
     * the download waits for onRequestPermissionsResult; when it is granted, the download starts
     * right away. The catch also absorbs failures such as a null file_url.
     */
    public void verifyStoragePermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                String[] split = file_url.split("/");
                if (split.length > 0) {
                    downloadFile(split[split.length - 1], file_url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADBITMAPSUCCESS:
                    Bundle bundle = msg.getData();
                    // Replaces bm even when the posted bitmap is null, for example when the image
                    // could not be decoded.
                    bm = (Bitmap) bundle.getParcelable("bitmap");
                    break;
                case LOADPICTURESUCCESS:
                    Toast.makeText(CatFileActivity.this, getResources().getString(R.string.has_saved), Toast.LENGTH_SHORT).show();
                    break;
                case LOADPICTUREFAILED:
                    Toast.makeText(CatFileActivity.this, getResources().getString(R.string.down_load_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the activity repeats the cache-then-download lookup when bm is missing or
        // recycled, using new cache helper instances each time.
        if (bm == null || bm.isRecycled()) {
            mMemoryCacheUtils = new MemoryCacheUtils();
            mLocalCacheUtils = new LocalCacheUtils();
            bm = mMemoryCacheUtils.getBitmapFromMemory(file_url);
            if (bm == null) {
                bm = mLocalCacheUtils.getBitmapFromLocal(file_url);
            }
            if (bm == null) {
                UrlPictueToBitmap(file_url);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.dd("CatFileActivity onOptionsItemSelected item:" + item);
        // The home (up) arrow, turned on in onCreate, simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            Logger.dd("CatFileActivity onOptionsItemSelected item.getItemId():" + item.getItemId());
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }
}
