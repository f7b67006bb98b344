/*
 * Shows a static instruction screen for Zigbee setup: the layout is inflated with no parent view,
 * and the base activity's title bar is turned on and given the instruction title.
 */
package com.bravitor.c01.ui.activity.net.zigbee;

import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * 配置Zigbee借助的指南界面
 */
public class ZigbeeInstructActivity extends BaseActivity {
	
	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.activity_zigbee_instruct, null);
	}

	@Override
	public void initView(View view) {
		// The title bar is only set up here because hasTitleBar returns true.
		TitleBar titleBar = this.initTitleBar();
		titleBar.setTitle(R.string.zigbee_instruct);
	}

	@Override
	public boolean hasTitleBar() {
		return true;
	}
}
