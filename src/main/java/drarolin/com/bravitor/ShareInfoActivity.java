/*
 * Lets the user share a bound device with someone else by means of a share code. onCreate reads
 * the device from the "device_status" extra and sends a share request. The reply sets qrCode from
 * the share token and mShareNumberText from the share number, and both are displayed. The refresh
 * button repeats the request. The SMS button composes a text holding the share number and the last
 * four digits of the stored phone number. The picture button renders an off-screen card with the
 * QR and number into a bitmap and passes it to WXShare, which is registered in onStart and
 * unregistered in onDestroy.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.bertsir.zbar.QRUtils;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GlideUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQueryDeviceListEntity;
import com.drarolin.net.library.phone.bean.AppShareDeviceEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppShareDeviceReqView;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.SPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareInfoActivity extends BaseActivity implements AppShareDeviceReqView, View.OnClickListener {

    Toolbar mToolbar;

    ImageView mDeviceImg;
    TextView mShareNumber;
    Button mRefreshQrCode;

    Button mShareByWechat;

    Button mShareBySms;

    LinearLayout wxSharePicture;

    private DeviceEntity mDevice;

    /**
     * Supplies the stored phone number whose last four digits go into the SMS text.
     */
    private SPreferences preferences;
    private DrarolinController<DrarolinView> mController;


    /**
     * The most recent QR bitmap. It is shown in mDeviceImg, copied into the picture card and
     * recycled in onDestroy.
     */
    private Bitmap qrCode;
    private WXShare wxShare;
    /**
     * The raw share number from the latest successful reply. While it is null or empty, the SMS
     * branch shows a toast instead of composing.
     */
    private String mShareNumberText;

    private void createQrCode() {
        // The token and the cid come from the SDK's login, as on the other share screens.
        String token = YDPreferences.get().getToken();

        String cid = YDPreferences.get().getAppEnvid();

        // No request is sent without a device and a token, and the reply arrives in
        // onAppShareDeviceReqSuccess. The app uid, aid and device uid come from the device's bind
        // data, while cid is the env id.
        if (mDevice != null && token != null) {
            AppQueryDeviceListEntity.BindDeviceData deviceData = mDevice.getBindDeviceData();
            mController.AppShareDeviceReq(deviceData.getApp_uid(), cid, deviceData.getApp_aid(), token, deviceData.getDev_uid());
        }
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mDeviceImg = findViewById(R.id.device_img);
        mShareNumber = findViewById(R.id.share_number);
        mRefreshQrCode = findViewById(R.id.refresh_qr_code);
        mShareByWechat = findViewById(R.id.btn_share_by_wechat);
        mShareBySms = findViewById(R.id.btn_share_by_sms);
        wxSharePicture = findViewById(R.id.wx_share_picture);

        mRefreshQrCode.setOnClickListener(this);
        mShareByWechat.setOnClickListener(this);
        mShareBySms.setOnClickListener(this);

    }

    @Override
    public void onAppShareDeviceReqSuccess(BaseAppEntity entity) {
        // Each success overwrites the QR bitmap and both share-number fields, so a refresh
        // replaces the previous share code on screen.
        AppShareDeviceEntity aide = (AppShareDeviceEntity) entity;
        if (aide != null) {
            Logger.ee("onAppShareDeviceReqSuccess " + aide.toString());
            AppShareDeviceEntity.Content content = aide.getContent();
            String shareToken = content.getShare_token();
            String shareNum = content.getShare_num();
            mShareNumberText = shareNum;
            qrCode = QRUtils.getInstance().createQRCode(shareToken);
            GlideUtils.loadBitmap(this, qrCode, mDeviceImg);
            String label = getString(R.string.share_number);
            // The share_number string is used as a format pattern that receives the raw number.
            mShareNumber.setText(String.format(label, shareNum));
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share_by_sms) {

            if (mShareNumberText == null || mShareNumberText.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.share_code_invalidate), Toast.LENGTH_SHORT).show();
                return;
            }
            // A bare smsto: URI opens the SMS composer and leaves the recipient for the user to
            // choose.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

            String phoneNumber = preferences.getPhoneNumber();

            // Keeps the last four characters, so "13800001234" gives "1234".
            String phone_4num = phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());

            // The body is the app name in brackets, the phone label, those four digits, the
            // share-code label, the share number and a closing string.
            intent.putExtra("sms_body", "【" + getString(R.string.app_name) + "】 "+getResources().getString(R.string.phone_last_number) + phone_4num + getResources().getString(R.string.sms_share_number)
                    + mShareNumberText + getResources().getString(R.string.sms_share_from));
            startActivity(intent);
        } else if (v.getId() == R.id.refresh_qr_code) {
            createQrCode();
        } else if (v.getId() == R.id.btn_share_by_wechat) {
            // The card is inflated without a parent and never attached, so it must be measured and
            // laid out by hand before it can be drawn. UNSPECIFIED lets it take its natural size.
            View shareInfo = View.inflate(ShareInfoActivity.this, R.layout.show_deviceinfo_to_wx, null);
            shareInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            RelativeLayout sharelayout = (RelativeLayout) shareInfo.findViewById(R.id.shareinfo_layout);
            ImageView qr_image = (ImageView) shareInfo.findViewById(R.id.qr_image);
            qr_image.setImageBitmap(qrCode);
            TextView qr_code = (TextView) shareInfo.findViewById(R.id.qr_code);
            // The card copies the formatted label shown on screen, not the raw share number.
            qr_code.setText(mShareNumber.getText().toString().trim());
            // 手动调用layout方法来布局View，安卓的View类提供了layout方法用于自由布局，参数为左、上、右、下的点的坐标
            shareInfo.layout(0, 0, shareInfo.getMeasuredWidth(), shareInfo.getMeasuredHeight());

            // Only the inner RelativeLayout is captured, and by this point it has bounds from the
            // manual layout call.
            Bitmap bm = saveBitmap(sharelayout);

            wxShare.sharePicture(this, 0, bm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_share_info);
        initView();

        setSupportActionBar(mToolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mController = new DrarolinController<>();
        mController.attachView(this);

        // The device is read from the "device_status" extra, and the first share request goes out
        // right away.
        mDevice = (DeviceEntity) getIntent().getSerializableExtra("device_status");
        preferences = SPreferences.get(getApplicationContext());
        createQrCode();

        wxShare = new WXShare(this);

        // The listener only logs cancel, failure and success; nothing is shown to the user.
        wxShare.setListener(new OnResponseListener() {
            @Override
            public void onCancel() {
                Logger.dd(getResources().getString(R.string.share_cancel));
            }

            @Override
            public void onFail(String errorMsg) {
                Logger.dd(getResources().getString(R.string.share_failed));
            }

            @Override
            public void onSuccess() {
                Logger.dd(getResources().getString(R.string.share_success));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled here, after which neither the image view nor the picture card may
        // use it.
        if (qrCode != null) {
            qrCode.recycle();
        }
        mController.detachView();
        wxShare.unregister();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String code, String msg) {

    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the share helper each time the screen starts; onDestroy unregisters it.
        wxShare.register();
    }

    /**
     * Captures the layout's drawing cache as a bitmap.
     */
    public Bitmap saveBitmap(RelativeLayout layout) {
        //设置允许当前窗口保存缓存信息
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        // createBitmap copies the cache, so the returned bitmap stays usable after disabling the
        // cache below discards the original.
        Bitmap bm = Bitmap.createBitmap(layout.getDrawingCache());
        Logger.ee("saveBitmap bm=" + bm);
        layout.setDrawingCacheEnabled(false);// 禁止当前窗口缓存信息 :
        return bm;
    }

    //保存文件到指定路径
    public void saveBitmapTest(LinearLayout mLl) {//传入view即可
        // "HH" is the 24-hour clock, so 02:05:09 and 14:05:09 on the same day give different file
        // names.
        String picname = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
        //设置允许当前窗口保存缓存信息
        mLl.setDrawingCacheEnabled(true);

        // Captures the view the same way saveBitmap does, then draws the view again onto the copy
        // through a Canvas.
        mLl.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(mLl.getDrawingCache());
        Logger.ee("saveBitmap bm=" + bm);
        mLl.setDrawingCacheEnabled(false);// 禁止当前窗口缓存信息 :

        Canvas cas = new Canvas(bm);
        mLl.draw(cas);

        Logger.ee("保存图片");
        //获取SD卡的目录
        File filePath = Environment.getExternalStorageDirectory();//获取跟目录

        // Missing parent folders are created by mkdirs. If the path is still not a directory
        // afterwards, no file is written.
        String savePath = filePath + "/DCIM/Drarolin";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.isDirectory()) {//如果该路径是存在
            //创建文件
            File fileImg = new File(file, picname);
            try {
                FileOutputStream out = new FileOutputStream(fileImg);
                // PNG is lossless, so the quality value 90 has no effect. Write errors are only
                // printed, and the caller is not told.
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                Logger.ee("已经保存");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
