/*
 * Joins a lock to a zigbee gateway over BLE and then shows the outcome on screen, saving it
 * locally only on success. A QrScanEvent sets the gateway sn and MAC; startJoinNet checks
 * preconditions and posts message 0, which connects the shared BleDevice. bleCallback reassembles
 * and decrypts notifications, does the key exchange and login, and on the battery reply records
 * the zigbee MAC and POSTs the join request, whose success posts message 92. ScanMacHandler then
 * runs the remaining steps as a message chain, and joinStep tells the shared command 9 replies
 * apart. Failures call removeFromWhiteList and close the BLE link.
 */
package com.bravitor.c01.ui.fragment.zigbee;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.account.UserSession;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.ble.BleCallback2;
import com.bravitor.c01.ble.BleSender;
import com.bravitor.c01.ble.BleDatagram;
import com.bravitor.c01.ble.BleDevice;
import com.bravitor.c01.ble.BleUtils;
import com.bravitor.c01.ble.BlePacketAssembler;
import com.bravitor.c01.ble.command.BatteryResponse;
import com.bravitor.c01.ble.command.BleCommand;
import com.bravitor.c01.event.GatewayBoundEvent;
import com.bravitor.c01.event.ZigbeeJoinStartEvent;
import com.bravitor.c01.event.LockBatteryEvent;
import com.bravitor.c01.event.QrScanEvent;
import com.bravitor.c01.http.ApiResponse;
import com.bravitor.c01.http.ErrorMessages;
import com.bravitor.c01.http.HttpCallback;
import com.bravitor.c01.http.HttpClient;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.util.AppUtil;
import com.bravitor.c01.util.ByteUtil;
import com.bravitor.c01.util.LocationChecker;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.ConnectionUtils;
import com.bravitor.c01.util.SnParser;
import com.bravitor.c01.ui.activity.addlock.ScanQRActivity;
import com.bravitor.c01.ui.activity.password.PasswordManagerActivity;
import com.bravitor.c01.ui.base.BaseFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZigbeeScanMacFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    // 网关绑定前
    private View beforeJoinLayout;
    private EditText macInput;
    private ImageButton scanButton;
    // 入网结果
    private View resultLayout;
    private ImageView resultIcon;
    private TextView resultText;
    // 入网失败
    private View failLayout;
    private Button confirmButton;
    private Button retryButton;
    private Button cancelButton;

    /**
     * The lock being joined. It is read from the arguments, replaced by saved state on restore,
     * and changed during the flow (battery, zigbee MAC, gateway sn, models); it is written to the
     * database only by showResult on success.
     */
    private Lock lock;
    /**
     * Set only by onEventScanGateway from a scan result. It is sent in the join request and copied
     * into the lock.
     */
    private String gatewaySn;
    /**
     * Holds the 16-hex-digit second part of the scan result. This value, not the text shown in
     * macInput, goes into the join request.
     */
    private String gatewayMac;

    /**
     * The application-wide device from BaseApplication.getDevice(). initDevice points its callback
     * at this fragment.
     */
    private BleDevice bleDevice;
    private ScanMacHandler scanMacHandler = new ScanMacHandler(this);
    /**
     * Phase marker read when command 9 arrives: 1 while joining, 2 while setting the heartbeat,
     * and 0 once the flow has ended. With any other value, including the initial -1, command 9
     * replies are ignored.
     */
    private int joinStep = -1;

    /**
     * Every failure path here calls showResult only while the fragment is added, because
     * showResult touches views and getResources needs an attached fragment.
     */
    private BleCallback2 bleCallback = new BleCallback2(this) {
        @Override
        public void onConnectFailed() {
            if (isAdded()) {
                showResult(false, getResources().getString(R.string.toast_ble_error));
            }

            removeFromWhiteList();
        }

        @Override
        public void onDisconnected() {
            if (isAdded()) {
                showResult(false, getResources().getString(R.string.toast_ble_error));
            }

            removeFromWhiteList();
        }

        @Override
        public void onBusinessResponse(byte[] characteristicValue, Lock lock) {
            // Frames shorter than four bytes are dropped with only a log line, so the user sees
            // nothing for them.
            if (characteristicValue.length < 4) {
                Logger2.error("onBusinessResponse value length = " + characteristicValue.length);
                return;
            }

            // The bytes are widened to unsigned ints from 0 to 255, because BleDatagram decodes
            // from an int array.
            int[] unsignedChar = ByteUtil.toUnsigned(characteristicValue);
            BleDatagram unPacket = new BleDatagram(unsignedChar);
            boolean pass = unPacket.decode();
            if (!pass) {
                Logger2.error("onBusinessResponse BLEDatagram.decode = " + pass);
                return;
            }

            int index = unPacket.getIndex();
            int total = unPacket.getTotal();
            Logger2.debug("onNotify收到包的索引:" + index + " 总包数:" + total);

            // Index 0 restarts the assembler with room for total + 1 packets, since indices run
            // from 0 to total inclusive. For total = 2 it expects packets 0, 1 and 2, and it
            // assembles when index 2 arrives.
            if (0 == index) {
                BlePacketAssembler.init(total + 1);
            }

            BlePacketAssembler.add(unPacket);

            if (index == total) {
                Logger2.debug("最后一个包了");
                // 取最后组包
                BleCommand command = BlePacketAssembler.assemble();
                if (command == null) {
                    Logger2.error("onNotify组包时command = null");
                    return;
                }
                // The assembled data is still encrypted; whether a session key exists decides how
                // it is read.
                int[] encryptedBytes = command.getRawData();
                Logger2.debug("组包后完整的加密数据:" + Arrays.toString(encryptedBytes));
                byte[] characteristicByte = ByteUtil.toBytes(encryptedBytes);
                byte[] aesKey = AppUtil.getSessionKey();
                // With no session key yet, the reply is decrypted with AppUtil.defaultKey and
                // handed to BleSender.exchangeKey. Once a session key exists, the reply is
                // decrypted with that key and parsed as a business command.
                if (aesKey == null) {
                    Logger2.info("走密钥交互流程");
                    byte[] aes_key_key = AppUtil.defaultKey;
                    byte[] decryptValue = AppUtil.decrypt(aes_key_key, characteristicByte);
                    // A null or empty plaintext counts as a decryption failure, and onDecryptError
                    // ends handling of this reply.
                    if (null == decryptValue || 0 == decryptValue.length) {
                        onDecryptError();
                        return;
                    }
                    Logger2.debug("门锁返回密钥解密后:");
                    BleSender.exchangeKey(decryptValue);
                } else {
                    Logger2.info("走业务流程");
                    byte[] decryptValue = AppUtil.decrypt(aesKey, characteristicByte);
                    if (null == decryptValue || 0 == decryptValue.length) {
                        onDecryptError();
                        return;
                    }
                    Logger2.debug("解密后的数据:" + ByteUtil.toHex(decryptValue));
                    int[] decryptBytes = ByteUtil.toUnsigned(decryptValue);
                    // parse fills the command from the decrypted ints, and isValid is checked
                    // before any field is read. Invalid data goes to onDataError, which also
                    // disconnects.
                    command.parse(decryptBytes);
                    boolean passed = command.isValid();
                    if (!passed) {
                        onDataError();
                        return;
                    }

                    int cmd = command.getCmd();
                    switch (cmd) {
                        // Command 0 reports the connection after key exchange. Status 1 runs
                        // onKeyExchanged and sends the login packet; any other status goes to
                        // onConnectFailed, which shows the BLE error and removes the white list
                        // entry.
                        case 0:
                            int status = command.getStatus();
                            if (status != 1) {
                                Logger2.debug("AbsBLECallback onBusinessResponse CONNECTED fail");
                                onConnectFailed();
                            } else {
                                Logger2.info("密钥交互成功,发送登录包");
                                onKeyExchanged();
                                // This lock is the method parameter, which hides the fragment's
                                // field. If it has no user, login uses the uid of the signed-in
                                // session.
                                User user = lock.getUser();
                                if (user == null) {
                                    Logger2.error("登录时,当前门锁的user为null,默认用当前登录账号的uid");
                                    BleSender.login(UserSession.getUid());
                                } else {
                                    BleSender.login(user.getUid());
                                }
                            }
                            break;
                        default:
                            // Every command code other than 0 is passed on to onCommandResponse.
                            onCommandResponse(command);
                            break;
                    }
                }
            } else {
                Logger2.info("组包中...");
            }
        }

        @Override
        public void onCommandResponse(BleCommand command) {
            if (command == null) {
                return;
            }

            int cmd = command.getCmd();
            command.getPayload();

            switch (cmd) {
                case 1:
                    // Command 1 is the battery reply. Its payload is parsed into a BatteryResponse
                    // and validated before any field is read.
                    BatteryResponse response = new BatteryResponse();
                    response.parse(command.getPayload());
                    boolean passed = response.isValid();
                    if (!passed) {
                        onDataError();
                        return;
                    }

                    int status = response.getStatus();
                    if (status == 1) {
                        // The timeout starts here so that it covers the HTTP join request below.
                        // The empty-MAC exit stops it again, and the failure handler in joinNet
                        // stops it too.
                        startTimeout();
                        int battery = response.getBattery();
                        String zbMac = response.getZigbeeMac();
                        // An empty or all-zero zigbee MAC stops the flow with the no-module
                        // message and closes the BLE link.
                        if (TextUtils.isEmpty(zbMac) || "0000000000000000".equals(zbMac)) {
                            stopTimeout();
                            if (isAdded()) {
                                showResult(false, getResources().getString(R.string.zigbee_model_not_exist));
                            }
                            if (null != bleDevice) {
                                bleDevice.disconnect();
                            }
                            return;
                        }
                        // The battery is turned into a string by concatenation, so 85 becomes
                        // "85". The lock changes only in memory here and is announced through
                        // LockBatteryEvent.
                        lock.setBattery(battery + "");
                        lock.setZb_mac(zbMac);

                        EventBus.getDefault().post(new LockBatteryEvent(lock));

                        // gatewayMac and gatewaySn come from the last accepted scan.
                        joinNet(gatewayMac, gatewaySn);
                    } else {
                        // A status other than 1 ends the flow: the timeout is stopped and the
                        // app-wide device is disconnected. Error codes 2 and 3 post
                        // ZigbeeJoinStartEvent; any other code shows the toast that
                        // BatteryResponse maps it to. Neither showResult nor removeFromWhiteList
                        // runs on this path.
                        stopTimeout();
                        BaseApplication.getDevice().disconnect();
                        int errorCode = response.getErrorCode();

                        if (errorCode != 2 && errorCode != 3) {
                            showToast(BatteryResponse.getErrorMessage(errorCode));
                        } else {
                            EventBus.getDefault().post(new ZigbeeJoinStartEvent(lock));
                        }
                    }
                    break;
                // Command 9 answers both the join request and the heartbeat request. joinStep
                // picks which one it is: success maps to 93 or 102, and failure maps to 94 or 103.
                case 9:
                    if (command.getStatus() == 1) {

                        switch (joinStep) {
                            case 1:
                                scanMacHandler.sendEmptyMessage(93);
                                break;

                            case 2:
                                scanMacHandler.sendEmptyMessage(102);
                                break;
                        }
                    } else {
                        switch (joinStep) {
                            case 1:
                                scanMacHandler.sendEmptyMessage(94);
                                break;

                            case 2:
                                scanMacHandler.sendEmptyMessage(103);
                                break;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onDataError() {
            // Stops the timeout, shows the data error, asks the server to drop the lock's white
            // list entry, then closes the BLE link.
            stopTimeout();
            if (isAdded()) {
                showResult(false, getResources().getString(R.string.toast_ble_data_error));
            }

            removeFromWhiteList();

            if (null != bleDevice) {
                bleDevice.disconnect();
            }
        }

        @Override
        public void onTimeout() {
            // Runs the same teardown as onDataError, except that it makes no timeout call.
            if (isAdded()) {
                showResult(false, getResources().getString(R.string.toast_ble_timeout));
            }

            removeFromWhiteList();

            if (null != bleDevice) {
                bleDevice.disconnect();
            }
        }
    };

    /**
     * Runs the join steps as messages on the looper of the thread that creates the fragment,
     * because the Handler uses the no-argument constructor. BLE and HTTP callbacks hand work to it
     * with sendEmptyMessage, and it reads and writes the outer fragment's fields directly.
     */
    private class ScanMacHandler extends Handler {

        private WeakReference<ZigbeeScanMacFragment> fragmentRef;

        public ScanMacHandler(ZigbeeScanMacFragment fragment) {
            fragmentRef = new WeakReference<ZigbeeScanMacFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 starts the BLE connection; all replies then arrive in bleCallback.
                    bleDevice.connect(lock);
                    break;

                // 允许zigbee入网
                case 92:
                    // Message 92 arrives once the server has answered the join request. It
                    // restarts the timeout, sets joinStep to 1 so the next command 9 is read as
                    // the join reply, and sends the join command.
                    showConnectingDialogWithMessage(R.string.ble_zigbee_join);
                    if (null != bleCallback) {
                        bleCallback.startTimeout();
                    }
                    joinStep = 1;
                    BleSender.joinZigbeeNet();
                    break;
                // 入网失败
                case 94:
                    // A failed join tears down the same way as a failed heartbeat (103): dismiss
                    // the dialog, stop the timeout, show the default failure text, remove the
                    // white list entry, reset joinStep to 0 and disconnect.
                    dismissConnectingDialog();
                    if (null != bleCallback) {
                        bleCallback.stopTimeout();
                    }
                    if (isAdded()) {
                        showResult(false, "");
                    }
                    removeFromWhiteList();
                    joinStep = 0;
                    if (null != bleDevice) {
                        Logger2.debug("入网失败,主动断开蓝牙");
                        bleDevice.disconnect();
                    }
                    break;

                // 入网成功,接着设置心跳
                case 93:
                    // A successful join chains straight into the heartbeat step without closing
                    // the dialog; message 101 only changes the dialog's text.
                    sendEmptyMessage(101);
                    break;

                // 设置心跳失败
                case 103:
                    // Runs the same teardown as message 94.
                    dismissConnectingDialog();
                    if (null != bleCallback) {
                        bleCallback.stopTimeout();
                    }
                    if (isAdded()) {
                        showResult(false, "");
                    }
                    removeFromWhiteList();
                    joinStep = 0;
                    if (null != bleDevice) {
                        Logger2.debug("入网失败,主动断开蓝牙");
                        bleDevice.disconnect();
                    }
                    break;

                // 设置心跳
                case 101:
                    showConnectingDialogWithMessage(R.string.ble_setting_heartbeat);
                    if (null != bleCallback) {
                        bleCallback.startTimeout();
                    }
                    // joinStep 2 is set before the send, so the heartbeat's command 9 reply maps
                    // to 102 or 103.
                    joinStep = 2;
                    BleSender.setHeartbeat();
                    break;

                // 设置心跳成功
                case 102:
                    // On success, showResult(true) saves the lock with the gateway sn. The white
                    // list entry is kept, and the link is closed because the flow is done.
                    dismissConnectingDialog();
                    if (null != bleCallback) {
                        bleCallback.stopTimeout();
                    }
                    if (isAdded()) {
                        showResult(true, "");
                    }
                    joinStep = 0;
                    if (null != bleDevice) {
                        Logger2.debug("入网成功,主动断开蓝牙");
                        bleDevice.disconnect();
                    }
                    break;
            }
        }
    }

    public static ZigbeeScanMacFragment newInstance(Lock lock) {
        Bundle args = new Bundle();
        ZigbeeScanMacFragment fragment = new ZigbeeScanMacFragment();
        // The lock travels as a Serializable under "EXTRA_LOCK", the same key used by onCreate,
        // onSaveInstanceState and the delete dialog.
        args.putSerializable("EXTRA_LOCK", lock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the lock stays null, and then joinNet and removeFromWhiteList only
        // log.
        if (null != args && !args.isEmpty()) {
            lock = (Lock) args.getSerializable("EXTRA_LOCK");
        }
        initDevice();
    }

    private void initDevice() {
        // Installs this fragment's callback on the shared device and drops any existing link, so
        // the join starts from a new connection.
        bleDevice = BaseApplication.getDevice();
        bleDevice.setCallback(bleCallback);
        bleDevice.disconnect();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained view is detached from its old parent before it is returned again; the init
        // methods run only on first inflation.
        if (null != rootView) {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_zigbee_scan_mac, container, false);
            initBeforeJoinViews();
            initResultViews();
        }
        return rootView;
    }

    private void initBeforeJoinViews() {
        beforeJoinLayout = rootView.findViewById(R.id.ll_befor_join_net);
        macInput = (EditText) rootView.findViewById(R.id.et_mac);
        scanButton = (ImageButton) rootView.findViewById(R.id.imbtn_scan);
        scanButton.setOnClickListener(this);
        View btnNext = rootView.findViewById(R.id.btn_join_net);
        btnNext.setOnClickListener(this);
    }

    private void initResultViews() {
        resultLayout = rootView.findViewById(R.id.ll_result);
        resultIcon = (ImageView) rootView.findViewById(R.id.iv_result);
        resultText = (TextView) rootView.findViewById(R.id.tv_result);
        failLayout = rootView.findViewById(R.id.ll_fail);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Every path that shows a result ends here, and callers check isAdded first because the views
     * must exist. On failure a non-empty message is shown as given; an empty one, as in
     * showResult(false, ""), shows zigbee_join_net_fail instead.
     */
    private void showResult(boolean success, String message) {
        // 隐藏进度对话框
        dismissConnectingDialog();
        beforeJoinLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        if (success) {
            resultIcon.setBackgroundResource(R.mipmap.ic_success);
            resultText.setText(R.string.zigbee_join_net_succ);
            failLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);

            // Only on success is the lock written: the gateway sn from the scan is set, models is
            // set to 1, the lock is saved through DBHelper, and GatewayBoundEvent is posted.
            lock.setGateway_sn(gatewaySn);
            lock.setModels(1);
            DBHelper.getInstance().updateLock(lock);
            EventBus.getDefault().post(new GatewayBoundEvent(lock));
        } else {
            resultIcon.setBackgroundResource(R.mipmap.ic_fail);
            if (TextUtils.isEmpty(message)) {
                resultText.setText(R.string.zigbee_join_net_fail);
            } else {
                resultText.setText(message);
            }
            failLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the arguments. The saved lock includes in-flow changes such as the
        // zigbee MAC and battery.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored lock replaces the one read in onCreate. bleCallback and the handler always
        // read the field, so they use the replaced object.
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Join and retry both run the full precondition checks and then reconnect from
            // scratch.
            case R.id.btn_join_net:
                startJoinNet();
                break;

            case R.id.btn_retry:
                startJoinNet();
                break;

            case R.id.btn_cancel:
            // Cancel and confirm take the same exit through finishOrConfirm.
            case R.id.btn_confirm:
                finishOrConfirm();
                break;

            case R.id.imbtn_scan:
                Activity activity = getActivity();
                if (null != activity) {
                    Intent intent = new Intent(activity, ScanQRActivity.class);
                    // Opens the QR scanner in mode 2. This fragment takes scan results in
                    // onEventScanGateway.
                    intent.putExtra("EXTRA_SCAN_MODE", 2);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    private void finishOrConfirm() {
        // Looks up the current user's non-super passwords for this lock. If there are none, or
        // none whose code equals the literal "12345678", the activity just finishes; otherwise the
        // delete prompt is shown first.
        List<Password> passwords = DBHelper.getInstance().queryPasswordsWithoutSuper(UserSession.getUid(), lock.getSn());
        if (passwords == null || passwords.isEmpty()) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        } else {
            boolean CheckPwd = false;
            // The loop stops at the first match, so repeated codes make no difference.
            for (int i = 0; i < passwords.size(); i++) {
                Password p = passwords.get(i);
                if ("12345678".equals(p.getCode())) {
                    CheckPwd = true;
                    break;
                }
            }

            if (CheckPwd) {
                showDeletePasswordDialog();
            } else {
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
                return;
            }
        }
    }

    private void showDeletePasswordDialog() {
        final FragmentActivity activity = getActivity();
        // The builder needs a live activity. With a detached or finishing one, the dialog is
        // skipped and the screen stays open.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.delete_original_password);
        // Confirm opens PasswordManagerActivity for this lock and then finishes the host activity.
        // There is no negative button, so dismissing the dialog leaves the screen as it is.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle extras = new Bundle();
                extras.putSerializable("EXTRA_LOCK", lock);
                openActivityWithExtras(PasswordManagerActivity.class, extras);

                FragmentActivity act = getActivity();
                if (null != act) {
                    act.finish();
                }
            }
        });
        builder.show();
    }

    private void startJoinNet() {
        // Only the text field is checked here, not gatewayMac. The checks run in the order text,
        // Bluetooth, location permission, network, and the first one that fails shows its message
        // and stops.
        String macAddress = macInput.getText().toString().trim();
        if (TextUtils.isEmpty(macAddress)) {
            showMessage(R.string.toast_scan_gateway_mac);
        } else if (!BleUtils.isBluetoothEnabled()) {
            showMessage(R.string.please_turn_on_ble);
        } else if (!LocationChecker.hasLocationPermission()) {
            showMessage(R.string.please_allow_gps_permission);
        } else if (!ConnectionUtils.isNetworkAvailable()) {
            showNetworkError();
        } else {
            // Any existing link is dropped so that message 0 always opens a new connection.
            if (bleDevice.isConnected()) {
                bleDevice.disconnect();
            }
            joinStep = 1;
            // 连接蓝牙
            scanMacHandler.sendEmptyMessage(0);
        }
    }

    /***********************************************************************************************
     * 入网
     **********************************************************************************************/
    private void joinNet(String gwMac, String gwSn) {

        // With no lock the method returns after logging, and no result is shown.
        if (null == lock) {
            Logger2.error("门锁zigbee入网时,extra_lock=null");
            return;
        }

        String json = buildJoinRequest(lock, gwMac, gwSn);

        Logger2.debug("zigbee入网请求体:" + json);

        // POSTs to /zigbee/net with the session token. Any reply that reaches onResponse counts as
        // accepted and posts message 92, whatever its contents.
        HttpClient.post("/zigbee/net", UserSession.getToken(), json, new HttpCallback(this) {

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }

            public void handleResponse(ApiResponse response) {
                scanMacHandler.sendEmptyMessage(92);
            }

            @Override
            public void onFailure(ApiResponse status) {
                // On failure it stops the timeout and shows the server's error when a status is
                // present. It then shows the default failure, removes the white list entry and
                // disconnects.
                if (null != bleCallback) {
                    bleCallback.stopTimeout();
                }
                if (null != status) {
                    showToast(ErrorMessages.getMessage(status.getCode()));
                }

                if (isAdded()) {
                    showResult(false, "");
                }
                removeFromWhiteList();
                if (null != bleDevice) {
                    bleDevice.disconnect();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Builds a four-field JSON body from the lock's sn and zigbee MAC plus the gateway sn and MAC.
     * If a JSONException occurs, the result is the empty string.
     */
    private String buildJoinRequest(Lock lock, String gwMac, String gwSn) {
        JSONObject params = new JSONObject();
        String json = "";
        try {
            params.put("lock_sn", lock.getSn());
            params.put("lock_zb_mac", lock.getZb_mac());
            params.put("gateway_sn", gwSn);
            params.put("gateway_mac", gwMac);
            json = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void removeFromWhiteList() {
        // Without a lock there is no sn for the path, so the request is skipped.
        if (null == lock) {
            Logger2.error("入网失败,上报服务器解绑门锁和网关时,null = extra_lock");
            return;
        }

        // The progress dialog is closed only in onFinish. The response and failure handlers are
        // empty, so the outcome of the request is never shown.
        showConnectingDialogWithMessage(R.string.ble_zigbee_exit);

        HttpClient.get("/delete/white/list/" + lock.getSn(), UserSession.getToken(), new HttpCallback(this) {
            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }

            public void handleResponse(ApiResponse response) {

            }

            @Override
            public void onFailure(ApiResponse status) {

            }

            @Override
            public void onFinish() {
                dismissConnectingDialog();
            }
        });
    }


    @Subscribe
    public void onEventScanGateway(QrScanEvent event) {
        if (null != event) {
            String eventContent = event.getResult();
            Logger2.debug("扫描网关二维码:" + eventContent);
            String[] results = eventContent.split("/");
            if (2 == results.length && results[1].matches("[0-9A-F]{16}")) {
                String mac = results[0];
                gatewaySn = SnParser.parseSn(mac);
                Logger2.debug("解析后的sn:" + gatewaySn);
                if (TextUtils.isEmpty(gatewaySn)) {
                    showMessage(R.string.toast_gateway_mac_error);
                } else {
                    // The text field shows the first part while gatewayMac keeps the second.
                    // gatewaySn is also written into the lock at once.
                    gatewayMac = results[1];
                    macInput.setText(mac);
                    lock.setGateway_sn(gatewaySn);
                }
            } else {
                showMessage(R.string.toast_gateway_mac_error);
            }
        } else {
            showMessage(R.string.toast_gateway_mac_error);
        }
    }
}
