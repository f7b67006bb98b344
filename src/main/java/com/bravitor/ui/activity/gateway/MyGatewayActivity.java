/*
 * Shows one gateway's details for the lock passed in as EXTRA_LOCK and acts as the hub for its
 * settings screens. Each onResume schedules a delayed load. The gateway info request fills the SN
 * and version fields, then starts an update check whose status decides the new-version tip and
 * whether the upgrade screen may be opened. Voice level is chosen in a bottom popup with a
 * three-item wheel and saved to the server. Name and device-count changes from other screens
 * arrive as GatewayHolder events. Most click targets open another activity with the current
 * gateway in EXTRA_GATEWAY.
 */
package com.bravitor.ui.activity.gateway;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.GatewayHolder;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.httpresult.CheckGatewayStateResult;
import com.bravitor.c01.httpresult.GetGatewayResult;
import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.net.ErrorMessages;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.net.ResultCallback;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.VersionUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import picker.wheel.adapter.WheelAdapter;

/**
 * 说明 展示已连接的网关
 */
public class MyGatewayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * SN of the loaded gateway. It stays null until the info request succeeds, and
     * checkGatewayUpdate sends nothing while it is null.
     */
    String gatewayId = null;
    //可以升级
    boolean upgradeAllowed = true;
    //网关实体
    Gateway gateway;
    //门锁实体
    Lock lock;
    //网关SN
    TextView snView;
    //网关固件版本
    TextView versionView;
    //备注(网关昵称)
    private TextView remarkView;
    //设备数量
    TextView deviceCountView;
    View deviceCountRow;
    TextView statusText;
    //图片
    ImageView iconView;
    //离线帮助
    Button offlineHelpButton;
    private TextView popupAnchorView;
    private TitleBar titleBar;
    private TextView boundLockView;
    private TextView upgradeView;
    private TextView helpView;
    private TextView reconnectView;
    //信息
    private TextView infoView;
    //升级提示
    TextView upgradeTipView;
    //语音提示
    private TextView voiceView;
    //网关名称
    private TextView nameView;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_my_gateway, null);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(View view) {
        // Without extras, lock stays null and loadGatewayInfo later closes the screen. With extras
        // but no lock, the screen closes right away.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if(lock==null){
                finish();
                return;
            }
        }
        titleBar = findViewById(R.id.titleBar10);
        titleBar.setTitle(R.string.gateway_info_title);
        titleBar.setStyle(1);
        snView = findViewById(R.id.snView);
        versionView = findViewById(R.id.versionView);
        deviceCountView = findViewById(R.id.deviceCountView);
        deviceCountRow = findViewById(R.id.deviceCountRow);
        statusText = findViewById(R.id.statusText);
        iconView = findViewById(R.id.iconView);
        offlineHelpButton = findViewById(R.id.offlineHelpButton);
        offlineHelpButton.setOnClickListener(this);
        remarkView = findViewById(R.id.remarkView);
        remarkView.setOnClickListener(this);
        popupAnchorView = findViewById(R.id.popupAnchorView);
        popupAnchorView.setOnClickListener(this);
        boundLockView = findViewById(R.id.boundLockView);
        boundLockView.setOnClickListener(this);
        upgradeView = findViewById(R.id.upgradeView);
        upgradeView.setOnClickListener(this);
        helpView = findViewById(R.id.helpView);
        helpView.setOnClickListener(this);
        reconnectView = findViewById(R.id.reconnectView);
        reconnectView.setOnClickListener(this);
        infoView = findViewById(R.id.infoView);
        infoView.setOnClickListener(this);
        upgradeTipView = findViewById(R.id.upgradeTipView);
        voiceView = findViewById(R.id.voiceView);
        nameView = findViewById(R.id.nameView);
    }


    @Override
    public void onClick(View v) {
        Bundle bundle;
        // popupCancelButton and popupDoneButton live in the popup layout; they reach this handler
        // because initPopup registers this activity as their listener.
        switch (v.getId()) {
            //        修改备注
            case R.id.remarkView:
                //修改设备名称，跳转界面
                bundle = new Bundle();
                // gateway is null until the first info load or GatewayHolder event, so a screen
                // opened before then receives a null EXTRA_GATEWAY.
                bundle.putSerializable("EXTRA_GATEWAY", gateway);
                openActivity(EditGatewayRemarkActivity.class, bundle);
                break;
            //                音量设置
            case R.id.popupAnchorView:
                showPopup();
                break;
            case R.id.popupCancelButton:
                dismissPopup();
                break;
            case R.id.popupDoneButton:
                saveVoiceSetting();
                break;
            //               绑定门锁
            case R.id.boundLockView:
                bundle = new Bundle();
                bundle.putSerializable("EXTRA_GATEWAY", gateway);
                openActivity(GatewayBoundLockActivity.class, bundle);
                break;
            //                升级
            case R.id.upgradeView:
                // upgradeAllowed starts true and is cleared only when the state check reports
                // status 1 (upgrading); status 0 sets it back to true. While it is false, a toast
                // is shown instead of opening the upgrade screen.
                if (upgradeAllowed) {//如果允许升级
                    bundle = new Bundle();
                    bundle.putSerializable("EXTRA_GATEWAY", gateway);
                    openActivity(GatewayUpgradeActivity.class, bundle);
                } else {
                    showToastById(R.string.gateway_no_upgrade);
                }
                break;
            //                帮助
            case R.id.helpView:
                openActivity(GatewayHelpActivity.class, null);
                break;
            //                重连
            case R.id.reconnectView:
                bundle = new Bundle();
                bundle.putSerializable("EXTRA_GATEWAY", gateway);
                bundle.putSerializable("EXTRA_LOCK", lock);
                openActivity(ReconnectedGatewayActivity.class, bundle);
                // This screen closes after starting the reconnect flow, so going back from it does
                // not return here.
                finish();
                break;
            //                网关信息
            case R.id.infoView:
                bundle = new Bundle();
                bundle.putSerializable("EXTRA_GATEWAY", gateway);
                openActivity(GateWayInfoActivity.class, bundle);
                break;
            //            离线帮助
            case R.id.offlineHelpButton:
                bundle = new Bundle();
                bundle.putSerializable("EXTRA_GATEWAY", gateway);
                bundle.putSerializable("EXTRA_LOCK", lock);
                openActivity(GatewayOfflineHelpActivity.class, bundle);
                break;
        }
    }

    /**
     * Called by EventBus for each posted GatewayHolder, such as the one EditRemarkCallback posts
     * after a rename. The gateway voice scale is 1 off, 2 small, 3 big. An empty name keeps the
     * current label, and voice values outside 1 to 3 leave the voice label unchanged.
     */
    @Subscribe
    public void onEvent(GatewayHolder gatewayHolder) {
        if (gatewayHolder != null) {
            gateway = gatewayHolder.getGateway();
            //            智能锁的数量
            deviceCountView.setText(String.valueOf(gateway.getDevice_count()));
            String name = gateway.getGateway_name();
            int voice = gateway.getVoice();
            if(!TextUtils.isEmpty(name)){
                nameView.setText(name);
            }
            switch (voice){
                case 1:
                    voiceView.setText(this.getResources().getText(R.string.gateway_voice_off));
                    break;
                case 2:
                    voiceView.setText(this.getResources().getText(R.string.gateway_voice_small));
                    break;
                case 3:
                    voiceView.setText(this.getResources().getText(R.string.gateway_voice_big));
                    break;

            }
        }
    }


    /**
     * 延迟加载网关信息
     */
    private class GatewayRetryTask implements Runnable {
        @Override
        public void run() {
            loadGatewayInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //        加载网关信息
        Handler handler = new Handler();
        // The Handler is created on the main thread in onResume, so the load runs on the UI thread
        // 300 ms later. Because this happens on every resume, returning from an edit or upgrade
        // screen reloads the gateway.
        handler.postDelayed(new GatewayRetryTask(), 300);
    }

    /**
     * 说明 根据固件版本显示或隐藏新版本提示
     */
    final void updateUpgradeTip() {
        // Requires gateway to be loaded. The tip shows when any of the mcu, zb or wifi versions is
        // lower than its new version. For example, an mcu version behind its new one is enough
        // even when the other two match.
        boolean updateNeeded = VersionUtils.isVersionLower(gateway.getMcu_ver(), gateway.getNew_mcu_ver())
                || VersionUtils.isVersionLower(gateway.getZb_ver(), gateway.getNew_zb_ver())
                || VersionUtils.isVersionLower(gateway.getWifi_ver(), gateway.getNew_wifi_ver());
        if (updateNeeded) {
            upgradeTipView.setText(R.string.gateway_new_version);
            upgradeTipView.setVisibility(View.VISIBLE);
        } else {
            upgradeTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 说明 调用接口获取网关信息
     */
    final void loadGatewayInfo() {
        // Without a lock there is no SN to build the request path from, so the screen closes.
        if (null == lock) {

            Logger2.error("Extra_lock = null when getting the gateway");
            finish();
            return;
        }

        // The gateway is looked up by the lock's SN.
        String path = "/app/gateway/info/" + lock.getSn();

        showDefaultProgress();
        // The progress dialog shown here is dismissed by GetGatewayCallback's onStart hook.
        HttpClient.get(path, UserSession.getToken(), new GetGatewayCallback(this, this));
    }

    /**
     * 说明 获取网关信息回调处理
     */
    private class GetGatewayCallback extends ResultCallback<GetGatewayResult> {
        GetGatewayCallback(MyGatewayActivity gatewayActivity, BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(GetGatewayResult data) {
            if (data != null) {
                gateway = data.getData();
                // gatewayId is set before checkGatewayUpdate, which needs it for its request path.
                // The version label is then filled with only the zb version.
                gatewayId = gateway.getSn();
                snView.setText(gateway.getSn());
                //              网关固件版本
                versionView.setText(gateway.getZb_ver());
                // The update check is chained after the info load, so it runs against the freshly
                // loaded gateway; it shows a second progress dialog.
                checkGatewayUpdate();
            }
        }

        @Override
        public void onStart() {
            dismissProgressDialog();
        }
    }

    /**
     * 说明 检测网关状态回调类
     */
    private class GatewayStateCallback extends ResultCallback<CheckGatewayStateResult> {
        GatewayStateCallback(MyGatewayActivity gatewayNewActivity, BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(CheckGatewayStateResult data) {
            CheckGatewayStateResult.CheckResult result;
            if (data != null) {
                result = data.getData();
                if (result != null) {
                    int status = result.getStatus();
                    switch (status) {
                        // Status 0 makes the tip visible and then lets updateUpgradeTip decide its
                        // text and visibility, so the tip ends hidden when no module is behind.
                        // Other statuses leave the tip and upgradeAllowed as they are.
                        case 0:
                            upgradeTipView.setVisibility(View.VISIBLE);
                            upgradeAllowed = true;
                            updateUpgradeTip();
                            break;
                        case 1:
                            upgradeTipView.setText(R.string.gateway_upgrading);
                            upgradeTipView.setVisibility(View.VISIBLE);
                            upgradeAllowed = false;
                            break;
                        default:
                    }
                }
            }
        }

        @Override
        public void onStart() {
            dismissProgressDialog();
        }
    }

    /**
     * 说明 检测网关是否需要更新
     */
    final void checkGatewayUpdate() {
        if (gatewayId == null) {
            Logger2.error("Extra_gateway = null when detecting gateway status");
            return;
        }

        String path = "/app/gateway/check/update/" + gatewayId;
        showDefaultProgress();
        // A POST with an empty body; the SN in the path selects the gateway.
        HttpClient.post(path, UserSession.getToken(), "", new GatewayStateCallback(this, this));
    }

    /**
     * 说明 更新手机语音提示弹窗
     */
    private PopupWindow popupWindow;

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private WheelView voiceWheelView;
    private MyGatewayActivity.VoiceOptionAdapter voiceAdapter;

    private void showPopup() {
        initPopup();
        if (popupWindow != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Alpha 0.5 with FLAG_DIM_BEHIND darkens the screen behind the popup.
            // GatewayPopupDismissListener restores alpha 1 and clears the flag however the popup
            // is closed.
            params.alpha = 0.5f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);

            popupWindow.showAtLocation(popupAnchorView, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * 说明 选择手机提示方式弹窗
     */
    private void initPopup() {
        // The popup is built only on first use and reused on later openings.
        if (popupWindow == null) {
            View view = View.inflate(this, R.layout.popup_voice_set, null);
            view.findViewById(R.id.popupCancelButton).setOnClickListener(this);
            view.findViewById(R.id.popupDoneButton).setOnClickListener(this);
            voiceWheelView = view.findViewById(R.id.voiceWheelView);
            // Non-cyclic, so the wheel stops at its first and last items instead of wrapping
            // around.
            voiceWheelView.setCyclic(false);

            // Wheel values use the popup scale: 1 big, 2 small, 3 off, as mapped in
            // VoiceOptionAdapter.getItem. saveVoiceSetting converts them to the gateway scale.
            ArrayList<Integer> voiceValues = new ArrayList<>();
            voiceValues.add(1);
            voiceValues.add(2);
            voiceValues.add(3);

            voiceAdapter = new MyGatewayActivity.VoiceOptionAdapter(voiceValues);
            voiceWheelView.setAdapter(voiceAdapter);
            int centerColor = getResources().getColor(R.color.black_title);
            voiceWheelView.setTextColorCenter(centerColor);

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.coll_add_train1);
            popupWindow.setOnDismissListener(new GatewayPopupDismissListener(this));
        }
    }

    /**
     * 说明 恢复屏幕灰色背景
     */
    private class GatewayPopupDismissListener implements PopupWindow.OnDismissListener {
        public GatewayPopupDismissListener(MyGatewayActivity myGatewayActivity) {
        }

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
        }
    }

    /**
     * 说明 保存语音状态
     */
    private void saveVoiceSetting() {
        // Dismissing first also restores the window dimming through the dismiss listener.
        dismissPopup();
        final int position = voiceWheelView.getCurrentItem();
        // Nothing is sent if the popup was never built or no gateway has loaded yet.
        if (voiceAdapter != null && gateway != null) {
            final int voiceSetting = voiceAdapter.getVoiceValue(position);
            // Converts from the popup scale to the gateway scale as 4 minus the value: big 1
            // becomes 3, small 2 stays 2, off 3 becomes 1, which matches what onEvent reads from
            // the gateway.
            String path = "/app/gateway/set/voice/" + gateway.getSn() + "/" + (4 - voiceSetting);
            showDefaultProgress();
            HttpClient.post(path, UserSession.getToken(), "", new GatewayVoiceCallback(this, this, voiceSetting));
        }
    }

    private class GatewayVoiceCallback extends ResultCallback {
        /**
         * Voice level on the popup scale, kept so the label changes only after the server accepts
         * the request.
         */
        final int mVoice;

        GatewayVoiceCallback(MyGatewayActivity activity, BaseActivity baseActivity, int voiceSetting) {
            super(baseActivity);
            this.mVoice = voiceSetting;
        }

        @Override
        public void onSuccess(Object data) {
            onVoiceChanged((ApiError) data);
        }

        public void onVoiceChanged(ApiError data) {
            // Stored back on the gateway scale, using the same 4-minus conversion as the request
            // path.
            gateway.setVoice(4 - mVoice);
            switch (mVoice){
                case 1:
                    voiceView.setText(getResources().getText(R.string.gateway_voice_big));
                    break;
                case 2:
                    voiceView.setText(getResources().getText(R.string.gateway_voice_small));
                    break;
                case 3:
                    voiceView.setText(getResources().getText(R.string.gateway_voice_off));
                    break;

            }
            if (data != null) {
                showToast(ErrorMessages.getMessage(data.getCode()));
            }
        }

        @Override
        public void onFailure(ApiError data) {
            if (data != null) {
                showToast(ErrorMessages.getMessage(data.getCode()));
            }
        }

        @Override
        public void onStart() {
            dismissProgressDialog();
        }
    }

    /**
     * 说明 手机语音弹窗选择
     */
    private class VoiceOptionAdapter implements WheelAdapter {

        private ArrayList<Integer> voiceValues;

        /**
         * Copies the given values into a list of its own, so later changes to the caller's list do
         * not reach the wheel.
         */
        public VoiceOptionAdapter(ArrayList<Integer> voices) {
            if (voiceValues == null) {
                voiceValues = new ArrayList<>();
            } else {
                voiceValues.clear();
            }
            voiceValues.addAll(voices);
        }

        public int getVoiceValue(int position) {
            // An empty list gives 0, which is outside the 1 to 3 range; a position past the end of
            // the list throws IndexOutOfBoundsException.
            if (voiceValues != null && !voiceValues.isEmpty()) {
                return voiceValues.get(position);
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int index) {
            if (voiceValues != null && !voiceValues.isEmpty()) {
                int voice = voiceValues.get(index);
                switch (voice){
                    case 1:
                        return getResources().getString(R.string.gateway_voice_big);
                    case 2:
                        return getResources().getString(R.string.gateway_voice_small);
                    case 3:
                        return getResources().getString(R.string.gateway_voice_off);

                }
            }
            // Values other than 1 to 3, or an empty list, show as an empty item.
            return "";
        }

        @Override
        public int getItemsCount() {
            return voiceValues == null ? 0 : voiceValues.size();
        }
    }

}
