/*
 * Runs a gateway upgrade screen that switches among three ViewStub panels: normal, upgrade in
 * progress, and update available. The gateway comes from an intent extra and is kept across
 * recreation through the saved state. initView posts UpgradeVersionRunnable, and each server
 * request (check status, start upload, delete upload record, read progress) passes this activity
 * to its own callback. Progress polling runs on a Timer started by startPolling and cancelled in
 * onDestroy. The upgrade buttons open GatewayUpgradeDetailActivity, while the retry and upgrade
 * buttons post an upload notice.
 */
package com.bravitor.ui.activity.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.RoundProgressBar;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.httpresult.GetGatewayProgressResult;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.util.VersionUtils;

import java.util.Timer;

public class GatewayUpgradeActivity extends BaseActivity implements View.OnClickListener {
    Gateway gateway;
    private ViewStub normalStub, upgradeStub;
    ViewStub progressStub, failStub, completeStub;
    View detailLayout, completeLayout;
    int maxRetry = 2, pollCount = 0;

    Timer pollTimer;
    TextView progressTitleText, progressPercentText;
    RoundProgressBar progressBar;
    /**
     * deleteUploadRecord reads this field's file type, so it must be non-null before that call.
     */
    GetGatewayProgressResult.Result uploadResult;
    private View progressLayout, upgradeLayout;
    private StringBuffer upgradeItems;


    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_gateway_upgrade, null);
    }

    @Override
    public void initView(View view) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gateway = (Gateway) extras.getSerializable("EXTRA_GATEWAY");
            if (gateway == null) {
                finish();
                return;
            }
        }

        // The buffer starts with the "needed" text. showState(2) appends a label for each
        // component whose version is behind.
        upgradeItems = new StringBuffer();
        upgradeItems.append(getResources().getString(R.string.needed_text));

        initTitleBar().setTitle(R.string.gateway_upgrade);


        // The Handler is created on the thread running initView, so the runnable runs there about
        // 300 ms later.
        new Handler().postDelayed(new UpgradeVersionRunnable(this), 300);
    }

    @Override
    public void onClick(View v) {

        Bundle extras;

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            // All three entry points open the same detail screen, passing the gateway along.
            case R.id.upgrade:
            case R.id.btn_one_key_upgrade:
            case R.id.upgrade_detail:
                extras = new Bundle();
                extras.putSerializable("EXTRA_GATEWAY", gateway);
                openActivity(GatewayUpgradeDetailActivity.class, extras);
                break;
            case R.id.retryUpgradeButton:
            case R.id.btn_upgrade:
                checkUpgradeNotice();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // onRestoreInstanceState runs after initView, so the saved gateway replaces whatever
            // the intent supplied.
            gateway = (Gateway) savedInstanceState.getSerializable("EXTRA_GATEWAY");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_GATEWAY", gateway);
    }

    /**
     * Logs and returns on a null gateway, and shows the no-network message when offline. Otherwise
     * it shows loading and posts an empty body. For example, serial "GW01" gives
     * "/app/gateway/notice/upload/GW01".
     */
    private void checkUpgradeNotice() {
        if (gateway == null) {
            Logger2.error("Extra_gateway = null when upgrading the gateway");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkUnavailable();
            return;
        }
        showLoading();

        String url = "/app/gateway/notice/upload" + "/" + gateway.getSn();
        HttpClient.post(url, UserSession.getToken(), "", new UpgradeStartCallback(this, this));
    }

    final void checkUpdateStatus() {
        if (gateway == null) {
            Logger2.error("Extra_gateway = null when detecting gateway status");
            return;
        }
        // With serial "GW01" the path is "/app/gateway/check/update/GW01".
        String url = "/app/gateway/check/update/" + gateway.getSn();
        showLoading();
        HttpClient.post(url, UserSession.getToken(), "", new CheckGatewayStateCallback(this, this));
    }

    final void deleteUploadRecord() {
        // With serial "GW01" and file type 2, the path is
        // "/app/gateway/delete/upload/record/GW01/2".
        String url = "/app/gateway/delete/upload/record/" + gateway.getSn() + "/" + uploadResult.getFile_type();
        HttpClient.post(url, UserSession.getToken(), "", new EmptyUpgradeCallback(this, this));
    }

    final void startPolling() {
        pollTimer = new Timer();
        // The first poll runs after 1 s and then every 4 s, on the Timer's own background thread
        // rather than the UI thread.
        pollTimer.schedule(new StatusPollTask(this), 1000L, 4000L);
    }

    @Override
    protected void onDestroy() {
        if (pollTimer != null) {
            // Cancelling stops any further polls once the screen is being destroyed.
            pollTimer.cancel();
            pollTimer = null;
        }
        super.onDestroy();
    }

    final void queryUploadProgress() {
        String url = "/app/gateway/upload/progress/" + gateway.getSn();
        // With serial "GW01" the GET goes to "/app/gateway/upload/progress/GW01".
        HttpClient.get(url, UserSession.getToken(), new GatewayProgressCallback(this, this));
    }

    // 0: normal, 1: upgrade in progress, 2: update available
    final void showState(int state) {
        // Each stub is looked up on first use, and the other panels are hidden. After a stub is
        // inflated, its setVisibility is applied to the inflated layout.
        switch (state) {
            case 0:
                if (normalStub == null) {
                    normalStub = (ViewStub) findViewById(R.id.upgrade_state_normal);
                }
                // Setting VISIBLE on a ViewStub that has not been inflated inflates it, so the
                // normal panel needs no explicit inflate call.
                normalStub.setVisibility(View.VISIBLE);
                if (upgradeStub != null) {
                    upgradeStub.setVisibility(View.GONE);
                }
                if (progressStub != null) {
                    progressStub.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (progressStub == null) {
                    progressStub = (ViewStub) findViewById(R.id.upgrade_state_progress);
                    // Inflated only once, so the detail link's listener is attached a single time.
                    progressLayout = progressStub.inflate();
                    progressLayout.findViewById(R.id.upgrade_detail).setOnClickListener(this);
                }
                progressStub.setVisibility(View.VISIBLE);


                // These views are looked up again on every call to state 1, so the fields always
                // point at the inflated progress panel.
                progressTitleText = (TextView) findViewById(R.id.tv_progress_title);
                progressPercentText = (TextView) findViewById(R.id.tv_progress_rate);
                progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);

                Logger2.warn("开启定时器");
                // A new UpgradeRetryRunnable is posted 500 ms later on each call to state 1.
                new Handler().postDelayed(new UpgradeRetryRunnable(this), 500);

                if (normalStub != null) {
                    normalStub.setVisibility(View.GONE);
                }
                if (upgradeStub != null) {
                    upgradeStub.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (upgradeStub == null) {
                    upgradeStub = (ViewStub) findViewById(R.id.upgrade_state_canupdate);

                    upgradeLayout = upgradeStub.inflate();

                    upgradeLayout.findViewById(R.id.btn_upgrade).setOnClickListener(this);
                    upgradeLayout.findViewById(R.id.btn_one_key_upgrade).setOnClickListener(this);

                    TextView upgradeText = (TextView) upgradeLayout.findViewById(R.id.tv_upgrade_ver);


                    String mcuNewVer = gateway.getNew_mcu_ver();
                    // For example, an MCU version of "1.0.2" against a new "1.0.3" appends the MCU
                    // label when isVersionLower(current, new) returns true.
                    if (VersionUtils.isVersionLower(gateway.getMcu_ver(), mcuNewVer)) {
                        upgradeItems.append(getResources().getString(R.string.msg_upgrade_mcu) + " ");
                    }

                    String zbNewVer = gateway.getNew_zb_ver();
                    if (VersionUtils.isVersionLower(gateway.getZb_ver(), zbNewVer)) {
                        upgradeItems.append(getResources().getString(R.string.msg_upgrade_zb) + " ");
                    }

                    String wifiNewVer = gateway.getNew_wifi_ver();
                    if (VersionUtils.isVersionLower(gateway.getWifi_ver(), wifiNewVer)) {
                        upgradeItems.append(getResources().getString(R.string.msg_upgrade_wifi));

                    }
                    // This block runs only when the stub is first inflated, so labels are added to
                    // upgradeItems once and never duplicated on later calls.
                    upgradeText.setText(upgradeItems);
                }
                upgradeStub.setVisibility(View.VISIBLE);
                if (normalStub != null) {
                    normalStub.setVisibility(View.GONE);
                }
                if (progressStub != null) {
                    progressStub.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
