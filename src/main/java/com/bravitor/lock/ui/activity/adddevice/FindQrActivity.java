/*
 * Static screen that inflates activity_find_qr and titles it device_qr_find, with no other logic.
 */
package com.bravitor.lock.ui.activity.adddevice;

import android.view.View;

import com.bravitor.customview.TitleBar;
import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

public class FindQrActivity extends BaseActivity {
    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_find_qr,null);
    }

    @Override
    public void initView(View fragmentContentView) {
        TitleBar titleBar=initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.device_qr_find);
    }
}
