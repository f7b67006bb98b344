/*
 * Shows help for an offline gateway and links on to the reconnect flow. The lock and gateway
 * arrive as serialized extras. Tapping the underlined help link forwards both, under the same
 * keys, to ReconnectedGatewayActivity and closes this screen.
 */
package com.bravitor.ui.activity.gateway;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;

public class GatewayOfflineHelpActivity extends BaseActivity implements View.OnClickListener {

    private Lock lock;
    private Gateway gateway;
    private TextView helpLink;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_gateway_offline_help, null);
    }

    @Override
    public void initView(View view) {
        initTitleBar().setTitle(R.string.offline_help);

        helpLink = (TextView) findViewById(R.id.gw_help);
        // setFlags overwrites the paint's whole flag set with just the underline flag.
        helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpLink.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            gateway = (Gateway) extras.getSerializable("EXTRA_GATEWAY");
            // Only a missing lock closes the screen; the gateway may still be null and is
            // forwarded as is.
            if (lock == null) {
                finish();
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gw_help:
                Bundle extras = new Bundle();
                extras.putSerializable("EXTRA_LOCK", lock);
                extras.putSerializable("EXTRA_GATEWAY", gateway);
                openActivity(ReconnectedGatewayActivity.class, extras);
                // Finishing after the launch means pressing back from the reconnect screen skips
                // this help page.
                finish();
                break;
        }

    }
}
