/*
 * Waiting screen shown while a device firmware upgrade runs: it plays an animation and listens for
 * an app broadcast carrying the version the device now reports. The version details arrive as
 * Intent extras in onCreate and are kept in fields so both the details link and the broadcast
 * receiver can forward them. When the broadcast arrives, the reported version is compared with the
 * expected new version to pick the success or failure screen, which gets the same extras, and this
 * screen then finishes. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package drarolin.com.bravitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;

/**
 * 等待版本升级
 */
public class InstallUpgradeDeviceFirmVersion extends BaseActivity implements View.OnClickListener {
    private TextView view_details;
    private Animation animation;
    private ImageView install_upgrade_device_firm_imageview;
    private String current_version;//当前版本
    private String newFirmVersionName;//待升级版本
    private String newFirmVersionDate;//日期
    private String newFirmVersionContent;//内容
    private String dev_uid;//设备id
    private String fileLength;//版本包大小

    /**
     * Broadcast action reporting the upgrade outcome; the filter uses it and onReceive checks it
     * again.
     */
    private static final String UPDATE_VERSION_UPLOAD_RESULT = "update_version_upload_result";
    private Toolbar mToolbar;
    /**
     * Registration in onCreate and unregistration in onDestroy must stay paired, since
     * unregisterReceiver throws for a receiver that was never registered.
     */
    private BroadcastReceiver upgradeReceiver;

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        install_upgrade_device_firm_imageview = (ImageView) findViewById(R.id.install_upgrade_device_firm_imageview);
        view_details = (TextView) findViewById(R.id.view_details);
        view_details.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the details screen with the same version data; the new version name goes under
        // both "newFirmVersionName" and "lastest_version", and the package size under
        // "newFirmVersionSize".
        if (v.getId() == R.id.view_details) {
            Logger.ee("view_details clicked");
            Intent viewInstallUpgradeDevice = new Intent(this, ViewUpgradeDetailsActivity.class);
            viewInstallUpgradeDevice.putExtra("newFirmVersionName", newFirmVersionName);
            viewInstallUpgradeDevice.putExtra("newFirmVersionDate", newFirmVersionDate);
            viewInstallUpgradeDevice.putExtra("newFirmVersionSize", fileLength);
            viewInstallUpgradeDevice.putExtra("newFirmVersionContent", newFirmVersionContent);
            viewInstallUpgradeDevice.putExtra("current_version", current_version);
            viewInstallUpgradeDevice.putExtra("lastest_version", newFirmVersionName);
            startActivity(viewInstallUpgradeDevice);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_upgrade_device_firm_version);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any of these extras may be null if the caller leaves it out; they are only logged and
        // forwarded, so nulls pass straight through to the next screens.
        current_version = getIntent().getStringExtra("current_version");
        newFirmVersionName = getIntent().getStringExtra("newFirmVersionName");
        newFirmVersionDate = getIntent().getStringExtra("newFirmVersionDate");
        newFirmVersionContent = getIntent().getStringExtra("newFirmVersionContent");
        dev_uid = getIntent().getStringExtra("dev_uid");
        fileLength = getIntent().getStringExtra("newFirmVersionSize");
        Logger.ee("InstallUpgradeDeviceFirmVersion current_version:" + current_version + " newFirmVersionName:" + newFirmVersionName
                + " dev_uid:" + dev_uid);
        animation = AnimationUtils.loadAnimation(this, R.anim.install_upgrade_anim);
        // 使用ImageView显示动画
        install_upgrade_device_firm_imageview.startAnimation(animation);

        upgradeReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_VERSION_UPLOAD_RESULT);
        registerReceiver(upgradeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(upgradeReceiver);
    }

    /**
     * Inner class so it can read this screen's version fields and start activities from it.
     */
    public class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null
                    && intent.getAction().equals(UPDATE_VERSION_UPLOAD_RESULT)) {
                String json = intent.getStringExtra("firm_version");
                Logger.ee("UploadReceiver receive update_version_upload_result firm_version:" + json);
                Intent upgradeSucceedIntent = null;
                // Success only when the reported version equals the expected name exactly; a
                // missing extra, a null expected name or any other string, including the old
                // current_version, leads to the failure screen.
                if (json != null && json.equals(newFirmVersionName)) {
                    upgradeSucceedIntent = new Intent(InstallUpgradeDeviceFirmVersion.this, UpgradeDevicefirmVersionSucceed.class);
                } else {
                    upgradeSucceedIntent = new Intent(InstallUpgradeDeviceFirmVersion.this, UpgradeDevicefirmVersionFailed.class);
                }
                // Both outcome screens get the same set of extras, so either can show or reuse the
                // full upgrade data.
                upgradeSucceedIntent.putExtra("dev_uid", dev_uid);
                upgradeSucceedIntent.putExtra("newFirmVersionName", newFirmVersionName);
                upgradeSucceedIntent.putExtra("newFirmVersionDate", newFirmVersionDate);
                upgradeSucceedIntent.putExtra("newFirmVersionSize", fileLength);
                upgradeSucceedIntent.putExtra("newFirmVersionContent", newFirmVersionContent);
                upgradeSucceedIntent.putExtra("current_version", current_version);
                upgradeSucceedIntent.putExtra("lastest_version", newFirmVersionName);
                startActivity(upgradeSucceedIntent);
                // Finishing leads to onDestroy, which unregisters this receiver, so later
                // broadcasts no longer reach this screen.
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the waiting screen; its receiver goes with it, so no outcome screen opens from
        // here afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
