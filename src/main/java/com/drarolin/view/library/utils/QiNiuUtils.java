/*
 * Uploads files to Qiniu storage through one shared UploadManager and sends each upload's progress
 * and result to its caller's callback, found by key. UpLoadFile stores the callback under saveKey,
 * then starts the upload with the shared options and completion handler. Progress events look the
 * callback up by key. Completion removes it and calls complete or error depending on whether the
 * response is OK.
 */
package com.drarolin.view.library.utils;

import android.content.Context;
import android.util.Log;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class QiNiuUtils {

    /**
     * The setting that points the uploads at another host than Qiniu's own (its URL, e.g.
     * http://127.0.0.1:8080/api/v2/upload), as "c01.api.url" the cloud; unset, the SDK finds
     * Qiniu's upload host (AutoZone).
     */
    public static final String UPLOAD_URL_SETTING = "c01.upload.url";

    /** Each upload's callback, under its key, so uploads running at once each reach their own. */
    private static Map<String, IQiNiuInterface> mCallbacks = new ConcurrentHashMap<>();

    /**
     * Shared by every upload. Only its progress handler is set, and it forwards each report to the
     * callback registered for that key.
     */
    private static UploadOptions mUploadOptions = new UploadOptions(null, null, false,
            new UpProgressHandler(){
                public void progress(String key, double percent){
                    mCallbacks.get(key).progress(key,percent);
                }
            }, null);

    private static UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            Log.e("Drarolin_Device","UpLoadFile complete : \n" +
                    "key : "+key+"\n" +
                    "info : "+info+"\n" +
                    "response : "+response);
            // Removing the callback on completion keeps the map from growing and frees the key for
            // a later upload.
            IQiNiuInterface callback = mCallbacks.remove(key);
            if (info.isOK()){
                callback.complete(key,info,response);
            }else {
                callback.error(key,info,response);
            }
        }
    };

    private static UploadManager mUploadManager;

    /**
     * Registers the callback before starting the upload, so progress and completion for saveKey
     * can find it. A second upload under the same key replaces the first one's callback.
     */
    public static void UpLoadFile(String file, String saveKey,String token,IQiNiuInterface callback,Context context){
        mCallbacks.put(saveKey, callback);
        QiNiuUtils.get().put(file, saveKey, token, mUpCompletionHandler,mUploadOptions);
    }

    public static void UpLoadFile(File file, String saveKey,String token,IQiNiuInterface callback,Context context){
        mCallbacks.put(saveKey, callback);
        QiNiuUtils.get().put(file, saveKey, token, mUpCompletionHandler,mUploadOptions);
    }

    /**
     * Built once on first use: files over 1 MiB go in 512 KiB chunks, and connections and
     * responses time out after 10 and 60 seconds.
     */
    public static final UploadManager get() {
        if (mUploadManager == null) {
            synchronized (Object.class) {
                if (mUploadManager == null) {
                    // The property is read only on the first build, so changing it later does not
                    // affect the existing manager.
                    String uploadUrl = System.getProperty(UPLOAD_URL_SETTING);
                    Configuration config = new Configuration.Builder()
                            //分片上传，分片大小，单位字节
                            .chunkSize(512 * 1024)
                            //启用分片的阈值 单位字节
                            .putThreshhold(1024 * 1024)
                            .connectTimeout(10)
                            // 是否使用https上传域名
                            .useHttps(uploadUrl == null || uploadUrl.startsWith("https:"))
                            .responseTimeout(60)
                            .zone(uploadUrl == null ? AutoZone.autoZone
                                    : new FixedZone(new String[] {uploadUrl.replaceFirst("^https?://", "")}))
                            .build();
                    mUploadManager = new UploadManager(config);
                }
            }
        }
        return mUploadManager;
    }

    public interface IQiNiuInterface{
        void complete(String key, ResponseInfo info, JSONObject response);
        void error(String key, ResponseInfo info, JSONObject response);
        void progress(String key, double percent);
    }
}
