/*
 * Bare call screen with the large call layout and no title bar; its only control, cancel, finishes
 * the activity. Back-key presses are consumed and other keys return false without super.onKeyDown,
 * so back does not close this screen.
 */
package com.bravitor.c01.ui.activity.video;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

public class VideoCallsActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelButton;

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.video_call_large_layout, null);
    }

    @Override
    public void initView(View contentView) {
        // Tints the status bar with the default background color before the cancel button is
        // wired.
        setStatusBar(getResources().getColor(R.color.default_bg));

        cancelButton = (TextView) this.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
