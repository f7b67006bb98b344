/*
 * Shows the signed-in user's profile (avatar, nickname, phone number and WeChat binding) and lets
 * the user replace the avatar. On attach it posts an account-and-device configuration request;
 * setAccount writes the returned nickname, avatar and WeChat name into the views, into per-phone
 * SPreferences and, for avatars, onto the EventBus. An avatar change runs as a chain sharing the
 * mFilePath field: the image comes from camera, system picker or PictureSelector plus
 * ClipImageActivity, is compressed by Luban in uploadFile, and the controller is asked for a
 * storage token through HeaderImageTokenReq. onGetStorageToken uploads the file with QiNiuUtils
 * and then sends AppChangeAccountInfoReq, and onAppChangeAccountInfoReqSuccess stores the
 * account's phone, nickname and avatar locally. The controller must be attached in onAttach before
 * any request is made, and it is detached in onDestroy.
 */
package drarolin.com.bravitor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GlideUtils;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppChangeAccountInfoEntity;
import com.drarolin.net.library.phone.bean.AppDownloadConfigEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.StorageEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.json_bean.AppQueryDeviceListParams;
import com.drarolin.net.library.phone.okhttp.OkHttpCallback;
import com.drarolin.net.library.phone.okhttp.OkHttpUtils;
import com.drarolin.net.library.phone.view.AppChangeAccountInfoReqView;
import com.drarolin.net.library.phone.view.GetStorageView;
import com.drarolin.view.library.dialog.ButtomDialogView;
import com.drarolin.view.library.event.UserIconEvent;
import com.drarolin.view.library.utils.QiNiuUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;

import drarolin.com.bravitor.clipimage.ClipImageActivity;
import drarolin.com.bravitor.dummy.DummyContent;
import drarolin.com.bravitor.utils.ActionSheetDialog;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.SPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as its own click listener for the profile rows and as the view for three callback
 * interfaces, so controller replies come back through the override methods near the end of the
 * class.
 */
public class UserFragment extends Fragment implements View.OnClickListener, DrarolinView, GetStorageView, AppChangeAccountInfoReqView {

    /**
     * Bound in onCreateView and written later by onViewCreated, onActivityResult, setAccount and
     * the upload callbacks.
     */
    CircleImageView mIconHeadView;
    TextView mNickView;
    TextView mPhoneNumber;
    TextView mWeiChatBindStatus;
    /**
     * Ordinals double as result codes from NicknameActivity: onActivityResult indexes values()
     * with resultCode, so 1 selects DUMMY_NICKNAME and 2 selects DUMMY_PHONE.
     */
    public enum DUMMY_ID {
        DUMMY_HEAD_PORTRAIT,
        DUMMY_NICKNAME,
        DUMMY_PHONE,
        DUMMY_BINDWEIXIN
    }

    /**
     * Bundle key under which newInstance stores the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    // 头像图片路径
    private String mFilePath;
    /**
     * Request codes for the PictureSelector pick and the crop step; the camera and the system
     * picker use the literals 1000 and 1001, and the nickname screen uses the FRAGMENT_USER
     * ordinal.
     */
    private static final int PIC_OK = 1002;
    private static final int CLIP = 1003;
    private Context mContext;
    /**
     * Permission prompt codes: 0x01 for the camera, 0x02 for storage before taking a photo, 0x03
     * for storage before choosing from the album. They are passed to the host activity's
     * requestPermissions, and the action is not started in the same tap.
     */
    private int MY_PERMISSIONS_REQUEST_CODE = 0x01;
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0x02;
    private int WRITE_EXTERNAL_STORAGE_THUMB = 0x03;
    private LinearLayout mNickClick;
    private LinearLayout mHeadClick;
    private LinearLayout mPhoneClick;
    private LinearLayout mWeChatClick;

    /**
     * Created and attached in onAttach and detached in onDestroy; it carries the storage-token and
     * account-change requests.
     */
    private DrarolinController<DrarolinView> mController;
    private View mBtmDialogView;
    private ButtomDialogView mBtmDialog;
    /**
     * preferences is the global store that holds the phone number, push id and type;
     * phonePreferences is the store opened with that phone number as its key.
     */
    private SPreferences preferences;
    private SPreferences phonePreferences;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UserFragment() {
    }

    @SuppressWarnings("unused")
    public static UserFragment newInstance(int columnCount) {
        // Keeps the no-argument constructor usable by the fragment manager by passing the column
        // count through the arguments Bundle instead of a constructor parameter.
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a one-image album picker without camera or compression; the result returns under
     * PIC_OK and is cropped before upload, and compression happens later in uploadFile.
     * maxSelectNum is set to 1 twice, so the limit stays 1.
     */
    private void gallery() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .isCamera(false)
                .imageSpanCount(5)// 每行显示个数
                .compress(false)// 是否压缩
                .maxSelectNum(1)// 可选择图片的数量
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .synOrAsy(true)
                .glideOverride(120, 120)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PIC_OK);
    }

    /**
     * 4.4以下系统，这种方式是直接获取图片的真实路径，然后上传。
     *
     * @param intent
     */
    private void handleImageBeforeKitKat(Intent intent) {
        // Resolves the picked content Uri through the MediaStore DATA column; if no row is found
        // the path stays null and uploadFile does nothing.
        mFilePath = getImagePath(intent.getData(), null);
        Logger.ee("handleImageBeforeKitKat mFilePath: " + mFilePath);
        uploadFile();
    }

    /**
     * Turns a picker Uri into a file path by Uri kind: document Uris from the media or downloads
     * providers, plain content Uris, or file Uris. Any other kind leaves the path null.
     */
    @TargetApi(19)
    private void handleImageOnKitKat(Intent data) {
        //4.4及以上系统使用这个方法处理图片
        Uri uri = data.getData();
        // Cleared first so that a path left from an earlier pick is never uploaded when no branch
        // below matches.
        mFilePath = null;
        Logger.ee("handleImageOnKitKat data: " + data + " uri:" + uri);
        if (DocumentsContract.isDocumentUri(mContext, uri)) {
            // 如果是document类型的Uri,则通过document id处理
            Logger.ee("handleImageOnKitKat isDocumentUri");
            String docId = DocumentsContract.getDocumentId(uri);
            Logger.ee("docId:" + docId);
            Logger.ee("uri.getAuthority():" + uri.getAuthority());
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:number, so a docId of image:42 gives id 42
                // and the selection _id=42 against external images.
                String id = docId.split(":")[1];
                // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                Logger.ee("selection:" + selection);
                mFilePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The downloads document id is parsed as a number; a non-numeric id leaves
                // mFilePath unset.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    mFilePath = getImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    Logger.ee("handleImageOnKitKat non-numeric docId: " + docId);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri
            Logger.ee("handleImageOnKitKat content");
            mFilePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri,直接获取图片对应的路径
            Logger.ee("handleImageOnKitKat file");
            // File Uris already carry the filesystem path, so no query is needed.
            mFilePath = uri.getPath();
        }
        Logger.ee("handleImageOnKitKat mFilePath: " + mFilePath);
        // Called on every branch, because uploadFile itself skips a null path.
        uploadFile();
    }

    /**
     * Queries the Uri with an optional selection and reads the DATA column of the first row. It
     * returns null when the cursor is null or has no rows, and the cursor is closed whenever it
     * was returned.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = mContext.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Overwrites the locale on the shared Resources configuration, so later getString calls in
     * this fragment resolve strings in that language.
     */
    private void initLocaleLanguage(Locale locale) {
        Resources resources = getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Order matters here: preferences must exist before phonePreferences because the phone number
     * keys it, YDPreferences must be initialised before postUrl reads uid, envid and token from
     * it, and the controller is attached before any request can reply.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        preferences = SPreferences.get(mContext);
        phonePreferences = SPreferences.get(mContext, preferences.getPhoneNumber());
        YDPreferences.init(getActivity());
        // 初始化中介者对象
        mController = new DrarolinController<>();
        mController.attachView(this);
        // 获取帐号信息
        postUrl(YDPreferences.get().getAppUid(), YDPreferences.get().getAppEnvid(), YDPreferences.get().getToken());
        Logger.dd("UserFragment onAttach");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.dd("UserFragment onDetach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.dd("UserFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the four row layouts get click listeners, and all four route into onClick below.
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        Logger.dd("UserFragment onCreateView");
        mIconHeadView = (CircleImageView) view.findViewById(R.id.icon_head);
        mNickView = (TextView) view.findViewById(R.id.nick_view);
        mPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
        mWeiChatBindStatus = (TextView) view.findViewById(R.id.wei_chat_bind_status);

        mNickClick = (LinearLayout) view.findViewById(R.id.nick_click);
        mHeadClick = (LinearLayout) view.findViewById(R.id.head_click);
        mPhoneClick = (LinearLayout) view.findViewById(R.id.phone_click);
        mWeChatClick = (LinearLayout) view.findViewById(R.id.wei_chat_click);
        mNickClick.setOnClickListener(this);
        mHeadClick.setOnClickListener(this);
        mPhoneClick.setOnClickListener(this);
        mWeChatClick.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the header from locally stored values at once; the network reply started in
        // onAttach can later overwrite the nickname through setAccount.
        String phone = SPreferences.get(mContext).getPhoneNumber();
        String nick = SPreferences.get(mContext, phone).getNickname();
        mNickView.setText(nick);
        mPhoneNumber.setText(phone);
    }

    @Override
    public void onClick(View v) {
        // Without storage permission it only asks for it under 0x03; with permission it opens the
        // system image picker, whose result arrives as request 1001.
        if (v.getId() == R.id.picture) {//调用相册
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_THUMB);
                }
            } else {
                openCameraThumbAndSetParams();
            }
        } else if (v.getId() == R.id.tack_picture) {
            // Taking a photo needs both camera and storage permission, asked one per tap: camera
            // first, then storage, and only when both are granted is the camera opened.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CODE);
                }
            } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                }
            } else {
                openCameraAndSetParams();
            }
        } else if (v.getId() == R.id.head_click) {
            // The avatar row opens an action sheet with two items, album and camera, and applies
            // the same permission checks as the picture buttons before calling gallery or
            // openCameraAndSetParams.
            new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.photo_album), ActionSheetDialog.SheetItemColor.Black,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // 选择相册照片
                                    if (ContextCompat.checkSelfPermission(mContext,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        if (getActivity() != null) {
                                            ActivityCompat.requestPermissions(getActivity(), new String[]
                                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_THUMB);
                                        }
                                    } else {
                                        gallery();
                                    }
                                }
                            }).addSheetItem(getResources().getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                if (getActivity() != null) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CODE);
                                }
                            } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                if (getActivity() != null) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                }
                            } else {
                                openCameraAndSetParams();
                            }
                        }
                    }).show();
        } else if (v.getId() == R.id.nick_click) {
            // The request code is the FRAGMENT_USER ordinal, and NicknameActivity's result code is
            // read back as a DUMMY_ID ordinal in onActivityResult.
            Intent intent = new Intent(mContext, NicknameActivity.class);
            startActivityForResult(intent, MainActivity.FRAGMENT_INDEX.FRAGMENT_USER.ordinal());
        } else if (v.getId() == R.id.phone_click) {
            // The phone and WeChat rows only show a toast.
            Toast.makeText(mContext, getResources().getString(R.string.module_not_developed), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.wei_chat_click) {
            Toast.makeText(mContext, getResources().getString(R.string.module_not_developed), Toast.LENGTH_SHORT).show();
        }
    }

    // 相机拍照方式获取图片
    private void openCameraAndSetParams() {
        // The output path is chosen and stored in mFilePath before the camera starts, because with
        // EXTRA_OUTPUT the result Intent may carry no data and the result handler reads the path
        // from this field.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建File对象用于存储拍摄的图片
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The Drarolin/HEAD folder under external storage is created on demand, parent first.
            final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarolin/HEAD";
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                if (!dirFile.getParentFile().exists()) {
                    dirFile.getParentFile().mkdirs();
                }
                dirFile.mkdirs();
            }
            // Naming the file by the current millisecond time gives a fresh name on each capture;
            // for example 1234 gives 1234.jpg.
            String mPictureName = System.currentTimeMillis() + ".jpg";
            File pictureFile = new File(dirFile.getAbsolutePath() + "/" + mPictureName);
            mFilePath = pictureFile.getAbsolutePath();
            Uri uri = Uri.fromFile(new File(mFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            // When external storage is not mounted the photo goes to the app cache directory under
            // the same naming scheme.
            mFilePath = mContext.getCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
            Uri uri = Uri.fromFile(new File(mFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        startActivityForResult(intent, 1000);
    }

    private void openCameraThumbAndSetParams() {
        // System picker for any image type; its result is handled as request 1001 and uploaded
        // without cropping.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1001);
    }

    // 通知媒体库扫描该文件
    private void notifyFile() {
        // Asks the media scanner to index the file at mFilePath; the field must be non-null, since
        // new File(null) throws.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(mFilePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by request code: the nickname screen, camera 1000, system picker
        // 1001, PictureSelector PIC_OK and crop CLIP.
        Logger.dd("UserFragment requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        // if用来区分Fragmengt的返回
        if (requestCode == MainActivity.FRAGMENT_INDEX.FRAGMENT_USER.ordinal()) {
            // For example a resultCode of 1 selects DUMMY_NICKNAME, and the nickname is reloaded
            // from the phone-keyed preferences; DUMMY_PHONE reloads the stored phone number.
            UserFragment.DUMMY_ID dummyId = UserFragment.DUMMY_ID.values()[resultCode];
            switch (dummyId) {
                case DUMMY_NICKNAME:
                    String phone = SPreferences.get(mContext).getPhoneNumber();
                    mNickView.setText(SPreferences.get(mContext, phone).getNickname());
                    break;
                case DUMMY_PHONE:
                    mPhoneNumber.setText(SPreferences.get(mContext).getPhoneNumber());
                    break;
                default:
                    break;
            }
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // Only the result code is checked, because the photo was written to the mFilePath
            // chosen before the camera started.
            saveBitmapAndUpload(true);
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK
                && data != null) {
            // 4.4以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                handleImageOnKitKat(data);
            } else {
                handleImageBeforeKitKat(data);
            }
        } else if (requestCode == PIC_OK) {
            // No resultCode check here; a cancelled pick is expected to give an empty or null
            // list, and then nothing happens. Otherwise the first selected image is sent to the
            // crop screen.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (null != selectList && selectList.size() > 0) {
                Intent intent = new Intent(mContext, ClipImageActivity.class);
                intent.putExtra("path", selectList.get(0).getPath());
                startActivityForResult(intent, CLIP);
            }
        } else if (requestCode == CLIP && data != null) {
            // The cropped file's path replaces mFilePath, and the upload starts from it.
            String path = data.getStringExtra("result_path");
            Logger.ee("path : " + path);
            mFilePath = path;
            uploadFile();
        }
    }

    /**
     * 确认拍照文件可读后上传
     * @param notifyUpload 是否上传
     */
    private void saveBitmapAndUpload(boolean notifyUpload) {
        // Opening a stream is used only to confirm the photo file exists and can be read. On
        // FileNotFoundException nothing is uploaded; otherwise whether uploadFile runs depends
        // only on notifyUpload, because a successfully built stream is never null.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFilePath);
            if (null != fis && notifyUpload) {
                uploadFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compresses the image into the same folder with Luban, leaving files under about 30 KB as
     * they are. Either way the upload continues: on success with the compressed file, on error
     * with the original. mFilePath is updated to whichever file is sent.
     */
    private void uploadFile() {
        if (mFilePath != null) {
            // 压缩原始文件后上传
            File bigFile = new File(mFilePath);
            String targetDir = bigFile.getParent();
            Luban.with(mContext).load(bigFile).ignoreBy(30).setTargetDir(targetDir).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    mFilePath = file.getAbsolutePath();
                    Logger.ee("uploadFile onSuccess mFilePath: " + mFilePath);
                    requestStorageFromServer(file);
                }

                @Override
                public void onError(Throwable e) {
                    mFilePath = bigFile.getAbsolutePath();
                    Logger.ee("uploadFile onError mFilePath: " + mFilePath);
                    requestStorageFromServer(bigFile);
                }
            }).launch();
        }
    }

    private void requestStorageFromServer(File file) {
        // Reads the current uid and token from YDPreferences and asks the controller for a storage
        // token, passing the file name and absolute path; onGetStorageToken receives a path back
        // together with the token.
        Logger.ii("requestStorageFromServer " + file.getAbsolutePath());
        String appUid = YDPreferences.get().getAppUid();
        String appEnvid = YDPreferences.get().getAppEnvid();
        String userToken = YDPreferences.get().getToken();
        String imagePath = file.getAbsolutePath();
        // 请求七牛token
        mController.HeaderImageTokenReq(appUid, userToken, file.getName(), imagePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so a language changed elsewhere takes effect when the user
        // returns to this fragment.
        Locale currentLanguage = LocaleLanguageUtils.getLanguageLocale(getActivity().getApplicationContext());
        Logger.ee("UserFragment onResume currentLanguage:" + currentLanguage.getLanguage());
        if (currentLanguage != null) {
            initLocaleLanguage(currentLanguage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.dd("UserFragment onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.dd("UserFragment onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.dd("UserFragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onAttach, so controller replies stop reaching this fragment
        // after it is destroyed.
        mController.detachView();
        Logger.dd("UserFragment onDestroy");
    }

    /**
     * The loading and generic request callbacks do nothing here; only the storage-token and
     * account-change callbacks act.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String methodName, String msg) {

    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void onGetStorageToken(BaseAppEntity entity, final String filePath) {
        // The entity's content supplies the upload token and the base URL; the file's own name is
        // used as the storage key.
        StorageEntity entity1 = (StorageEntity) entity;
        if (entity1 != null) {
            Logger.dd("onGetStorageToken " + entity1.toString());
            StorageEntity.Content content = entity1.getContent();
            String token = content.getStore_token();
            final String baseUrl = content.getBase_url();
            final File file = new File(filePath);
            QiNiuUtils.UpLoadFile(filePath, file.getName(), token, new QiNiuUtils.IQiNiuInterface() {
                @Override
                public void progress(String key, double percent) {
                }

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // 七牛上传完成，更新帐号头像
                    Log.e("Drarolin_App", "UpLoadFile complete \n" + "key = " + key + " info = " + info.toString() + " response = " + response.toString());
                    // After a successful upload the local file path is saved as the user's head
                    // and shown at once, and listeners are told through UserIconEvent, all before
                    // the account change request is sent.
                    String phone = SPreferences.get(mContext).getPhoneNumber();
                    SPreferences.get(mContext, phone).saveUserHead(filePath);
                    // Glide 加载头像
                    GlideUtils.loadFile(mContext, filePath, mIconHeadView);
                    EventBus.getDefault().post(new UserIconEvent(filePath));
                    String app_uid = YDPreferences.get().getAppUid();
                    String app_envid = YDPreferences.get().getAppEnvid();
                    String token = YDPreferences.get().getToken();
                    String nickName = SPreferences.get(mContext, phone).getNickname();
                    // The remote avatar address is the base URL, a slash and the file name: base B
                    // with 1234.jpg gives B/1234.jpg, which is sent as the new avatar along with
                    // the current nickname, push id and type.
                    String userHeadUrl = baseUrl + "/" + file.getName();
                    String pushId = preferences.getPushId();
                    String type = preferences.getType();
                    Logger.ii("UserFragment userHeadUrl: " + userHeadUrl + " filePath: " + filePath);
                    mController.AppChangeAccountInfoReq(app_uid, app_envid, token, "", userHeadUrl, pushId, type, nickName);
                }

                @Override
                public void error(String key, ResponseInfo info, JSONObject error) {
                    // A failed upload is only logged; the stored avatar and the account stay
                    // unchanged.
                    Log.e("Drarolin_App", "UpLoadFile error \n" + "key = " + key + " info = " + info.toString() + " response = " + error.toString());
                }
            }, mContext);
        }
    }

    // 请求帐号及设备配置
    private void postUrl(String appUid, String appEnvid, String token) {
        // Posts uid, envid and token to api/v2/AppDownloadConfigReq; a network failure is only
        // logged.
        AppQueryDeviceListParams deviceListParams = new AppQueryDeviceListParams();
        deviceListParams.setApp_uid(appUid);
        deviceListParams.setApp_envid(appEnvid);
        deviceListParams.setToken(token);
        OkHttpUtils.getInstance(getActivity()).post(deviceListParams, "api/v2/AppDownloadConfigReq", new OkHttpCallback() {
            /**
             * 请求云端失败返回失败报文
             * @param e IOException
             */
            @Override
            public void onFailure(final IOException e) {
                Logger.ee("getAccount onFailure " + e.toString());
            }

            /**
             * 请求返回成功，返回成功报文，获取云端数据
             * @param res
             */
            @Override
            public void onSuccess(final JSONObject res) {
                AppDownloadConfigEntity entity = new AppDownloadConfigEntity();
                try {
                    // The reply must contain errcode, errmsg and a content object with num; a
                    // missing key throws JSONException and falls through to the catch below.
                    int errcode = res.getInt("errcode");
                    String errmsg = res.getString("errmsg");
                    JSONObject jsonContent = res.getJSONObject("content");
                    int num = jsonContent.getInt("num");
                    AppDownloadConfigEntity.AccountInfo accountInfo = new AppDownloadConfigEntity.AccountInfo();
                    accountInfo.setNum(num);
                    List<AppDownloadConfigEntity.DeviceInfo> deviceLists = new ArrayList<>();
                    entity.setErrcode(errcode);
                    entity.setErrmsg(errmsg);
                    // When num is 0 the device list is left empty and only the account block is
                    // applied.
                    if (num == 0) {
                        accountInfo.setDeviceInfos(deviceLists);
                        setAccount(entity, jsonContent, accountInfo);
                        entity.setAccount(accountInfo);
                        Logger.ee("getAccount onSuccess " + entity.toString());
                        return;
                    } else {
                        //获取设备列表
                        JSONObject deviceList = jsonContent.getJSONObject("list");
                        Iterator iterator = deviceList.keys();
                        while (iterator.hasNext()) {
                            String deviceNumber = (String) iterator.next();
                            AppDownloadConfigEntity.DeviceInfo info = GsonUtils.fromJson(
                                    deviceList.getJSONObject(deviceNumber).toString(),
                                    AppDownloadConfigEntity.DeviceInfo.class);
                            info.setDeviceNumber(deviceNumber);
                            deviceLists.add(info);
                        }
                        accountInfo.setDeviceInfos(deviceLists);
                        setAccount(entity, jsonContent, accountInfo);
                    }
                } catch (Exception e) {
                    // Any failure while parsing, including a bad Gson result, is logged and the
                    // views stay as they were.
                    Logger.ee("getAccount Exception " + e.toString());
                }
            }
        });
    }

    /**
     * Applies the account block to the UI and the phone-keyed preferences. The nickname is shown
     * and saved, or cleared when absent. A custom avatar is loaded, saved and broadcast. Otherwise
     * a WeChat avatar is only saved and broadcast, not loaded into the view. The WeChat nickname
     * fills the binding label, or unbind is shown when it is missing.
     */
    private void setAccount(AppDownloadConfigEntity entity, JSONObject jsonContent, AppDownloadConfigEntity.AccountInfo accountInfo) throws JSONException {
        AppDownloadConfigEntity.Account account = GsonUtils.fromJson(
                jsonContent.getJSONObject("account").toString(),
                AppDownloadConfigEntity.Account.class);
        accountInfo.setAccount(account);
        entity.setAccount(accountInfo);
        Logger.ee("getAccount onSuccess " + entity.toString());
        if (account.getNickname() != null) {
            mNickView.setText(account.getNickname());
            String phone = SPreferences.get(getActivity()).getPhoneNumber();
            SPreferences.get(getActivity(), phone).saveNickname(account.getNickname());
        } else {
            mNickView.setText("");
        }
        // The getActivity check keeps Glide and the preference lookups from running once the
        // fragment is detached.
        if (account.getAvatar() != null && getActivity() != null) {
            GlideUtils.loadShow(getActivity(), account.getAvatar(), mIconHeadView);
            String phone = SPreferences.get(getActivity()).getPhoneNumber();
            SPreferences.get(getActivity(), phone).saveUserHead(account.getAvatar());
            Logger.ii("Activity getAvatar: " + account.getAvatar());
            EventBus.getDefault().post(new UserIconEvent(account.getAvatar()));
        } else if (account.getAvatar() == null && getActivity() != null && account.getWeixin_avatar() != null) {
            String phone = SPreferences.get(getActivity()).getPhoneNumber();
            SPreferences.get(getActivity(), phone).saveUserHead(account.getWeixin_avatar());
            EventBus.getDefault().post(new UserIconEvent(account.getWeixin_avatar()));
        }
        if (account.getWeixin_nickname() != null) {
            mWeiChatBindStatus.setText(account.getWeixin_nickname());
        } else {
            mWeiChatBindStatus.setText(getResources().getString(R.string.unbind));
        }
    }

    /**
     * This overload of the storage-token callback is left empty; the two-argument version above
     * drives the upload.
     */
    @Override
    public void onGetStorageToken(BaseAppEntity entity, String token, String baseUrl, String appUid, String appEnvid, String imagePath, int type, long timeStamp) {

    }

    @Override
    public void onAppChangeAccountInfoReqSuccess(BaseAppEntity entity) {
        // A null entity is ignored; otherwise the success toast is shown and the returned account
        // is stored.
        AppChangeAccountInfoEntity entity1 = (AppChangeAccountInfoEntity) entity;
        if (entity1 != null) {
            Logger.dd("onAppChangeAccountInfoReqSuccess " + entity1.toString());
            Toast.makeText(mContext, getResources().getString(R.string.modify_head_success), Toast.LENGTH_SHORT).show();
            AppChangeAccountInfoEntity.Account account = entity1.getContent().getAccount();
            // 头像、昵称修改成功，就将昵称和头像的状态保存到本地
            String phone_num = account.getPhone_num();
            // The phone number is saved to the global preferences first, and the nickname and
            // avatar are then stored under that number's preferences, which later lookups by phone
            // number read.
            SPreferences.get(mContext).savePhoneNumber(account.getPhone_num());
            SPreferences.get(mContext, phone_num).saveNickname(account.getNickname());
            SPreferences.get(mContext, phone_num).saveUserHead(account.getAvatar());
        }
    }

    /**
     * Callback type a host can implement to receive a DummyContent.DummyItem from this fragment.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
