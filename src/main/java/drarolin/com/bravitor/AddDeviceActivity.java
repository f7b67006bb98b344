/*
 * Lets the user pick one of four device models and start Wi-Fi setup for it, and binds devices
 * that other users have shared. Each model button opens WifiActivity for a result with that
 * model's nickname, and an OK result closes this screen. A DrarolinController is attached in
 * onCreate and detached in onDestroy. The scan callback sends share requests through the
 * controller. Results arrive in the DrarolinView and AppReceiveShareReqView callbacks, which toast
 * the outcome and broadcast ACTION_ADD_AID_REQ_SUCCESS on success.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.bertsir.zbar.QrManager;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppReceiveShareEntity;
import com.drarolin.net.library.phone.bean.AppReceiveShareNumEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppReceiveShareReqView;

import drarolin.com.bravitor.utils.Logger;

import java.net.URLDecoder;

public class AddDeviceActivity extends BaseActivity implements DrarolinView, AppReceiveShareReqView, View.OnClickListener {
    /**
     * Receive-type tags sent to the controller: the barcode value for scans reported as type 1,
     * and the num value for share codes reported as type 5.
     */
    private static final String receive_type_bar = "barcode";
    private static final String receive_type_num = "num";
    /**
     * Request code that links the WifiActivity launches in onClick to the check in
     * onActivityResult.
     */
    private static final int CONFIG_WIFI = 1;
    ImageButton addDeviceK50;
    ImageButton addDeviceK51;
    ImageButton addDeviceK70;
    ImageButton addDeviceK71;
    private DrarolinController<DrarolinView> mController;

    private void initView() {
        addDeviceK50 = (ImageButton) findViewById(R.id.add_device_k50);
        addDeviceK51 = (ImageButton) findViewById(R.id.add_device_k51);
        addDeviceK70 = (ImageButton) findViewById(R.id.add_device_k70);
        addDeviceK71 = (ImageButton) findViewById(R.id.add_device_k71);

        addDeviceK50.setOnClickListener(this);
        addDeviceK51.setOnClickListener(this);
        addDeviceK70.setOnClickListener(this);
        addDeviceK71.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the Wi-Fi setup flow closes this screen; any other result leaves
        // the user on the model list to choose again.
        if (requestCode == CONFIG_WIFI) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onAppReceiveShareNumReqSuccess(AppReceiveShareNumEntity entity) {
        // On success, toasts the device uid followed by the success text and broadcasts
        // ACTION_ADD_AID_REQ_SUCCESS for any registered receivers. A null entity is ignored
        // without feedback.
        if ((entity != null)) {
            Logger.ee("onAppReceiveShareNumReqSuccess " + entity.toString());
            AppReceiveShareNumEntity.Content mContent = entity.getContent();
            String dev_uid = mContent.getDev_uid();
            String mAid = mContent.getAid();
            Toast.makeText(getApplicationContext(), dev_uid + getResources().getString(R.string.add_device_success), Toast.LENGTH_LONG).show();
            sendBroadcast(new Intent(AddDeviceSuccess.ACTION_ADD_AID_REQ_SUCCESS));
        }
    }

    @Override
    public void onAppReceiveShareReqSuccess(AppReceiveShareEntity entity) {
        // Same handling as the share-number callback, for the barcode request; both send the same
        // broadcast action.
        if ((entity != null)) {
            Logger.ee("onAppReceiveShareReqSuccess " + entity.toString());
            AppReceiveShareEntity.Content mContent = entity.getContent();
            String dev_uid = mContent.getDev_uid();
            String mAid = mContent.getAid();
            Toast.makeText(getApplicationContext(), dev_uid + getResources().getString(R.string.add_device_success), Toast.LENGTH_LONG).show();
            sendBroadcast(new Intent(AddDeviceSuccess.ACTION_ADD_AID_REQ_SUCCESS));
        }
    }

    @Override
    public void onClick(View view) {
        // The four branches differ only in the nickname string resource passed as the
        // "deviceNickName" extra. All use CONFIG_WIFI, so onActivityResult treats them alike.
        if (view.getId() == R.id.add_device_k50) {
            Intent configWifiIntent = new Intent(AddDeviceActivity.this, WifiActivity.class);
            configWifiIntent.putExtra("deviceNickName", getResources().getString(R.string.device_k50_nick_name));
            startActivityForResult(configWifiIntent, CONFIG_WIFI);
        } else if (view.getId() == R.id.add_device_k51) {
            Intent configWifiIntent = new Intent(AddDeviceActivity.this, WifiActivity.class);
            configWifiIntent.putExtra("deviceNickName", getResources().getString(R.string.device_k51_nick_name));
            startActivityForResult(configWifiIntent, CONFIG_WIFI);
        } else if (view.getId() == R.id.add_device_k70) {
            Intent configWifiIntent = new Intent(AddDeviceActivity.this, WifiActivity.class);
            configWifiIntent.putExtra("deviceNickName", getResources().getString(R.string.device_k70_nick_name));
            startActivityForResult(configWifiIntent, CONFIG_WIFI);
        } else if (view.getId() == R.id.add_device_k71) {
            Intent configWifiIntent = new Intent(AddDeviceActivity.this, WifiActivity.class);
            configWifiIntent.putExtra("deviceNickName", getResources().getString(R.string.device_k71_nick_name));
            startActivityForResult(configWifiIntent, CONFIG_WIFI);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_add_device);
        initView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The controller is created and bound to this view before any request can be sent;
        // onDestroy calls detachView to release that binding.
        mController = new DrarolinController<>();
        mController.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestError(String msg, String type) {
        // Only errors tagged with one of the two share request types produce the bind-failed
        // toast; errors of any other type are ignored here.
        if (type.equals("AppReceiveShareReq") || type.equals("AppReceiveShareNumReq")) {
            Toast.makeText(this, getResources().getString(R.string.bind_share_device_failed), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The loading and generic success callbacks required by DrarolinView do nothing on this
     * screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestSuccess() {

    }

    /**
     * Handles scan results: type 1 is treated as a barcode carrying an encoded share link, type 5
     * as a plain share code, and any other type is ignored.
     */
    private QrManager.OnScanResultCallback callback = new QrManager.OnScanResultCallback() {
        @Override
        public void onScanSuccess(int type, String result) {
            Logger.ee("QrManager onScanSuccess type=" + type + " result=" + result);
            // The variable names do not match the getters: mToken holds getAppUid, mAppid holds
            // getAppEnvid and mUid holds getToken. They are passed in this order to both
            // controller requests.
            String mToken = YDPreferences.get().getAppUid();
            String mAppid = YDPreferences.get().getAppEnvid();
            String mUid = YDPreferences.get().getToken();
            // All three preference values must be non-null, which is the signed-in check;
            // otherwise the scan is dropped without feedback.
            if (mToken != null && mAppid != null && mUid != null) { //判断是否登录
                if (type == 1) {   // 条形码扫描结果
                    // The payload is URL-encoded Base64, so it is URL-decoded first; "%" escapes
                    // are not valid Base64. The value kept starts 7 characters after the first
                    // "?". For example, "a?share=XYZ" has "?" at 1, so the cut starts at 8 and
                    // gives "XYZ". A code without a "?", or too short to hold the six characters
                    // after it, is no share code.
                    String result_ = URLDecoder.decode(result); //URL解码
                    // Flag 0 is Base64.DEFAULT. The decoded bytes are turned into a String using
                    // the platform default charset.
                    byte[] basic = Base64.decode(result_, 0);
                    result_ = new String(basic); //Base64解码
                    int index_ = result_.indexOf("?");
                    if (index_ < 0 || index_ + 7 > result_.length()) {
                        Toast.makeText(AddDeviceActivity.this, getResources().getString(R.string.bind_share_device_failed), Toast.LENGTH_LONG).show();
                        return;
                    }
                    String mResult = result_.substring(index_ + 7, result_.length());
                    Logger.ii("result_ = " + result_ + " substring = " + mResult);
                    // The barcode path puts the extracted suffix in the last argument and null in
                    // the share-code slot; the type 5 path swaps these, passing the raw scan text
                    // and null.
                    mController.AppReceiveShareReq(mToken, mAppid, mUid, receive_type_bar, null, mResult);  //快速绑定
                } else if (type == 5) { // 分享码结果
                    mController.AppReceiveShareNumReq(mToken, mAppid, mUid, receive_type_num, result, null);  //快速绑定
                }
            }
        }
    };


}
