/*
 * First step of reconnecting a gateway. It shows an animated guide image chosen by app language
 * and moves on to the Wi-Fi matching screen only once the user ticks the agreement box. The
 * gateway and lock from the extras are passed on unchanged, and the screen closes itself if either
 * is missing.
 */
package com.bravitor.ui.activity.gateway;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.LanguageManager;

/**
 * 说明 重连网关
 */


public class ReconnectedGatewayActivity extends BaseActivity implements View.OnClickListener {

    CheckBox agreeCheckBox;
    //下一步
    Button nextButton;
    private Gateway gateway = null;
    ImageView imageView;
    private AnimationDrawable loadingAnimation;
    private Lock lock;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_reconnection_1, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.gateway_reconnect);
        agreeCheckBox = findViewById(R.id.checkBox9);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        imageView = findViewById(R.id.imageView);
        String lang = LanguageManager.getInstance().getLanguage2();
        // Only "zh" gets the Chinese guide; every other language uses the English one.
        if (lang.equals("zh")) {
            imageView.setImageResource(R.drawable.gateway_reconnect_path_cn);
        } else {
            imageView.setImageResource(R.drawable.gateway_reconnect_path_en);
        }
        //重连动画
        loadingAnimation = (AnimationDrawable) imageView.getDrawable();
        // The image resource must be an animation drawable for the cast above and this start to
        // work.
        loadingAnimation.start();
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, nothing is checked; both fields stay null and are passed on as
        // null.
        if (bundle != null) {
            gateway = (Gateway) bundle.getSerializable("EXTRA_GATEWAY");
            if (gateway == null) {
                finish();
                return;
            }
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.nextButton:
                if (agreeCheckBox.isChecked()) {
                    //                    跳转到输入密码的界面
                    Bundle bundle = new Bundle();
                    // The agreement box must be ticked before the next step opens.
                    bundle.putSerializable("EXTRA_GATEWAY", gateway);
                    bundle.putSerializable("EXTRA_LOCK", lock);
                    openActivity(GatewayWifiMatchActivity.class, bundle);
                    // Closed after moving on, so going back skips this step.
                    finish();
                } else {
                    showToastById(R.string.gateway_wifi_alert);
                }
                break;
        }
    }
}
