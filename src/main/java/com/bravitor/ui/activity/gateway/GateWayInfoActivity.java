/*
 * Shows read-only details of a gateway passed as a serialized intent extra. The details are the
 * serial number, the zb MAC, and the hardware, MCU, zb and Wi-Fi version strings. If extras are
 * present but hold no gateway, the screen closes at once. Otherwise each text view is filled only
 * when its value is non-empty, so missing fields keep whatever the layout shows. The serial is
 * passed through SnCodec.normalizeSn before display.
 */
package com.bravitor.ui.activity.gateway;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.ble.SnCodec;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.ui.base.BaseActivity;

public class GateWayInfoActivity extends BaseActivity {

    private TextView snText, zbMacText, hwVerText, mcuVerText, wifiVerText, zbVerText;
    private Gateway gateway;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_gateway_info, null);
    }

    @Override
    public void initView(View view) {
        Bundle extras = getIntent().getExtras();
        // Returning right after finish stops initView before any view lookup or text assignment
        // runs.
        if (extras != null) {
            gateway = (Gateway) extras.getSerializable("EXTRA_GATEWAY");
            if (gateway == null) {
                finish();
                return;
            }
        }

        initTitleBar().setTitle(R.string.gateway_information);

        snText = (TextView) findViewById(R.id.tv_sn);
        zbMacText = (TextView) findViewById(R.id.tv_zb_mac);
        hwVerText = (TextView) findViewById(R.id.tv_hw_ver);
        mcuVerText = (TextView) findViewById(R.id.tv_mcu_ver);
        zbVerText = (TextView) findViewById(R.id.tv_zb_ver);
        wifiVerText = (TextView) findViewById(R.id.tv_wifi_ver);


        // TextUtils.isEmpty treats null and "" alike, so either one leaves the layout's default
        // text in place.
        if (!TextUtils.isEmpty(gateway.getSn())) {
            snText.setText(SnCodec.normalizeSn(gateway.getSn()));
        }

        if (!TextUtils.isEmpty(gateway.getZb_mac())) {
            zbMacText.setText(gateway.getZb_mac());
        }

        if (!TextUtils.isEmpty(gateway.getHw_ver())) {
            hwVerText.setText(gateway.getHw_ver());
        }
        if (!TextUtils.isEmpty(gateway.getMcu_ver())) {
            mcuVerText.setText(gateway.getMcu_ver());
        }
        if (!TextUtils.isEmpty(gateway.getZb_ver())) {
            zbVerText.setText(gateway.getZb_ver());
        }
        if (!TextUtils.isEmpty(gateway.getWifi_ver())) {
            wifiVerText.setText(gateway.getWifi_ver());
        }
    }
}
