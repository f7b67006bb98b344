/*
 * Runs the wait-for-binding screen after a device id ("aid") has been handed in, polling the
 * server until the binding is confirmed or the attempts run out. onCreate reads credentials and
 * the aid, attaches this activity to the controller as its view, and posts a delayed message whose
 * handler starts a Timer that sends the query every 3 s. Replies come back through
 * onAppQueryAidBindReqSuccess. A recognised status stops the timer, announces success (screen,
 * broadcast, EventBus event) and closes this screen. Too many attempts open the failure screen
 * instead. mQueryTime and requestCount are shared between the main thread and the timer thread.
 */
package drarolin.com.bravitor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.utils.GlideUtils;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppQueryAidBindEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.AppQueryAidBindRquView;
import com.drarolin.view.library.event.YdBindDeviceSuccessEvent;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.SPreferences;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both view interfaces so the controller can deliver the query results to this
 * activity.
 */
public class QueryBindActivity extends BaseActivity implements  DrarolinView, AppQueryAidBindRquView {

    Toolbar mToolbar;
    ImageView mShowQueryBindImg;
    /**
     * Number of queries sent in the current polling run. It is reset to 0 only when the attempt
     * limit is hit.
     */
    int requestCount = 0;
    /**
     * Drives the polling; it is null whenever no run is active and is cancelled on success, on the
     * limit and in onDestroy.
     */
    private Timer mQueryTime;

    private String mToken;
    private String mAppEnvid;
    private String mAppUid;
    private DrarolinController<DrarolinView> mController;
    private String mAid;

    private String deviceNickName;

    /**
     * Both broadcast actions carry the device id in the "dev_uid" extra.
     */
    public static final String ACTION_ADD_AID_REQ_SUCCESS = "action_add_aid_req_success";
    public static final String ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE = "action_add_aid_req_success_bind_before";
    /**
     * Request code for the failure screen, matched in onActivityResult.
     */
    private static final int FIRST_REQUEST = 0x01;
    /**
     * Key prefix for the saved nickname, joined with the device id so each device gets its own
     * entry.
     */
    private static final String DEVICE_NICK_NAME = "device_nick_name";
    private CountDownTimer cdt;
    private long next_ms = 0 * 1000;

    /**
     * Must run after setContentView, or findViewById finds nothing.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mShowQueryBindImg = (ImageView) findViewById(R.id.show_query_bind_img);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK from the failure screen is passed on to the caller. A cancel closes this screen,
        // keeping the RESULT_CANCELED set before launch. Any other result leaves this screen open.
        if (requestCode == FIRST_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == FIRST_REQUEST && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mQueryTime != null) {
                mQueryTime.cancel();
                mQueryTime = null;
            }
            mQueryTime = new Timer();
            // With delay 0 and period 3000 ms, queries go out at 0, 3, … 81 s (28 of them). The
            // run at 84 s sees the limit, about 90 s after onCreate counting the initial 6 s wait.
            mQueryTime.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Give up after 28 attempts and show the failure screen
                    if (requestCount >= 28) {
                        this.cancel();
                        Timer timer = mQueryTime;
                        if (timer != null) {
                            timer.cancel();
                        }
                        mQueryTime = null;
                        requestCount = 0;
                        // The TimerTask runs on the Timer's own thread, so result and navigation
                        // are handed to the main thread. onActivityResult closes this screen when
                        // the failure screen returns.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_CANCELED);
                                Intent intent = new Intent(QueryBindActivity.this, AddDeviceFailed.class);
                                startActivityForResult(intent,FIRST_REQUEST);
                            }
                        });
                        return;
                    }
                    //AppQueryAidBindReq
                    mController.AppQueryAidBindReq(mAppUid, mAppEnvid, mAid, mToken);

                    Logger.dd("QueryBindActivity mHandler scheduleAtFixedRate(3s) AppQueryAidBindReq again");
                    // Counted after sending, so the check above sees exactly how many queries went
                    // out.
                    requestCount++;
                }
            }, 0, 3000);

        }
    };

    @Override
    public void onAppQueryAidBindReqSuccess(BaseAppEntity baseAppEntity) {

        // The cast expects this callback to only receive AppQueryAidBindEntity; content is used
        // without a null check.
        AppQueryAidBindEntity entity = (AppQueryAidBindEntity) baseAppEntity;
        Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess baseAppEntity:" + baseAppEntity.toString());

        if (entity != null) {
            AppQueryAidBindEntity.Content content = entity.getContent();
            // "RecordWithDevUid" is the only path that sets up MQTT and stores the nickname;
            // "RecordBindBefore" below skips both.
            if (content.getStatus().equals("RecordWithDevUid")) {
                Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess " + content.getStatus());
                // Stops further queries so the success handling runs only once per run.
                if (mQueryTime != null) {
                    mQueryTime.cancel();
                    mQueryTime = null;
                }

                MqttManager mqttManager = MqttManager.getInstance(getApplicationContext());

                // Both subscriptions use QoS 2; the second topic is specific to this app's MQTT
                // client id.
                mqttManager.subscribeMsg(MqttUtils.getAppSubTopic(content.getDev_uid()), 2);
                mqttManager.subscribeMsg(MqttUtils.getAppSubAppTopic(content.getDev_uid(), mqttManager.getClientId()), 2);

                // A "queryOnline" command tagged with our client id is published to the device's
                // broadcast topic, not retained, at QoS 2.
                CmdInfo cmdInfo = new CmdInfo();
                cmdInfo.setCmd("queryOnline");
                cmdInfo.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
                String cmd = GsonUtils.toJson(cmdInfo);
                mqttManager.publish(MqttUtils.getAppPubAllTopic(content.getDev_uid()), cmd,false, 2);

                // The result must be set before finish so the calling screen receives RESULT_OK.
                setResult(RESULT_OK);
                Intent intent = new Intent(QueryBindActivity.this, AddDeviceSuccess.class);
                intent.putExtra("bind_status", content.getStatus());
                startActivity(intent);

                Intent intent2 = new Intent(ACTION_ADD_AID_REQ_SUCCESS);
                intent2.putExtra("dev_uid", content.getDev_uid());
                sendBroadcast(intent2);
                // the lock app reloads its list (the new cat eye's tile)
                EventBus.getDefault().post(new YdBindDeviceSuccessEvent());

                // The nickname extra is not checked in onCreate, so a null nickname may be stored
                // here.
                SPreferences.get(getApplicationContext()).saveDeviceNick(DEVICE_NICK_NAME + content.getDev_uid(),deviceNickName);
                finish();
            } else if (content.getStatus().equals("RecordBindBefore")) {
                Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess RecordBindBefore" + " entity:" + entity);
                if (mQueryTime != null) {
                    mQueryTime.cancel();
                    mQueryTime = null;
                }
                setResult(RESULT_OK);
                Intent intent = new Intent(QueryBindActivity.this, AddDeviceSuccess.class);
                intent.putExtra("bind_status", content.getStatus());
                startActivity(intent);

                Intent intent2 = new Intent(ACTION_ADD_AID_REQ_SUCCESS_BIND_BEFORE);
                intent2.putExtra("dev_uid", content.getDev_uid());
                sendBroadcast(intent2);
                // the lock app reloads its list (the new cat eye's tile)
                EventBus.getDefault().post(new YdBindDeviceSuccessEvent());
                finish();
            } else {
                Logger.dd("QueryBindActivity onAppQueryAidBindReqSuccess content.getStatus():" + content.getStatus());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller sees RESULT_CANCELED unless a result
        // was set earlier.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_query_bind);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlideUtils.loadGif(this, R.mipmap.device_con, mShowQueryBindImg);

        mController = new DrarolinController<>();
        mController.attachView(this);

        SPreferences.get(getApplicationContext());
        mAppUid = YDPreferences.get().getAppUid();
        mAppEnvid = YDPreferences.get().getAppEnvid();
        mToken = YDPreferences.get().getToken();
        mAid = getIntent().getStringExtra("aid");
        deviceNickName = getIntent().getStringExtra("deviceNickName");
        Logger.ee("QueryBindActivity onCreate deviceNickName:" + deviceNickName);
        // The nickname is optional; the credentials and aid are required, and without them no
        // polling is scheduled.
        if (mAppUid == null || mAppEnvid == null || mToken == null || mAid == null ) {
            Toast.makeText(this, getResources().getString(R.string.params_exception), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Start polling the bind status after 6 seconds
        mHandler.sendEmptyMessageDelayed(1, 6 * 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches before the timer is cancelled. A query already running on the timer thread may
        // still complete.
        mController.detachView();
        // Drop a pending start message so polling does not begin after the screen is gone
        mHandler.removeCallbacksAndMessages(null);
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
        if (mQueryTime != null) {
            mQueryTime.cancel();
            mQueryTime = null;
        }

    }


    /**
     * This screen ignores the loading and generic request callbacks. Only the timer limit and the
     * success callback end polling.
     */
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
        // The toolbar up arrow closes the screen like back, without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
