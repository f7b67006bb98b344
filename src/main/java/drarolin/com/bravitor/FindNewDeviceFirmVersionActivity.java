/*
 * Presents an available firmware update for one device. onCreate reads the current and new version
 * names, release date, notes, device uid and firmware file URL from the intent, shows the two
 * versions, and starts a background HTTP request that fills fileLength with a formatted file size.
 * Tapping upgrade publishes a ConfirmUpdateDevice command over MQTT for the device and opens the
 * upgrading screen, closing this one. Tapping view details opens the details screen and keeps this
 * one open. Both screens receive the same version fields and the size.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.utils.GsonUtils;
import drarolin.com.bravitor.utils.MqttManager;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FindNewDeviceFirmVersionActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView current_version_text;
    private TextView lastest_version_text;
    private Button upgrade_immediately;
    private TextView view_details;
    private String current_version;
    /**
     * Device uid from the intent; it selects the MQTT topic and is forwarded only to the upgrading
     * screen.
     */
    private String dev_uid;
    private String newFirmVersionName;
    private String newFirmVersionContent;
    private String newFirmVersionDate;
    /**
     * Written by the background thread in getNewFirmVersionFileSize and read on the UI thread in
     * onClick. It holds display text, not a byte count, and stays null until the request has
     * finished.
     */
    private String fileLength;


    /**
     * 获取升级固件的文件大小
     * 在子线程里通过http请求获取，不阻塞ui线程
     * @param file_url 固件文件的下载url
     */
    private void getNewFirmVersionFileSize(final String file_url){
        Logger.ee("FindNewDeviceFirmVersionActivity file_url:"+file_url);
        // The result only lands in fileLength; nothing is posted back to the UI thread and no view
        // is updated.
        new Thread(){
            @Override
            public void run() {
                URL url=null;
                try {
                    // A malformed URL is only logged and leaves url null, so the request below is
                    // skipped and fileLength keeps its value.
                    url=new URL(file_url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if(url!=null){
                    HttpURLConnection connection=null;
                    try {
                        connection=(HttpURLConnection) url.openConnection();
                        // getContentLength returns the Content-Length header as an int, or -1 when
                        // it is unknown. The string round trip widens it to a long, e.g. 2048
                        // becomes 2048L, which formatFileSize turns into a short size text for the
                        // current locale.
                        fileLength=Formatter.formatFileSize(FindNewDeviceFirmVersionActivity.this,
                                Long.valueOf(""+connection.getContentLength()).longValue());
                        Logger.ee("fileLength："+fileLength);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Disconnecting in finally releases the connection whether or not reading
                        // the length threw.
                        if(connection!=null){
                            connection.disconnect();
                        }
                    }
                }
            }
        }.start();
    }
    private void initView(){
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        current_version_text=(TextView)findViewById(R.id.current_version_text);
        lastest_version_text=(TextView)findViewById(R.id.newest_version_text);
        upgrade_immediately=(Button)findViewById(R.id.upgrade_immediately);
        view_details=(TextView)findViewById(R.id.view_details);

        // Both clickable views share this activity as their listener, and onClick tells them apart
        // by view id.
        upgrade_immediately.setOnClickListener(this);
        view_details.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.upgrade_immediately){
            Logger.ee("upgrade_immediately clicked");
            // The command is the name ConfirmUpdateDevice plus this app's MQTT client id,
            // serialized to JSON and published to the topic MqttUtils derives from dev_uid.
            CmdInfo infoBean = new CmdInfo();
            infoBean.setCmd("ConfirmUpdateDevice");
            infoBean.setClientId(MqttManager.getInstance(getApplicationContext()).getClientId());
            final String json = GsonUtils.toJson(infoBean);
            MqttManager.getInstance(getApplicationContext()).publish(MqttUtils.getAppPubAllTopic(dev_uid), json, false, 2);
            //跳转到设备升级界面了
            Intent it=new Intent(this,UpgradingDevicefirmVersion.class);
            // newFirmVersionName is sent twice, under its own key and under lastest_version, so
            // the upgrading screen can read either.
            it.putExtra("newFirmVersionName",newFirmVersionName);
            it.putExtra("newFirmVersionDate",newFirmVersionDate);
            it.putExtra("newFirmVersionSize",fileLength);
            it.putExtra("newFirmVersionContent",newFirmVersionContent);
            it.putExtra("current_version",current_version);
            it.putExtra("lastest_version",newFirmVersionName);
            it.putExtra("dev_uid",dev_uid);
            startActivity(it);
            // Closing this screen means Back from the upgrading screen does not return to the
            // update offer.
            finish();
        }else if(v.getId()==R.id.view_details){
            Logger.ee("view_details clicked");
            // The details screen gets the same version fields and size but no dev_uid, and this
            // activity stays open beneath it.
            Intent it=new Intent(this,ViewUpgradeDetailsActivity.class);
            it.putExtra("newFirmVersionName",newFirmVersionName);
            it.putExtra("newFirmVersionDate",newFirmVersionDate);
            it.putExtra("newFirmVersionSize",fileLength);
            it.putExtra("newFirmVersionContent",newFirmVersionContent);
            it.putExtra("current_version",current_version);
            it.putExtra("lastest_version",newFirmVersionName);
            startActivity(it);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_device_firm_version);
        initView();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // file_url is not kept in a field; it is used only to start the size lookup below.
        current_version=getIntent().getStringExtra("current_version");
        newFirmVersionName=getIntent().getStringExtra("newFirmVersionName");
        newFirmVersionDate=getIntent().getStringExtra("newFirmVersionDate");
        newFirmVersionContent=getIntent().getStringExtra("newFirmVersionContent");
        dev_uid=getIntent().getStringExtra("dev_uid");
        String file_url=getIntent().getStringExtra("file_url");

        Logger.ee("FindNewDeviceFirmVersionActivity current_version:"+ current_version
        + " newFirmVersionName:"+newFirmVersionName+" dev_uid:"+dev_uid+" file_url:"+file_url);
        if(current_version!=null){
            // Label text is the resource string, a space, then the version; a missing extra leaves
            // the label as laid out.
            String text= this.getResources().getString(R.string.current_firm_version)+" "+current_version;
            current_version_text.setText(text);
        }

        if(newFirmVersionName!=null){
            String text=this.getResources().getString(R.string.newest_firm_version)+" "+newFirmVersionName;
            lastest_version_text.setText(text);
        }

        // The size lookup starts last, but the buttons are already live, so a click before it
        // completes forwards a null size.
        getNewFirmVersionFileSize(file_url);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; it closes the screen without publishing anything.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
