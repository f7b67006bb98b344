/*
 * Shows a device's details (model, serial number, BLE MAC address, version info and version code),
 * taken from string extras of the launching intent. onCreate sets the layout, binds the views
 * through initView, installs the toolbar and then writes each extra into its value TextView. An
 * absent extra leaves that view's existing text untouched. The toolbar's up arrow closes the
 * screen.
 */
package drarolin.com.bravitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;

public class DeviceInfoActivity extends BaseActivity {


    /**
     * 基本信息
     */
    private static final String MCU_VERSION = "1.1.146_0424";
    private static final String WIFI_VERSION = "3.4.5";
    Toolbar toolbar;
    TextView ydModelValue;
    RelativeLayout ydModel;
    TextView ydSnNumValue;
    RelativeLayout ydSnNum;
    TextView ydMacAddrValue;
    RelativeLayout ydMacAddr;
    TextView ydVersionInfoValue;
    RelativeLayout ydVersionInfo;
    TextView ydDeviceVersionCodeValue;
    RelativeLayout ydDeviceVersionCode;

    /**
     * Binds each row container and its value view; initView has to run after setContentView, since
     * it looks the views up in that layout. Only the value TextViews are written later.
     */
    private void initView(){
        toolbar=(Toolbar)findViewById(R.id.toolbar);

        ydModelValue=(TextView)findViewById(R.id.yd_device_model_value);
        ydModel=(RelativeLayout)findViewById(R.id.yd_device_model);
        ydSnNumValue=(TextView)findViewById(R.id.yd_sn_num_value);
        ydSnNum=(RelativeLayout)findViewById(R.id.yd_sn_num);
        ydMacAddrValue=(TextView)findViewById(R.id.yd_mac_addr_value);
        ydMacAddr=(RelativeLayout)findViewById(R.id.yd_mac_addr);
        ydVersionInfoValue=(TextView)findViewById(R.id.yd_version_info_value);
        ydVersionInfo=(RelativeLayout)findViewById(R.id.yd_version_info);
        ydDeviceVersionCodeValue=(TextView)findViewById(R.id.yd_device_version_code_value);
        ydDeviceVersionCode=(RelativeLayout)findViewById(R.id.yd_device_version_code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_device_info);
        initView();

        // The toolbar bound in initView becomes the action bar; the up arrow enabled here reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra keys must match the ones the launching screen puts; note the MAC address
        // arrives under "macAddress", not under the local variable's name.
        String model=getIntent().getStringExtra("model");
        String device_sn=getIntent().getStringExtra("device_sn");
        String ble_mac=getIntent().getStringExtra("macAddress");
        String version_info=getIntent().getStringExtra("version_info");
        String version=getIntent().getStringExtra("version");
        getIntent().getStringExtra("mcu_version");
        getIntent().getStringExtra("wifi_version");

        Logger.ii("DeviceInfoActivity model:"+model+"device_sn:"+device_sn+" ble_mac:"+ble_mac+" version_info:"+version_info+" version:"+version);
        // Each null check keeps the view's current text when the launching intent did not supply
        // that extra.
        if(model!=null){
            ydModelValue.setText(model);
        }

        if(device_sn!=null){
            ydSnNumValue.setText(device_sn);
        }

        if(ble_mac!=null){
            ydMacAddrValue.setText(ble_mac);
        }

        if(version_info!=null){
            ydVersionInfoValue.setText(version_info);
        }

        if(version!=null){
            ydDeviceVersionCodeValue.setText(version);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item falls through to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
