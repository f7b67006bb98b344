/*
 * Drives the Wi-Fi setup choice screen. On creation it reads the app uid, env id and token from
 * YDPreferences and asks the controller for an aid; when that reply arrives it requests a scan
 * token with the ssid and password taken from the launching intent. The aid and scan token are
 * kept in fields and handed, with the Wi-Fi credentials and nickname, to whichever follow-up
 * screen the user picks. Results from those screens are passed back to this activity's caller, and
 * the activity closes.
 */
package drarolin.com.bravitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppAidEntity;
import com.drarolin.net.library.phone.bean.AppBarcodeReqEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppAidReqView;
import com.drarolin.net.library.phone.view.AppBarcodeReqView;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.wifi.AppContants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * This activity provides two buttons, one is used for bringing up ShowQRcodeActivity,
 * another one is for connecting the device: it brings up ConnectWifiTipActivity on
 * Android 9 and above, or QueryDeviceApListActivity on older versions.
 *
 * It requests the aid and the wifi scan code when created.
 */
@SuppressLint("StaticFieldLeak")
public class ConfigWifiModeActivity extends BaseActivity implements DrarolinView, AppAidReqView, AppBarcodeReqView, View.OnClickListener {

    Toolbar mToolbar;
    ImageView mImgQRcode;

    Button config_wifi_mode_connect_device;
    ProgressBar mBuildProgress;

    ImageButton qrcodeMode;
    LinearLayout spinnerContainerSpace1;
    ImageView config_wifi_image;

    TextView open_config_wifi_mode_title;

    private WifiManager wifiManager;
    private SPreferences preferences;

    private String mSsid;
    private String mPassword;
    private String mPhoneConnectWifi;

    /**
     * Null until onAppAidReqSuccess runs. The connect button checks it to decide whether a retry
     * starts from the aid request or the barcode request.
     */
    private String mAid;
    /**
     * Null until onAppBarcodeReqSuccess stores the token. A null or empty value blocks the connect
     * button.
     */
    private String mScanCode;
    private String mAppUid;
    private String mAppEnvid;
    private String mToken;

    private String deviceNickName;

    private int configScanCount = 0;
    private int mScanCount = 0;

    /**
     * Created and attached in onCreate and detached in onDestroy. Its request callbacks arrive
     * through the view methods below.
     */
    private DrarolinController<DrarolinView> mController;

    /**
     * Must run after setContentView, because findViewById needs the inflated layout. Only the
     * QR-code button and the connect button get this activity as their click listener.
     */
    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mImgQRcode = findViewById(R.id.imgQRcode);
        config_wifi_mode_connect_device = findViewById(R.id.config_wifi_mode_connect_device);
        mBuildProgress = findViewById(R.id.build_progress);
        qrcodeMode = findViewById(R.id.qrcode_mode);
        spinnerContainerSpace1 = findViewById(R.id.spinner_container_space1);
        config_wifi_image = findViewById(R.id.config_wifi_image);
        open_config_wifi_mode_title = findViewById(R.id.open_config_wifi_mode_title);

        config_wifi_mode_connect_device.setOnClickListener(this);
        qrcodeMode.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_config_wifi_mode);



        initView();
        setSupportActionBar(mToolbar);

        mController = new DrarolinController<>();
        mController.attachView(this);

        // Only a "zh" language code gets the 18sp title and the config_wifi image. Every other
        // locale, such as "en" or "fr", gets 16sp and the _en image.
        Locale currentLanguage = LocaleLanguageUtils.getLanguageLocale(getApplicationContext());
        Logger.ee("ConfigWifiModeActivity currentLanguage:" + currentLanguage.getLanguage());
        if (currentLanguage.getLanguage().equals("zh")) {
            open_config_wifi_mode_title.setTextSize(18);
            config_wifi_image.setImageResource(R.mipmap.config_wifi);
        } else {
            open_config_wifi_mode_title.setTextSize(16);
            config_wifi_image.setImageResource(R.mipmap.config_wifi_en);
        }

        // These three credentials are read once and reused by every later aid and barcode request,
        // including retries from the connect button.
        mAppUid = YDPreferences.get().getAppUid();
        mAppEnvid = YDPreferences.get().getAppEnvid();
        mToken = YDPreferences.get().getToken();
        mController.AppAidReq(mAppUid, mAppEnvid, mToken);

        // This is safe only after setSupportActionBar above; before that call there is no action
        // bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras leave these fields null. The null is then forwarded unchanged in the
        // barcode request and in the extras for the next screens.
        Intent intent = getIntent();
        mSsid = intent.getStringExtra("ssid");
        mPassword = intent.getStringExtra("password");
        mPhoneConnectWifi = intent.getStringExtra("phoneWifi");

        deviceNickName = intent.getStringExtra("deviceNickName");
        Logger.ee("ShowQRcodeActivity onCreate deviceNickName:" + deviceNickName);

        // Uses the application context so the service is not tied to this activity. If Wi-Fi is
        // off, the activity only asks to switch it on and does not wait for the radio to come up.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pressing the toolbar up arrow finishes the activity without setting a result. Other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.detachView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void finish() {
        // mScanCode is cleared after super.finish(), so a token obtained on this screen is not
        // kept in the field. The static copy in AppContants is left untouched.
        super.finish();

        mScanCode = null;

        Logger.ii("Config Wifi Activity finish");
    }

    /**
     * Request code 1 comes from ShowQRcodeActivity or QueryDeviceApListActivity, and 2 comes from
     * ConnectWifiTipActivity. For either code, RESULT_OK or RESULT_CANCELED is copied to this
     * activity's result and the activity closes. Any other result code leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }else if(requestCode == 1 && resultCode == RESULT_CANCELED){
            setResult(RESULT_CANCELED);
            finish();
        }else if(requestCode == 2 && resultCode == RESULT_CANCELED){
            setResult(RESULT_CANCELED);
            finish();
        }else if(requestCode == 2 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }

    }


    @Override
    public void onAppAidReqSuccess(BaseAppEntity baseAppEntity) {
        // The aid is taken from the reply content and then immediately chained into the barcode
        // request. A null entity ends the chain, and only the connect button's retry restarts it.
        AppAidEntity appAidEntity = (AppAidEntity) baseAppEntity;
        if (appAidEntity != null) {
            Logger.ee("onAppAidReqSuccess " + appAidEntity.toString());
            mAid = appAidEntity.getContent().getAid();
            mController.AppBarcodeReq(mAppUid, mAppEnvid, mAid, mToken, mSsid, mPassword);
        }
    }

    @Override
    public void onAppBarcodeReqSuccess(BaseAppEntity baseAppEntity) {
        AppBarcodeReqEntity appBarcodeReqEntity = (AppBarcodeReqEntity) baseAppEntity;
        if (appBarcodeReqEntity != null) {
            Logger.ee("onAppBarcodeReqSuccess " + appBarcodeReqEntity.toString());
            // The token goes both into the field used for the next screens' extras and into the
            // static AppContants.scanToken, where other classes can read it.
            mScanCode = appBarcodeReqEntity.getContent().getScan_token();
            AppContants.scanToken = appBarcodeReqEntity.getContent().getScan_token();
        }
    }

    @Override
    public void onRequestError(String error, String methodName) {
        // Failures are only logged; neither request is retried here. Recovery depends on the user
        // pressing the connect button while mScanCode is still unset.
        Logger.ee("errorMsg:" + error + " methodName:" + methodName);
    }

    @Override
    public void onClick(View view) {
        // This path does not wait for the requests. If the replies have not arrived, mAid and
        // mScanCode are passed as null.
        if (view.getId() == R.id.qrcode_mode) {
            Intent intent = new Intent(ConfigWifiModeActivity.this, ShowQRcodeActivity.class);
            intent.putExtra("ssid", mSsid);
            intent.putExtra("password", mPassword);
            intent.putExtra("deviceNickName", deviceNickName);
            intent.putExtra("mAid", mAid);
            intent.putExtra("mScanCode", mScanCode);
            Logger.ii("WifiActivity qrcode_mode.setOnClickListener mAid:" + mAid + " mScanCode:" + mScanCode);

            startActivityForResult(intent, 1);
        } else if(view.getId() == R.id.config_wifi_mode_connect_device){

            // A missing scan code means the barcode reply has not arrived yet. The click is not
            // queued: the user must tap again once the code is set. Without an aid, the aid is
            // re-requested and the barcode request follows from onAppAidReqSuccess.
            if(mScanCode == null || mScanCode.equals("") || mScanCode.isEmpty()){
                Toast.makeText(ConfigWifiModeActivity.this , getResources().getString(R.string.creating_wifi_scan_code) , Toast.LENGTH_SHORT).show();
                //check network
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return ping();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (!result){
                            Toast.makeText(ConfigWifiModeActivity.this , getResources().getString(R.string.network_error) , Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // If an aid is already held, only the barcode request is re-sent.
                        if (mAid == null){
                            mController.AppAidReq(mAppUid, mAppEnvid, mToken);
                        } else {
                            mController.AppBarcodeReq(mAppUid, mAppEnvid, mAid, mToken, mSsid, mPassword);
                        }
                    }
                }.execute();
                return;
            }

            //android 9 and above
            Logger.ii("sdkInt= " + Build.VERSION.SDK_INT);
            // On API 28 (Android 9) and higher, control goes to the tip screen; lower levels go to
            // the AP list screen.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ){

                //cancel connectivity broadcast listener
                Intent cancelConnectListenerIntent = new Intent("com.drarolin.cancel.listener");
                sendBroadcast(cancelConnectListenerIntent);

                Intent intent = new Intent(ConfigWifiModeActivity.this, ConnectWifiTipActivity.class);
                // The scan token's extra key is "scanCode" here but "mScanCode" for
                // QueryDeviceApListActivity and ShowQRcodeActivity, so each receiver must read its
                // own key.
                intent.putExtra("scanCode", mScanCode);
                intent.putExtra("aid", mAid);
                intent.putExtra("deviceNickName", deviceNickName);
                intent.putExtra("ssid", mSsid);
                intent.putExtra("password", mPassword);

                startActivityForResult(intent , 2);
            }else{
                Intent intent = new Intent(ConfigWifiModeActivity.this, QueryDeviceApListActivity.class);

                intent.putExtra("ssid", mSsid);
                intent.putExtra("password", mPassword);
                intent.putExtra("mScanCode", mScanCode);
                intent.putExtra("deviceNickName", deviceNickName);
                intent.putExtra("aid", mAid);
                // Only this older-version path passes the phone Wi-Fi extra along.
                intent.putExtra("phoneWifi", mPhoneConnectWifi);

                startActivityForResult(intent , 1);
                Logger.ii("WifiActivity qrcode_mode.setOnClickListener mAid:" + mAid + " mScanCode:" + mScanCode);
            }

        }
    }

    /**
     * Checks reachability by running the system ping command once against a fixed host. It returns
     * true only when the process exits with status 0. IOException, InterruptedException and
     * non-zero exits all return false.
     */
    public boolean ping() {

        String result = null;
        Process p = null;
        try {
            String ip = "www.baidu.com";// ping 的地址
            p = Runtime.getRuntime().exec("ping -c 1 -w 500 " + ip);// ping网址1次
            // 读取ping的内容
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // The whole output is read before waitFor, so the child process cannot stall on a full
            // output pipe. The text is only logged.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            drarolin.com.bravitor.utils.Logger.ii("------ping----- result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            if (status == 0) {
                // result is used only for the log line in the finally block.
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            // The process is destroyed on every path, including after the early return true.
            if (p != null) {
                p.destroy();
            }
            drarolin.com.bravitor.utils.Logger.dd("----result--- result = " + result);
        }
        return false;
    }


    /**
     * Required by DrarolinView. No loading indicator is shown, and mBuildProgress is never
     * touched.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Also required by the view interface. Successful replies are handled in the two typed
     * callbacks instead.
     */
    @Override
    public void onRequestSuccess() {

    }
}
