/*
 * Shows a static explanatory screen about Zigbee: a title bar with a string-resource title over
 * the inflated activity_zigbee_instruct layout, and no other behavior.
 */
package com.bravitor.c01.ui.activity.zigbee;

import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.ui.base.BaseActivity;

public class ZigbeeInstructActivity extends BaseActivity {

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_zigbee_instruct, null);
    }


    @Override
    public void initView(View rootView) {
        getTitleBar().setTitle(R.string.understand_zigbee);
    }

}
