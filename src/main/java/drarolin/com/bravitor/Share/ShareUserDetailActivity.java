/*
 * Removes one share user from the device. onCreate loads the entry and its context (dev_uid,
 * phone, SN, nickname) from intent extras. The first delete is keyed by phone number and SN. The
 * second is keyed by the app_aid stored on mShareUser, and dev_uid picks the MQTT topic for the
 * final notice. The controller carries the second request and lives from onCreate to onDestroy.
 */
package drarolin.com.bravitor.Share;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.RemoveShareUserEntity;
import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQuerySharedDeviceEntity;
import com.drarolin.net.library.phone.bean.AppRemoveSharedDeviceEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppRemoveSharedDeviceReqView;
import com.drarolin.net.library.phone.view.DeleteShareDrarolinView;
import com.drarolin.view.library.dialog.DialogCallback;

import drarolin.com.bravitor.BaseActivity;
import drarolin.com.bravitor.R;
import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;

/**
 * Shows one share user and removes them. Removal runs in this order: confirm dialog,
 * deleteDrarolinShare by phone number, then on code 1 AppRemoveSharedDeviceReq by app_aid, then on
 * success an MQTT notice to the device and finish.
 */
public class ShareUserDetailActivity extends BaseActivity implements DrarolinView, AppRemoveSharedDeviceReqView, View.OnClickListener, DeleteShareDrarolinView {
    Toolbar toolbar;
    TextView ydShareNameContent;
    TextView ydSharePhoneNumContent;
    LinearLayout btn_delete;
    private AppQuerySharedDeviceEntity.ShareUser mShareUser;
    private DrarolinController<DrarolinView> mController;
    /**
     * These defaults can become null, because onCreate overwrites them with getStringExtra, which
     * returns null when a key is missing. That is why the checks below test both null and empty.
     */
    private String dev_uid = "";
    private String app_aid = "";
    private String shareUserNick = "";
    private Boolean is_device_online = false;
    private String phoneNum = "";
    private String device_sn = "";

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        ydShareNameContent = findViewById(R.id.yd_share_name_content);
        ydSharePhoneNumContent = findViewById(R.id.yd_share_phone_num_content);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
    }

    /**
     * The local app_aid shadows the field and comes from mShareUser. It is set only if
     * ShareActivity's phone-number match succeeded, so the request may carry a null app_aid.
     */
    private void removeShareUser(){
        if(mShareUser == null){
            return;
        }
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        String app_aid = mShareUser.getApp_aid();
        Logger.ee("removeShareUser appUid: " + app_uid + " appEnvid:" + app_envid + " appAid:" + app_aid);
        mController.AppRemoveSharedDeviceReq(app_uid, app_envid, token, app_aid);
    }

    /**
     * Publishes the "remove_account" message with this app's client id and the removed user's
     * app_uid to the topic built from dev_uid, then toasts and closes. The closed screen makes
     * ShareActivity's onRestart reload the list.
     */
    @Override
    public void onAppRemoveSharedDeviceSuccess(BaseAppEntity response) {
        AppRemoveSharedDeviceEntity entity = (AppRemoveSharedDeviceEntity) response;
        if (entity != null) {
            RemoveShareUserEntity removeShareUserEntity = new RemoveShareUserEntity();
            removeShareUserEntity.setCmd("remove_account");
            String clientIds = MqttManager.getInstance(getApplicationContext()).getClientId();
            removeShareUserEntity.setClientId(clientIds);
            removeShareUserEntity.setRemoveId(mShareUser.getApp_uid());
            String json = GsonUtils.toJson(removeShareUserEntity);
            MqttManager.getInstance(getApplicationContext()).publish(MqttUtils.getAppPubAllTopic(dev_uid), json, false, 2);

            Toast.makeText(this, getResources().getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
            Logger.ii("onAppRemoveSharedDeviceSuccess " + entity.toString());
            finish();
            return;
        }
    }

    //请求失败
    @Override
    public void onRequestError(String code, String msg) {
        hideLoading();
        Logger.ee("onRequestError code:" + code + " msg:" + msg);
        // msg names the request, so the code itself is shown, as the share screen does.
        Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
    }

    //请求成功
    @Override
    public void onRequestSuccess() {
    }

    //显示加载中
    @Override
    public void showLoading() {

    }

    //隐藏加载中
    @Override
    public void hideLoading() {

    }

    @Override
    public void onClick(View view) {
        // Nothing is removed until the dialog's OK press; cancel only dismisses.
        if(view.getId() == R.id.btn_delete) {
            DialogUtil.get(this).getDialog(getString(R.string.sure_remove_share_account), true, new DialogCallback() {
                @Override
                public void onOkPress(Dialog dialog) {
                    dialog.dismiss();

                    final SPreferences preferences = SPreferences.get(ShareUserDetailActivity.this);
                    String token = preferences.getToken();
                    // A missing SN is replaced with the stored one and written back to the field,
                    // so a later attempt reuses it.
                    if(device_sn == null || device_sn.isEmpty()) {
                        device_sn = preferences.getDeviceSn();
                    }
                    Logger.ee("getDrarolinShareUser deviceSn:" + device_sn);
                    // The reply arrives in onDeleteShareSucc.
                    DrarolinInterfaceEntity.initSDK(getApplicationContext()).deleteDrarolinShare(token, device_sn, phoneNum, ShareUserDetailActivity.this);
                    showLoading();
                }

                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_share_user_detail);
        initView();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // These keys match the extras ShareActivity puts on its item-click intent.
        mShareUser = (AppQuerySharedDeviceEntity.ShareUser) getIntent().getSerializableExtra("shareUser");
        dev_uid = getIntent().getStringExtra("dev_uid");
        app_aid = getIntent().getStringExtra("app_aid");
        is_device_online = getIntent().getBooleanExtra("is_device_online", false);

        Logger.ii("AddNameActivity onCreate mShareUser:" + mShareUser + " app_aid:" + app_aid);
        phoneNum = getIntent().getStringExtra("phone_num");
        device_sn = getIntent().getStringExtra("device_sn");
        shareUserNick = getIntent().getStringExtra("shareNickName");
        // Each text view is set only when its value is non-empty; otherwise the layout's own text
        // stays.
        if(phoneNum != null && !phoneNum.isEmpty()) {
            ydSharePhoneNumContent.setText(phoneNum);
        }

        if(shareUserNick != null && !shareUserNick.isEmpty()) {
            ydShareNameContent.setText(shareUserNick);
        }

        mController = new DrarolinController<>();
        mController.attachView(this);
    }

    /**
     * Code 1 moves on to the app-side removal. Any other code shows the server's message and
     * leaves the screen open for a retry.
     */
    @Override
    public void onDeleteShareSucc(YDBase response) {
        Logger.ee("deleteDrarolinShare success: " + response.toString());
        int code = response.getCode();
        if(code == 1) {
            removeShareUser();
        }else {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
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
}
