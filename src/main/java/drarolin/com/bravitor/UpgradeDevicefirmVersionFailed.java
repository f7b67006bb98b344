/*
 * Screen shown after a firmware download has failed. It keeps the upgrade details passed in by its
 * launching intent and offers two paths. The retry button publishes a "ConfirmUpdateDevice"
 * command over MQTT to the device's topic, then replaces this screen with the progress screen and
 * forwards the same extras. The details link opens ViewUpgradeDetailsActivity and leaves this
 * screen open. Both click handlers forward the fields that onCreate reads from the intent.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.utils.GsonUtils;
import drarolin.com.bravitor.utils.MqttManager;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;

public class UpgradeDevicefirmVersionFailed extends BaseActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private Button upgrade_device_firm_again;
    private TextView view_details;

    /**
     * These upgrade fields are copied from the launching intent in onCreate and forwarded
     * unchanged by both click paths; a field stays null if the sender omitted that extra.
     */
    private String current_version;
    private String newFirmVersionName;
    private String newFirmVersionDate;
    private String newFirmVersionContent;
    /**
     * dev_uid picks the MQTT topic for the retry command, and it is passed on so the progress
     * screen can hand it to the next step.
     */
    private String dev_uid;
    /**
     * Holds the "newFirmVersionSize" extra and is sent back out under that same key.
     */
    private String fileLength;
    /**
     * mToolbar is assigned here, so onCreate calls this method before setSupportActionBar.
     */
    private void initView(){
        mToolbar= (Toolbar) findViewById(R.id.toolbar);
        upgrade_device_firm_again= (Button) findViewById(R.id.upgrade_device_firm_again);
        view_details= (TextView) findViewById(R.id.view_details);
        upgrade_device_firm_again.setOnClickListener(this);
        view_details.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.upgrade_device_firm_again){
            Logger.ee("upgrade_device_firm_again clicked");
            // The command is serialised to JSON and carries this app's MQTT client id, which it
            // takes from the shared MqttManager instance.
            CmdInfo cmdInfo=new CmdInfo();
            cmdInfo.setCmd("ConfirmUpdateDevice");
            cmdInfo.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
            String jsonCmdInfo= GsonUtils.toJson(cmdInfo);
            // The topic comes from MqttUtils, which derives it from dev_uid. If the extra was
            // absent, dev_uid is null and is still passed as it stands.
            MqttManager.getInstance(getApplicationContext()).publish(MqttUtils.getAppPubAllTopic(dev_uid), jsonCmdInfo, false, 2);

            // UpgradingDevicefirmVersion follows the new attempt through broadcasts. finish()
            // removes this failure screen from the stack, so Back from the progress screen does
            // not return here.
            Intent intent=new Intent(UpgradeDevicefirmVersionFailed.this, UpgradingDevicefirmVersion.class);
            intent.putExtra("newFirmVersionName",newFirmVersionName);
            intent.putExtra("newFirmVersionDate",newFirmVersionDate);
            intent.putExtra("newFirmVersionSize",fileLength);
            intent.putExtra("newFirmVersionContent",newFirmVersionContent);
            intent.putExtra("current_version",current_version);
            // The newest-version key repeats newFirmVersionName because ViewUpgradeDetailsActivity
            // reads "lastest_version" for that line.
            intent.putExtra("lastest_version",newFirmVersionName);
            intent.putExtra("dev_uid",dev_uid);
            startActivity(intent);
            finish();
        }else if(v.getId()==R.id.view_details){
            Logger.ee("view_details clicked");
            // dev_uid is left out here because ViewUpgradeDetailsActivity reads no such extra.
            Intent intent=new Intent(UpgradeDevicefirmVersionFailed.this, ViewUpgradeDetailsActivity.class);
            intent.putExtra("newFirmVersionName",newFirmVersionName);
            intent.putExtra("newFirmVersionDate",newFirmVersionDate);
            intent.putExtra("newFirmVersionSize",fileLength);
            intent.putExtra("newFirmVersionContent",newFirmVersionContent);
            intent.putExtra("current_version",current_version);
            intent.putExtra("lastest_version",newFirmVersionName);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_device_firm_version_failed);
        // initView must come after setContentView so its lookups find the views, and before
        // setSupportActionBar because it sets mToolbar.
        initView();
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Each extra is read as a String, so a sender that stored the size as a number would yield
        // null here.
        Intent intent=getIntent();
        current_version=intent.getStringExtra("current_version");
        newFirmVersionName=intent.getStringExtra("newFirmVersionName");
        newFirmVersionDate=intent.getStringExtra("newFirmVersionDate");
        newFirmVersionContent=intent.getStringExtra("newFirmVersionContent");
        dev_uid=intent.getStringExtra("dev_uid");
        fileLength=intent.getStringExtra("newFirmVersionSize");
        Logger.ee("UpgradeDevicefirmVersionFailed current_version:"+current_version+" newFirmVersionName:"+newFirmVersionName+" dev_uid:"+dev_uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
}
