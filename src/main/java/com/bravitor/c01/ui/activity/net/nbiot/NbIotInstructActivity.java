package com.bravitor.c01.ui.activity.net.nbiot;

import android.view.View;

import com.bravitor.customview.TitleBar;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * NB一键入网说明页面
 */
public class NbIotInstructActivity extends BaseActivity {

    /**
     * Only the title bar is set up here; nothing in the inflated layout is bound or given
     * listeners.
     */
    @Override
    public View createContentView() {
        return View.inflate(this, 2131492988, null);
    }

    @Override
    public void initView(View contentView) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(2131756524);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
