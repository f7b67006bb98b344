/*
 * Drives the screen that shows a setup QR code for a new device. onCreate sends an aid request
 * with the stored credentials. Its reply stores mAid and chains a barcode request that also
 * carries the ssid and password from the intent. The barcode reply stores the scan token and
 * renders a QR sized to the image view on an AsyncTask. If the view has no size yet, a global
 * layout listener starts the render later. The connect button, once mAid is set, opens
 * QueryBindActivity for a result that is passed straight back to this screen's caller.
 */
package drarolin.com.bravitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.bertsir.zbar.QRUtils;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GlideUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppAidEntity;
import com.drarolin.net.library.phone.bean.AppBarcodeReqEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppAidReqView;
import com.drarolin.net.library.phone.view.AppBarcodeReqView;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.SPreferences;

/**
 * The suppression covers the anonymous AsyncTask in CreateQRcode, which holds a reference to this
 * activity while it runs.
 */
@SuppressLint("StaticFieldLeak")
public class ShowQRcodeActivity extends BaseActivity implements DrarolinView, AppAidReqView, AppBarcodeReqView, View.OnClickListener {

    Toolbar mToolbar;
    ImageView mImgQRcode;
    Button mConnectDevice;
    ProgressBar mBuildProgress;


    private DrarolinController<DrarolinView> mController;
    /**
     * The credentials are read in onCreate and ssid and password come from the intent. mAid is
     * filled by the aid reply and gates the connect button.
     */
    private String mAppUid, mAppEnvid, mToken, mSsid, mPassword, mAid;
    private SPreferences preferences;

    /**
     * Scan token from the barcode reply; the layout listener does nothing until it is non-null.
     */
    private String mScanCode;

    private String deviceNickName;

    private void CreateQRcode(final String scanCode){
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // The QR is sized to the image view's current width and height, which is why the
                // callers first check that both are non-zero.
                Bitmap qrCode = QRUtils.getInstance().createQRCode(scanCode, mImgQRcode.getWidth(), mImgQRcode.getHeight());
                return qrCode;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Hiding the progress bar also marks the QR as rendered, which stops the layout
                // listener from starting another render.
                mBuildProgress.setVisibility(View.GONE);
                GlideUtils.loadBitmap(getApplicationContext(),bitmap,mImgQRcode);
                Logger.ee("CreateQRcode onPostExecute setBitmap");
            }
        }.execute();
    }


    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mImgQRcode = findViewById(R.id.imgQRcode);
        mConnectDevice = findViewById(R.id.connect_device);
        mBuildProgress = findViewById(R.id.build_progress);
        mConnectDevice.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1, used for QueryBindActivity, is handled. Its OK or cancel result is
        // passed back to this screen's caller and the screen closes.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }else if(requestCode == 1 && resultCode == Activity.RESULT_CANCELED){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onAppAidReqSuccess(BaseAppEntity entity) {
        AppAidEntity aid = (AppAidEntity) entity;
        if (aid != null) {
            Logger.ee("onAppAidReqSuccess " + aid.toString());
            mAid = aid.getContent().getAid();
            // The barcode request needs the aid, so it is chained from this reply rather than sent
            // from onCreate.
            mController.AppBarcodeReq(mAppUid, mAppEnvid, mAid, mToken, mSsid, mPassword);
        }
    }

    @Override
    public void onAppBarcodeReqSuccess(BaseAppEntity entity) {
        AppBarcodeReqEntity barcode = (AppBarcodeReqEntity) entity;
        if (barcode != null) {
            Logger.ee("onAppBarcodeReqSuccess " + barcode.toString());

            mScanCode = barcode.getContent().getScan_token();

            // If the view has not been laid out yet, the render is left to the layout listener
            // added in onCreate.
            if(mImgQRcode.getWidth() != 0 && mImgQRcode.getHeight()!= 0){
                CreateQRcode(mScanCode);
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String code, String msg) { }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_device:

                // mAid stays null until the aid reply arrives, so an early tap only tells the user
                // the code is still being created.
                if (mAid == null) {
                    Toast.makeText(this, getResources().getString(R.string.creating_qr_code), Toast.LENGTH_SHORT).show();
                } else {
                    Intent queryIntent = new Intent(this, QueryBindActivity.class);
                    queryIntent.putExtra("aid", mAid);
                    queryIntent.putExtra("deviceNickName", deviceNickName);
                    // Request code 1 is the one matched in onActivityResult.
                    startActivityForResult(queryIntent, 1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_show_qrcode);
        initView();
        setSupportActionBar(mToolbar);

        mController = new DrarolinController<>();
        mController.attachView(this);

        preferences = SPreferences.get(getApplicationContext());
        mAppUid = YDPreferences.get().getAppUid();
        mAppEnvid = YDPreferences.get().getAppEnvid();
        mToken = YDPreferences.get().getToken();

        // Starts the chain of aid reply, then barcode reply, then QR rendering.
        mController.AppAidReq(mAppUid, mAppEnvid, mToken);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent data = getIntent();

        mSsid = data.getStringExtra("ssid");
        mPassword = data.getStringExtra("password");
        deviceNickName = data.getStringExtra("deviceNickName");
        Logger.ee("ShowQRcodeActivity onCreate deviceNickName:"+deviceNickName);

        // Handles a scan token that arrives before the view has a size. Each layout pass retries
        // until a finished render has hidden the progress bar.
        mImgQRcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mScanCode == null) return;
                if (mBuildProgress.getVisibility() != View.GONE) {
                    CreateQRcode(mScanCode);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.detachView();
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
}
