/*
 * Tells the user that no network module was found for the lock passed in EXTRA_LOCK and offers a
 * reconnect button that restarts detection.
 */
package com.bravitor.c01.ui.activity.net;

import android.os.Bundle;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * 未检测到网关模块的提示界面，可重新检测
 */

public class NotDetectionNetModuleActivity extends BaseActivity implements View.OnClickListener {

    private Lock lock;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_detect_net,null);
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }
        TitleBar titleBar = this.initTitleBar();
        titleBar.setTitle(R.string.unbind_gateway_title);
        findViewById(R.id.btnReconnect).setOnClickListener(this);
    }

    @Override
    public boolean hasTitleBar() {
        return true;

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnReconnect:
                // Reopens detection with the same lock and finishes this screen, so the two
                // screens replace each other instead of stacking.
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_LOCK", lock);
                openActivity(DetectionNetModuleActivity.class,bundle);
                finish();

                break;

        }

    }
}
