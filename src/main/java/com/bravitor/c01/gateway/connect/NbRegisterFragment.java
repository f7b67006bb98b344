/*
 * Registers a lock's NB radio module on the network over Bluetooth, then reports the outcome on
 * screen and to the server. Submitting a code runs a set of checks and then posts messages to
 * RegisterHandler, which steps through scanning for the lock (0), sending the join command (92),
 * checking the NB heartbeat (101) and finishing on success (102) or failure (94, 103). The field
 * state records which step is waiting for a reply (1 join, 2 heartbeat, 0 done). On success the
 * lock is saved with models 2 and announced on EventBus. On failure the server is asked to delete
 * the NB binding and the Bluetooth link is dropped.
 */
package com.bravitor.c01.gateway.connect;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.event.FourthLockHolder;
import com.bravitor.c01.greendao.DBHelper;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.Password;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import drarolin.com.bravitor.R;

public class NbRegisterFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    Lock lock;
    BleDevice device;

    private View progressView;

    private EditText codeInput;

    private View resultView;
    private ImageView statusIcon;
    private TextView statusText;
    private View retryView;
    private Button finishButton;

    private Button reRegisterButton;
    private Button cancelButton;
    String inputCode;

    /**
     * Every registration step runs as a message on this handler, and onDestroy clears its queue.
     */
    RegisterHandler handler = new RegisterHandler(this);
    /**
     * -1 until the first submit; afterwards 1 while waiting on the join reply, 2 while waiting on
     * the heartbeat reply, and 0 once a result is shown.
     */
    int state = -1;

    /**
     * Receives Bluetooth events for the shared device once bindDevice installs it. Each step
     * restarts its timer, and every final step cancels it.
     */
    private AbsBleCallback deviceCallback = new BlePacketCallback(this, this);

    /**
     * Decides how leaving the screen ends. The activity finishes when the lock has no non-super
     * passwords, or when none of them equals the hard-coded code string. If one does match, the
     * screen stays open and the exit warning dialog is shown instead.
     */
    private void checkDefaultPassword(){
        List<Password> passwordList = DBHelper.getInstance().queryPasswordsWithoutSuper(UserSession.getUserId(), lock.getSn());
        if (passwordList == null ||passwordList.isEmpty()){
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }

        }else {
            boolean exists = false;
            for (int i = 0; i < passwordList.size(); i++) {
                Password password = passwordList.get(i);
                if ("12345678".equals(password.getCode())) {
                    exists = true;
                    break;
                }
            }

            if (exists) {
                showExitDialog();
            }else {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }


    /**删除NB 如果综合设备 主机nb配网超时或失败  直接删除*/
    final void deleteNarrowBand(){
        // Nothing is sent, only logged, when there is no lock or no IMEI, because the IMEI forms a
        // path segment of the delete URL.
        Lock cacheLock = lock;
        if (cacheLock == null) {
            Logger2.error("Nb failed to access the network. When the report server unbinds the door lock and NB, null = extra_lock");
            return;
        }
        String imei = cacheLock.getImei();
        if (TextUtils.isEmpty(imei)) {
            Logger2.error("Nb failed to access the network. When the server unpacks the door lock and NB, null = imei");
            return;
        }

        showLoadingDialogWithText(R.string.deleting);

        // The URL takes the form /narrow/band/delete/iot/<sn>/<imei>, sent with the session token
        // and an empty body; the loading dialog shown above is still up when the request goes out.
        HttpClient.request(
                "/narrow/band/delete/iot/" + lock.getSn()+ "/" + imei,
                UserSession.getToken(),
                "",
                new NetDismissCallback(this,this));
    }


    /**
     * Being an inner class, it reads and writes the fragment's lock, device, state and
     * deviceCallback directly. Steps run in order on the looper of the thread that built the
     * fragment.
     */
    class RegisterHandler extends Handler {
        private WeakReference<NbRegisterFragment> fragment;

        public RegisterHandler(NbRegisterFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Reset the timer and scan for the lock
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    // This step relies on device from bindDevice and on lock from the arguments;
                    // the scan result is reported through deviceCallback.
                    device.startScanForLock(lock);
                    break;
                }
                case 92: {
                    // Reset the timer before asking the lock to join the network
                    showLoadingDialogWithText(R.string.accessing_wireless);
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    // Marks that the next reply answers the join command.
                    state = 1;
                    BleCommands.sendUnencryptedIncoming();
                    break;
                }
                // A successful join goes straight on to the heartbeat check in 101.
                case 93:
                    sendEmptyMessage(101);
                    break;
                // Join failure follows the same sequence as 103: stop the timer, show failure only
                // while attached, ask the server to delete the NB, then drop the Bluetooth link.
                case 94: {
                    dismissProgressDialog();
                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }

                    if (NbRegisterFragment.this.isAdded()) {
                        updateResult(false, "");
                    }

                    deleteNarrowBand();

                    state = 0;
                    //如果超时 直接断开连接
                    if (device != null) {
                        Logger2.warn("Failed to access the network, actively disconnect Bluetooth");
                        device.disconnectByUser();
                    }
                    break;
                }
                case 101: {
                    // Check the NB heartbeat to confirm the network access. Reset the timer
                    showLoadingDialogWithText(R.string.check_wireless);
                    if (deviceCallback != null) {
                        deviceCallback.restartTimer();
                    }
                    // Marks that the next reply answers the heartbeat check.
                    state = 2;
                    BleCommands.setNbHeartbeat();
                    break;
                }
                case 102: {// 请求成功
                    dismissProgressDialog();
                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }

                    // A detached fragment can't update its views, so the lock is saved and
                    // announced here. When attached, updateResult does the same, so the record is
                    // written in either case.
                    if (NbRegisterFragment.this.isAdded()) {
                        updateResult(true, "");
                    } else {
                        lock.setModels(2);
                        DBHelper.getInstance().updateLock(lock);
                        EventBus.getDefault().post(new FourthLockHolder(lock));
                    }

                    state = 0;
                    //成功后 也直接断开
                    if (device != null) {
                        Logger2.warn("Successfully disconnected from the network, actively disconnected from Bluetooth");
                        device.disconnectByUser();
                    }

                    break;
                }
                case 103: {// 请求失败
                    dismissProgressDialog();
                    if (deviceCallback != null) {
                        deviceCallback.cancelTimer();
                    }
                    // Failed to access the network
                    if (NbRegisterFragment.this.isAdded()) {
                        updateResult(false, "");
                    }

                    //上报服务器删除NB
                    deleteNarrowBand();

                    state = 0;
                    //如果超时 直接断开连接
                    if (device != null) {
                        Logger2.warn("Failed to access the network, actively disconnect Bluetooth");
                        device.disconnectByUser();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Takes the app-wide BleDevice and points its callbacks at this fragment. onPause clears them
     * only when the activity is finishing.
     */
    private void bindDevice() {
        device = BaseApplication.getDevice();
        device.setCallback(deviceCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            // The lock comes from newInstance's arguments; an absent or empty bundle leaves it
            // null.
            lock = (Lock) arguments.getSerializable("EXTRA_LOCK");
        }
        bindDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A finishing screen hands the shared device back before the next screen resumes.
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing() && device != null) {
            device.setCallback(null);
        }
    }

    @Override
    public void onDestroy() {
        // Dropping queued messages keeps later steps from touching views or the device after
        // destroy; the timer is cancelled so it does not run on afterwards.
        handler.removeCallbacksAndMessages(null);
        if (deviceCallback != null) {
            deviceCallback.cancelTimer();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built on the first call. It is first removed from any previous parent,
        // since a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_nb_register, container, false);

        initInputViews();
        initResultViews();

        return rootView;
    }

    private void initInputViews() {
        progressView = rootView.findViewById(R.id.progress_view);
        codeInput = (EditText) rootView.findViewById(R.id.input_code);

        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);


    }

    private void initResultViews() {
        resultView = rootView.findViewById(R.id.result_view);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
        statusText = (TextView) rootView.findViewById(R.id.status_text);
        retryView = rootView.findViewById(R.id.retry_container);

        finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        reRegisterButton = (Button) rootView.findViewById(R.id.btn_reregister);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

            finishButton.setOnClickListener(this);
            reRegisterButton.setOnClickListener(this);

            cancelButton.setOnClickListener(this);


    }

    /**
     * Checks run in this order: non-empty code, Bluetooth on, location ready, network available.
     * The first check that fails shows its own hint and stops. The retry button uses this same
     * path.
     */
    private void submitCode() {
        inputCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputCode)) {
            showToastById(R.string.input_code_hint);
            return;
        }
        if (!BleUtils.isBluetoothEnabled()) {
            showToastById(R.string.ble_enable_app);
            return;
        }
        if (!LocationUtil.isLocationReady()) {
            showToastById(R.string.location_open);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        //先断开已有连接
        if (device.isConnected()) {
            device.disconnectByUser();
        }
        // Setting state to 1 and posting message 0 starts the flow at the scan step.
        state = 1;
        handler.sendEmptyMessage(0);
    }

    private void showExitDialog() {
        Activity activity = getActivity();
        // Skipped when the activity is gone or already finishing, because the dialog needs a live
        // activity.
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.exit_warning);

            builder.setPositiveButton(R.string.go_to_modify, new GoPasswordListener(this));
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit: {
                submitCode();
                break;
            }
            case R.id.btn_reregister: {
                submitCode();
                break;
            }
            // Cancel and finish both leave through checkDefaultPassword, which may keep the user
            // here with the warning.
            case R.id.btn_cancel:
            case R.id.btn_finish: {
                checkDefaultPassword();
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onViewStateRestored can put the lock back after the fragment is recreated.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    public static NbRegisterFragment newInstance(Lock lock) {
        Bundle args = new Bundle();

        NbRegisterFragment fragment = new NbRegisterFragment();
        args.putSerializable("EXTRA_LOCK", lock);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Swaps the input panel for the result panel. On success it also saves the lock with models 2
     * and posts FourthLockHolder. On failure it shows the given message, or the invalid-SN text
     * when the message is empty, as it is in every call in this class, and reveals the retry
     * buttons.
     */
    void updateResult(boolean success, String message) {
        dismissProgressDialog();
        progressView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        if (success) {
            statusIcon.setBackgroundResource(R.mipmap.gcu_success);
            statusText.setText(R.string.operation_success);
            retryView.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);

            lock.setModels(2);

            DBHelper.getInstance().updateLock(lock);
            EventBus.getDefault().post(new FourthLockHolder(lock));

        } else {
            statusIcon.setBackgroundResource(R.mipmap.error);



                if (TextUtils.isEmpty(message)) {
                    statusText.setText(R.string.add_zigbee_invalid_sn);
                } else {
                    statusText.setText(message);
                }


            retryView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the lock's SN together with the module's IMEI, IMSI and card id to the register
     * endpoint, and the reply goes to NetSuccessCallback. Nothing is sent when lock is null.
     */
    final void registerNarrowBand(String imei,String imsi,String iccid){
        Lock cacheLock = lock;
        if (cacheLock == null) {
            Logger2.error("When the door lock nb enters the network, extra_lock=null");
            return;
        }
        //调服务器进行注册
        String data = buildRegisterJson(cacheLock, imei, imsi, iccid);

        HttpClient.request(
                "/narrow/band/register/iot",
                UserSession.getToken(),
                data,
                new NetSuccessCallback(this,this));
    }

    /**
     * Produces a body such as {"sn":"S1","nb_imei":"I1","nb_imsi":"M1","nb_card":"C1"}. If
     * building the JSON throws, the empty string is returned.
     */
    private String buildRegisterJson(Lock lock, String nbImei, String nbImsi, String nbCard) {
        String data = "";
        JSONObject jb = new JSONObject();
        try {
            jb.put("sn", lock.getSn());
            jb.put("nb_imei", nbImei);
            jb.put("nb_imsi", nbImsi);
            jb.put("nb_card", nbCard);
            data = jb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
