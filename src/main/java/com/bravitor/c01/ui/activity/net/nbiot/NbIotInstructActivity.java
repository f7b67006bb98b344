/*
 * Shows a static instructions page by inflating its layout and giving the base activity's title
 * bar the instructions title; nothing else happens on this screen.
 */
package com.bravitor.c01.ui.activity.net.nbiot;

import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * NB一键入网说明页面
 */
public class NbIotInstructActivity extends BaseActivity {

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_nb_iot_instruct, null);
    }

    @Override
    public void initView(View contentView) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.nb_iot_instruct_title);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
