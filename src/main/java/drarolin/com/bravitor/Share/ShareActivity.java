/*
 * Drives the screen that lists a device's share users, from one DeviceEntity passed in under the
 * "device_status" extra. onCreate sends getDrarolinShareUser with the token and device SN held in
 * SPreferences, and the reply lands in onGetDrarolinShareUserSucc. That method refills
 * mShareUserList in place and then starts the phone-number query. onRestart sends the same listing
 * request again, so the list is re-read whenever the screen comes back to the front. Tapping an
 * entry passes it, together with device data, to ShareUserDetailActivity. The controller is
 * attached at the end of onCreate and detached in onDestroy.
 */
package drarolin.com.bravitor.Share;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.RemoveShareUserEntity;
import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.bean.YDShareUser;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQuerySharedDeviceEntity;
import com.drarolin.net.library.phone.bean.AppRemoveSharedDeviceEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.json_bean.AppQueryAidBindParams;
import com.drarolin.net.library.phone.okhttp.OkHttpCallback;
import com.drarolin.net.library.phone.okhttp.OkHttpUtils;
import com.drarolin.net.library.phone.view.AppRemoveSharedDeviceReqView;
import com.drarolin.net.library.phone.view.GetDrarolinShareUserView;

import drarolin.com.bravitor.BaseActivity;
import drarolin.com.bravitor.R;
import drarolin.com.bravitor.ShareInfoActivity;
import drarolin.com.bravitor.adapter.ShareDeviceAdapter;
import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the accounts this device is shared with. The list comes from getDrarolinShareUser. A second
 * request, AppQuerySharedDeviceReq, then fills in each entry's app_aid and app_uid by matching
 * phone numbers.
 */
public class ShareActivity extends BaseActivity implements DrarolinView, AppRemoveSharedDeviceReqView, View.OnClickListener, GetDrarolinShareUserView {

    /**
     * Bound in initView; mBtnShare and btnAddShare route their clicks to this activity's onClick.
     */
    Toolbar mToolbar;
    ImageView mDeviceImg;
    Button mBtnShare;
    LinearLayout mUserShareView;
    ListView mUserList;
    ImageView btnAddShare;

    /**
     * Taken from the "device_status" extra in onCreate; if that extra is absent this stays null
     * and queryDrarolinShareList() returns early.
     */
    private DeviceEntity mDevice;
    private ShareDeviceAdapter mShareUserAdapter;
    /**
     * Passed to ShareDeviceAdapter in onCreate and later refilled with clear/addAll, so this one
     * instance is kept; the item click handler reads from it by position.
     */
    private List<AppQuerySharedDeviceEntity.ShareUser> mShareUserList = new ArrayList<>();
    private TextView mShareNumber;
    private Button mShareByWechat;
    private Button mShareBySms;
    private LinearLayout wxSharePicture;
    private Button mRefreshQrCode;
    private AppQuerySharedDeviceEntity.ShareUser mShareUser;
    private DrarolinController<DrarolinView> mController;
    private String dev_uid;
    private SPreferences preferences;
    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mDeviceImg = findViewById(R.id.device_img);
        mBtnShare = findViewById(R.id.btn_share);
        mUserShareView = findViewById(R.id.user_share_list_view);
        mUserList = findViewById(R.id.user_list);
        btnAddShare = findViewById(R.id.btn_add_share);
        mShareNumber = findViewById(R.id.share_number);
        mBtnShare.setOnClickListener(this);
        btnAddShare.setOnClickListener(this);
    }

    /**
     * Reads app_uid, app_envid and token from YDPreferences; if any of them or mDevice is null,
     * nothing is sent and the entries keep no app_aid or app_uid. The app_aid sent is the device's
     * bound one, not a share user's.
     */
    private void queryDrarolinShareList(){
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();

        if(app_uid == null || app_envid == null || mDevice == null || token == null){
            return;
        }
        String app_aid = mDevice.getBindDeviceData().getApp_aid();
        queryDrarolinShareList(app_uid, app_envid, app_aid, token);
    }

    private void removeShareUser(){
        if(mShareUser == null || dev_uid == null){
            return;
        }
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        String app_aid = mShareUser.getApp_aid();

        mController.AppRemoveSharedDeviceReq(app_uid, app_envid, token, app_aid);
    }

    /**
     * Sends a "remove_account" message carrying this app's MQTT client id and the share user's
     * app_uid to the topic MqttUtils builds from dev_uid, shows a toast and closes the screen.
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

    /**
     * The add button passes only the device's dev_uid. The share button forwards the DeviceEntity
     * under the same "device_status" key this screen received it with.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_share) {
            Intent intent = new Intent(ShareActivity.this, AddShareUserActivity.class);
            intent.putExtra("dev_uid", mDevice.getBindDeviceData().getDev_uid());
            startActivity(intent);
        } else if (view.getId() == R.id.btn_share) {
            Intent intent = new Intent(ShareActivity.this, ShareInfoActivity.class);
            if (mDevice != null) {
                intent.putExtra("device_status", mDevice);
            }
            startActivity(intent);
        }
    }

    /**
     * initView runs before setSupportActionBar because mToolbar must already be bound. The listing
     * request uses the token and SN stored in SPreferences, not data from mDevice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_share);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDevice = (DeviceEntity) getIntent().getSerializableExtra("device_status");
        preferences = SPreferences.get(getApplicationContext());
        // This final local shadows the field, and the item click handler captures it for its SN
        // fallback.
        final SPreferences preferences = SPreferences.get(this);
        String token = preferences.getToken();
        String device_sn = preferences.getDeviceSn();
        Logger.ee("getDrarolinShareUser deviceSn:" + device_sn);
        DrarolinInterfaceEntity.initSDK(getApplicationContext()).getDrarolinShareUser(token, device_sn, this);

        showLoading();

        mShareUserAdapter = new ShareDeviceAdapter(this, mShareUserList);
        mUserList.setAdapter(mShareUserAdapter);

        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShareActivity.this, ShareUserDetailActivity.class);
                AppQuerySharedDeviceEntity.ShareUser shareUser = mShareUserList.get(position);
                String nickName = shareUser.getNickname();
                String phoneNum = shareUser.getPhone_num();
                String deviceSn = shareUser.getDeviceSn();
                // An entry with a null or empty SN falls back to the stored device SN; for
                // example, a YDShareUser whose sn is "" opens the detail screen with
                // preferences.getDeviceSn().
                if(deviceSn == null || deviceSn.isEmpty()){
                    deviceSn = preferences.getDeviceSn();
                }
                String dev_uid = mDevice.getBindDeviceData().getDev_uid();

                // These extra keys are the ones ShareUserDetailActivity reads. The shareUser carries
                // an app_aid and app_uid only if AppQuerySharedDeviceReq matched its phone number.
                intent.putExtra("shareUser", shareUser);
                intent.putExtra("dev_uid", dev_uid);
                intent.putExtra("app_aid", mDevice.getBindDeviceData().getApp_aid());
                intent.putExtra("is_device_online", mDevice.isDeviceOnline());
                intent.putExtra("device_sn", deviceSn);
                intent.putExtra("phone_num", phoneNum);
                intent.putExtra("shareNickName", nickName);
                startActivity(intent);
            }
        });

        // Created after the list setup; onDestroy detaches it.
        mController = new DrarolinController<>();
        mController.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.detachView();
    }

    /**
     * Only code 1 with a non-empty array rebuilds the list. Each YDShareUser's numeric id becomes
     * a string share number (id 7 gives "7"), and its phone, user name and SN are copied over. An
     * empty array or any other code clears the list, so stale entries disappear, yet it still
     * shows both views.
     */
    @Override
    public void onGetDrarolinShareUserSucc(YDBase<YDShareUser[]> response) {
        Logger.ee("onGetDrarolinShareUserSucc success: " + response.toString());
        int code = response.getCode();
        if(code == 1) {
            YDShareUser[] data = response.getData();
            if (data.length > 0) {
                List<AppQuerySharedDeviceEntity.ShareUser> shareUserList = new ArrayList<>();
                for (YDShareUser ydShareUser : data) {
                    Logger.ee("ydShareUser: " + ydShareUser.toString());
                    AppQuerySharedDeviceEntity.ShareUser shareUser = new AppQuerySharedDeviceEntity.ShareUser();
                    shareUser.setShareNumber(ydShareUser.getId() + "");
                    shareUser.setPhone_num(ydShareUser.getPhone_number());
                    shareUser.setNickname(ydShareUser.getUser_name());
                    shareUser.setDeviceSn(ydShareUser.getSn());
                    shareUserList.add(shareUser);
                }
                // Clearing before addAll keeps repeated replies, such as those after onRestart,
                // from duplicating entries.
                mShareUserList.clear();
                mShareUserList.addAll(shareUserList);

                mUserShareView.setVisibility(View.VISIBLE);
                mUserList.setVisibility(View.VISIBLE);
                mShareUserAdapter.notifyDataSetChanged();

                // Runs only after the list is filled, because the phone-number matching walks
                // mShareUserList.
                queryDrarolinShareList();
            } else {
                mShareUserList.clear();
                mUserShareView.setVisibility(View.VISIBLE);
                mUserList.setVisibility(View.VISIBLE);
                mShareUserAdapter.notifyDataSetChanged();
            }
        }else {
            mShareUserList.clear();
            mUserShareView.setVisibility(View.VISIBLE);
            mUserList.setVisibility(View.VISIBLE);
            mShareUserAdapter.notifyDataSetChanged();
        }
        // Reached from every branch, so loading ends whatever the reply code.
        hideLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the listing request again with fresh SPreferences values, so additions or removals
     * made on the next screens show up on return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        final SPreferences preferences = SPreferences.get(this);
        String token = preferences.getToken();
        String device_sn = preferences.getDeviceSn();
        Logger.ee("onRestart getDrarolinShareUser deviceSn:" + device_sn);
        DrarolinInterfaceEntity.initSDK(getApplicationContext()).getDrarolinShareUser(token, device_sn, this);
    }

    /**
     * Posts the four credentials as AppQueryAidBindParams to "api/v2/AppQuerySharedDeviceReq", and
     * the JSON reply is parsed by hand in onSuccess.
     */
    private void queryDrarolinShareList(String app_uid, String app_envid, String app_aid, String token){
        AppQueryAidBindParams mAppQueryAidBindParams = new AppQueryAidBindParams();
        mAppQueryAidBindParams.setApp_uid(app_uid);
        mAppQueryAidBindParams.setApp_envid(app_envid);
        mAppQueryAidBindParams.setApp_aid(app_aid);
        mAppQueryAidBindParams.setToken(token);

        OkHttpUtils.getInstance(this).post(mAppQueryAidBindParams, "api/v2/AppQuerySharedDeviceReq", new OkHttpCallback () {
            @Override
            public void onFailure(IOException e) {
                // A failure is only logged, and the entries then keep no app_aid or app_uid.
                Logger.ee("AppQuerySharedDeviceReq onFailure " +String.valueOf(e));
            }

            @Override
            public void onSuccess(JSONObject obj) {
                // Reads errcode, errmsg and content.num. A missing key throws JSONException, which
                // the catch below logs.
                BaseAppEntity entity = new AppQuerySharedDeviceEntity();
                try {
                    int errcode = obj.getInt("errcode");
                    String errmsg = obj.getString("errmsg");
                    JSONObject contentObject = obj.getJSONObject("content");
                    int num = contentObject.getInt("num");

                    AppQuerySharedDeviceEntity.Content content = new AppQuerySharedDeviceEntity.Content();
                    content.setNum(num);

                    List<AppQuerySharedDeviceEntity.ShareUser> shareUserList = new ArrayList<>();
                    entity.setErrcode(errcode);
                    entity.setErrmsg(errmsg);

                    // A num of 0 ends parsing before "list" is read, so no entry gains an app_aid
                    // or app_uid.
                    if(num == 0){
                        return ;
                    }

                    // "list" is a JSON object keyed by share number, not an array. Each key
                    // overwrites the parsed user's shareNumber.
                    JSONObject listObject = contentObject.getJSONObject("list");
                    Iterator it = listObject.keys();

                    while(it.hasNext()) {
                        String shareNum = (String) it.next();

                        AppQuerySharedDeviceEntity.ShareUser shareUser = GsonUtils.fromJson(listObject.getJSONObject(shareNum).toString(), AppQuerySharedDeviceEntity.ShareUser.class);
                        shareUser.setShareNumber(shareNum);
                        shareUserList.add(shareUser);

                        // copy the app_aid and app_uid onto the listed user with the same phone number
                        for(int i = 0; i < mShareUserList.size(); i++){
                            // A reply user with a null phone matches nothing. Every listed entry
                            // with an equal phone is updated, and if two keys carry the same
                            // phone, the one iterated last wins.
                            if(shareUser.getPhone_num() != null){
                                if(shareUser.getPhone_num().equals(mShareUserList.get(i).getPhone_num())){
                                    mShareUserList.get(i).setApp_aid(shareUser.getApp_aid());
                                    mShareUserList.get(i).setApp_uid(shareUser.getApp_uid());
                                }
                            }
                        }
                    }

                    Logger.ee("AppQuerySharedDeviceReq mShareUserList " +String.valueOf(mShareUserList));
                }catch (Exception e){
                    // The catch covers any parsing failure. Entries updated before the failure
                    // keep their new values.
                    Logger.ee("AppQuerySharedDeviceReq Exception " +String.valueOf(e));
                }
            }
        });
    }
}
