/*
 * Progress screen for a device firmware download. initView registers an UploadReceiver for six
 * action strings and onDestroy unregisters it, so the receiver can update this screen only while
 * the activity exists. Progress broadcasts switch a five-step image by percentage, and a start
 * broadcast resets the label. A download failure replaces this screen with
 * UpgradeDevicefirmVersionFailed and a download success replaces it with
 * InstallUpgradeDeviceFirmVersion, both carrying the upgrade extras, including dev_uid.
 */
package drarolin.com.bravitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;

public class UpgradingDevicefirmVersion extends BaseActivity implements View.OnClickListener {

    /**
     * These action strings are matched exactly, so the sender must broadcast with identical
     * strings for the receiver to react.
     */
    private static final String UPDATE_VERSION_UPLOAD_START = "update_version_upload_start";
    private static final String UPDATE_VERSION_UPLOAD_UPLOADING = "update_version_upload_uploading";
    private static final String UPDATE_VERSION_DOWNLOAD_FAILED = "update_version_download_failed";
    private static final String UPDATE_VERSION_DOWNLOAD_SUCCESSED = "update_version_download_successed";
    private static final String UPDATE_VERSION_UPLOAD_FAILED = "update_version_upload_failed";
    private static final String UPDATE_VERSION_UPLOAD_SUCCESSED = "update_version_upload_successed";
    private Toolbar mToolbar;
    private TextView view_details;
    private ImageView upgrading_device_firm_image;
    private TextView upgrading_device_firm;

    /**
     * Registered once in initView and unregistered in onDestroy, so each activity instance pairs
     * one registration with one unregistration.
     */
    private BroadcastReceiver upgradeReceiver;

    private String current_version;
    private String newFirmVersionName;
    private String newFirmVersionDate;
    private String newFirmVersionContent;
    private String dev_uid;
    private String fileLength;

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        view_details = (TextView) findViewById(R.id.view_details);
        upgrading_device_firm_image = (ImageView) findViewById(R.id.upgrading_device_firm_image);
        upgrading_device_firm = (TextView) findViewById(R.id.upgrading_device_firm);
        view_details.setOnClickListener(this);

        // Registration happens before onCreate reads the intent extras. A receiver registered
        // without a Handler runs on the main thread, so no onReceive can run until onCreate has
        // returned and the fields are set.
        upgradeReceiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_VERSION_UPLOAD_START);
        intentFilter.addAction(UPDATE_VERSION_UPLOAD_UPLOADING);
        intentFilter.addAction(UPDATE_VERSION_DOWNLOAD_FAILED);
        intentFilter.addAction(UPDATE_VERSION_DOWNLOAD_SUCCESSED);
        intentFilter.addAction(UPDATE_VERSION_UPLOAD_FAILED);
        intentFilter.addAction(UPDATE_VERSION_UPLOAD_SUCCESSED);
        registerReceiver(upgradeReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // view_details is the only view given this listener, so any other id does nothing.
        if (v.getId() == R.id.view_details) {
            Logger.ee("view_details clicked");
            Intent intent = new Intent(UpgradingDevicefirmVersion.this, ViewUpgradeDetailsActivity.class);
            intent.putExtra("newFirmVersionName", newFirmVersionName);
            intent.putExtra("newFirmVersionDate", newFirmVersionDate);
            intent.putExtra("newFirmVersionSize", fileLength);
            intent.putExtra("newFirmVersionContent", newFirmVersionContent);
            intent.putExtra("current_version", current_version);
            intent.putExtra("lastest_version", newFirmVersionName);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrading_device_firm_version);
        // initView registers the receiver as well as finding the views, so every onCreate must be
        // matched by the unregister in onDestroy.
        initView();
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        current_version = intent.getStringExtra("current_version");
        newFirmVersionName = intent.getStringExtra("newFirmVersionName");
        newFirmVersionDate = intent.getStringExtra("newFirmVersionDate");
        newFirmVersionContent = intent.getStringExtra("newFirmVersionContent");
        dev_uid = intent.getStringExtra("dev_uid");
        fileLength = intent.getStringExtra("newFirmVersionSize");
        // dev_uid is read here but is used only when a download-failed or download-succeeded
        // broadcast forwards it to the next screen.
        Logger.ee("UpgradingDevicefirmVersion current_version:" + current_version + " newFirmVersionName:" + newFirmVersionName + " dev_uid:" + dev_uid);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching views of a destroyed activity, and without
        // it Android reports a leaked receiver.
        unregisterReceiver(upgradeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle toolbar event
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A non-static inner class, so onReceive can reach the enclosing activity's views and upgrade
     * fields directly.
     */
    public class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each branch checks the action for null first, and a null action matches no branch
            // and is ignored.
            if (intent.getAction() != null && intent.getAction().equals(UPDATE_VERSION_UPLOAD_START)) {
                Logger.ee("UploadReceiver receive " + UPDATE_VERSION_UPLOAD_START);
                upgrading_device_firm.setText(getResources().getString(R.string.upgrading_device_firm));
            } else if (intent.getAction() != null && intent.getAction().equals(UPDATE_VERSION_UPLOAD_UPLOADING)) {
                Logger.ee("UploadReceiver receive " + UPDATE_VERSION_UPLOAD_UPLOADING);
                // A missing extra defaults to 0, and a totalSize of 0 is then skipped by the check
                // below.
                int downloadSize = intent.getIntExtra("downloadSize", 0);
                int totalSize = intent.getIntExtra("totalSize", 0);

                Logger.ee("UploadReceiver receive downloadSize:" + downloadSize + " totalSize:" + totalSize);
                // This guard prevents a division by zero, and a negative total is skipped the same
                // way.
                if (totalSize > 0) {
                    // Integer percent, truncated: downloadSize 3 of totalSize 8 gives 300 / 8 =
                    // 37, which selects the 25 image. The product is int arithmetic, so a
                    // downloadSize above about 21.4 million wraps around.
                    int res = downloadSize * 100 / totalSize;
                    // A result of 0, a negative result, or one above 100 matches none of these
                    // ranges and leaves the current image as it is.
                    if (res > 0 && res < 25) {
                        upgrading_device_firm_image.setImageResource(R.mipmap.upgrading_device_firm_0);
                    } else if (res >= 25 && res < 50) {
                        upgrading_device_firm_image.setImageResource(R.mipmap.upgrading_device_firm_25);
                    } else if (res >= 50 && res < 75) {
                        upgrading_device_firm_image.setImageResource(R.mipmap.upgrading_device_firm_50);
                    } else if (res >= 75 && res < 100) {
                        upgrading_device_firm_image.setImageResource(R.mipmap.upgrading_device_firm_75);
                    } else if (res == 100) {
                        upgrading_device_firm_image.setImageResource(R.mipmap.upgrading_device_firm_100);
                    }
                }
            } else if (intent.getAction() != null && intent.getAction().equals(UPDATE_VERSION_DOWNLOAD_FAILED)) {
                Logger.ee("UploadReceiver receive " + UPDATE_VERSION_DOWNLOAD_FAILED);
                // Every upgrade extra, dev_uid included, is forwarded so that the retry on the
                // failure screen can publish to the same device topic.
                Intent download_failed_intent = new Intent(UpgradingDevicefirmVersion.this, UpgradeDevicefirmVersionFailed.class);
                download_failed_intent.putExtra("newFirmVersionName", newFirmVersionName);
                download_failed_intent.putExtra("newFirmVersionDate", newFirmVersionDate);
                download_failed_intent.putExtra("newFirmVersionSize", fileLength);
                download_failed_intent.putExtra("newFirmVersionContent", newFirmVersionContent);
                download_failed_intent.putExtra("current_version", current_version);
                download_failed_intent.putExtra("lastest_version", newFirmVersionName);
                download_failed_intent.putExtra("dev_uid", dev_uid);
                startActivity(download_failed_intent);
                // Finishing after the new screen starts keeps this progress screen out of the back
                // stack, and the receiver is then unregistered in onDestroy.
                finish();
            } else if (intent.getAction() != null && intent.getAction().equals(UPDATE_VERSION_DOWNLOAD_SUCCESSED)) {
                Logger.ee("UploadReceiver receive " + UPDATE_VERSION_DOWNLOAD_SUCCESSED);
                // The next screen receives the same extra set, including dev_uid, under the same
                // keys.
                Intent download_succeed_intent = new Intent(UpgradingDevicefirmVersion.this, InstallUpgradeDeviceFirmVersion.class);
                download_succeed_intent.putExtra("newFirmVersionName", newFirmVersionName);
                download_succeed_intent.putExtra("newFirmVersionDate", newFirmVersionDate);
                download_succeed_intent.putExtra("newFirmVersionSize", fileLength);
                download_succeed_intent.putExtra("newFirmVersionContent", newFirmVersionContent);
                download_succeed_intent.putExtra("current_version", current_version);
                download_succeed_intent.putExtra("lastest_version", newFirmVersionName);
                download_succeed_intent.putExtra("dev_uid", dev_uid);
                startActivity(download_succeed_intent);
                finish();
            }
        }
    }
}
