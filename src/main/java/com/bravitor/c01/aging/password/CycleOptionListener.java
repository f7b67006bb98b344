/*
 * Keeps the two push-option checkboxes on AgingPasswordFragment2 mutually exclusive and copies the
 * choice into the fragment's pushType: 1 for the first box, 2 for the second, and 0 when the box
 * that just changed was unchecked.
 */
package com.bravitor.c01.aging.password;

import android.widget.CompoundButton;

import com.bravitor.c01.R;

/**
 * 密码推送方式改变时的事件监听
 */
class CycleOptionListener implements CompoundButton.OnCheckedChangeListener {

    final AgingPasswordFragment2 fragment;

    CycleOptionListener(AgingPasswordFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.first_opened_password://推送到App
                if (isChecked) {
                    //选中了推送到App
                    fragment.secondCheckBox.setChecked(false);
                    // pushType is set after the other box is unchecked, so a reset to 0 from that
                    // box's own change event, if one fires, is overwritten here.
                    fragment.pushType = 1;
                } else {
                    fragment.pushType = 0;
                }
                break;
            case R.id.second_opened_password://推送到网关
                if (isChecked) {
                    //选中了推送到网关
                    fragment.firstCheckBox.setChecked(false);
                    fragment.pushType = 2;
                } else {
                    fragment.pushType = 0;
                }
                break;
            default:
                break;
        }
    }
}
