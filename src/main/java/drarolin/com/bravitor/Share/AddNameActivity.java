/*
 * Lets the user set a local nickname for an account the device is shared with, or revoke that
 * account's share. The share user and device id arrive as the "shareUser" and "dev_uid" intent
 * extras in onCreate, which also attaches the controller that onDestroy detaches. Save stores the
 * trimmed nickname under the share user's phone number and closes. Cancel asks for confirmation
 * and then sends a remove-shared-device request. On success it publishes a remove_account command
 * over MQTT to the device's topic before closing.
 */
package drarolin.com.bravitor.Share;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.RemoveShareUserEntity;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQuerySharedDeviceEntity;
import com.drarolin.net.library.phone.bean.AppRemoveSharedDeviceEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppRemoveSharedDeviceReqView;
import com.drarolin.view.library.dialog.DialogCallback;

import drarolin.com.bravitor.BaseActivity;
import drarolin.com.bravitor.R;
import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;

public class AddNameActivity extends BaseActivity implements DrarolinView, AppRemoveSharedDeviceReqView, View.OnClickListener {
    Toolbar mToolbar;
    EditText mShareUserNickName;

    private DrarolinController<DrarolinView> mController;
    Button saveShareUser;
    Button cancelShareUser;
    /**
     * Supplies three different keys: the phone number for nickname storage, app_aid for the server
     * removal request, and app_uid for the MQTT removeId.
     */
    private AppQuerySharedDeviceEntity.ShareUser mShareUser;
    /**
     * Replaced in onCreate by the "dev_uid" extra and used only to build the MQTT topic after a
     * successful removal.
     */
    private String dev_uid = "";

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mShareUserNickName = (EditText) findViewById(R.id.share_user_nick_name);
        saveShareUser = (Button) findViewById(R.id.save_share_user);
        cancelShareUser = (Button) findViewById(R.id.cancel_share_user);
        saveShareUser.setOnClickListener(this);
        cancelShareUser.setOnClickListener(this);
    }

    /**
     * Sends the removal with the app uid, environment id and token from YDPreferences. The
     * activity implements AppRemoveSharedDeviceReqView, and it handles the success result in
     * onAppRemoveSharedDeviceSuccess.
     */
    private void removeShareUser() {
        String appUid = YDPreferences.get().getAppUid();
        String appEnvid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        String app_aid = mShareUser.getApp_aid();
        mController.AppRemoveSharedDeviceReq(appUid, appEnvid, token, app_aid);
    }

    /**
     * The generic DrarolinView callbacks here do nothing, so loading and errors produce no visible
     * feedback on this screen.
     */
    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String errorCode, String method) {

    }

    @Override
    public void onAppRemoveSharedDeviceSuccess(BaseAppEntity baseAppEntity) {
        //移除设备后，需要告诉硬件移除信息
        AppRemoveSharedDeviceEntity removeEntity = (AppRemoveSharedDeviceEntity) baseAppEntity;
        // A null result skips the MQTT message, the toast and finish, so the screen stays open.
        if (removeEntity != null) {
            RemoveShareUserEntity removeUserEntity = new RemoveShareUserEntity();
            // The device is told which account to drop by its app_uid, not by the app_aid the
            // server request used, and the sender is identified by this app's MQTT client id.
            removeUserEntity.setCmd("remove_account");
            String clientId = MqttManager.getInstance(getApplicationContext()).getClientId();
            removeUserEntity.setClientId(clientId);
            removeUserEntity.setRemoveId(mShareUser.getApp_uid());
            String removeUser = GsonUtils.toJson(removeUserEntity);
            MqttManager.getInstance(getApplicationContext()).
                    publish(MqttUtils.getAppPubAllTopic(dev_uid), removeUser, false, 2);
            Toast.makeText(AddNameActivity.this, getResources().getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
            Logger.ii("onAppRemoveSharedDeviceSuccess " + removeEntity.toString());
            // Finishing comes last, so the device message and the toast are issued before the
            // screen closes.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_share_user) {
            // Trimming makes a whitespace-only entry such as "   " count as empty and be rejected.
            String userNickName = mShareUserNickName.getText().toString().trim();
            if (userNickName.isEmpty()) {
                Toast.makeText(AddNameActivity.this, getResources().getString(R.string.not_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // The nickname is kept locally, keyed by the share user's phone number, and is not
            // sent to the server.
            SPreferences.get(AddNameActivity.this, mShareUser.getPhone_num()).saveShareUserNick(userNickName);
            finish();
        } else if (view.getId() == R.id.cancel_share_user) {
            if (mShareUser == null) {
                return;
            }
            // The removal only starts from the dialog's OK button, and the dialog is dismissed
            // before the request is sent.
            DialogUtil.get(this).getDialog(getResources().getString(R.string.sure_cancel_share), true, new DialogCallback() {
                @Override
                public void onCancelPress(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onOkPress(Dialog dialog) {
                    dialog.dismiss();
                    removeShareUser();
                }
            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_add_name);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mShareUser = (AppQuerySharedDeviceEntity.ShareUser) getIntent().getSerializableExtra("shareUser");
        Logger.ii("AddNameActivity onCreate mShareUser:" + mShareUser);
        dev_uid = getIntent().getStringExtra("dev_uid");
        String nickname = mShareUser.getNickname();
        String weixin_nickname = mShareUser.getWeixin_nickname();
        String phone_num = mShareUser.getPhone_num();
        // Name precedence is the server nickname, then the WeChat nickname, then "". For example,
        // with nickname null and weixin_nickname "A", nickname becomes "A".
        if (nickname == null) {
            if (weixin_nickname == null) {
                nickname = "";
            } else {
                nickname = weixin_nickname;
            }
        }

        // The locally saved nickname prefills the field only when both remote names are missing. A
        // stored "B" appears when both are null, and the field stays blank when the server
        // nickname is "A".
        String shareUserNick = SPreferences.get(AddNameActivity.this, phone_num).getShareUserNick();
        if (shareUserNick == null || shareUserNick.isEmpty()) {

        } else {
            if (nickname.isEmpty()) {
                mShareUserNickName.setText(shareUserNick);
            }
        }
        // The controller is attached only at the end of onCreate, after the extras have been read
        // and the view has been filled.
        mController = new DrarolinController<DrarolinView>();
        mController.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        mController.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
