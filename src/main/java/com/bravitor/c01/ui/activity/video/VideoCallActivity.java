/*
 * Full-screen incoming doorbell call screen with no title bar. It reads the DOORBELL extra and
 * vibrates in a repeating pattern until the activity is destroyed. Cancel closes the screen, and
 * open live passes the same doorbell data to LiveViewActivity and then closes this screen. The
 * back key is consumed, so back does not leave the call.
 */
package com.bravitor.c01.ui.activity.video;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.aliyunpush.DoorBellData;
import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

public class VideoCallActivity extends BaseActivity implements View.OnClickListener {

    private DoorBellData doorBell;
    private TextView cancelButton;
    private TextView openLiveButton;
    private ImageView ringIcon;
    private Vibrator vibrator;

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.video_call_layout, null);
    }

    @Override
    public void initView(View contentView) {
        setStatusBar(getResources().getColor(R.color.default_bg));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            doorBell = (DoorBellData) extras.getSerializable("DOORBELL");
        }
        vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
        // With repeat index 0 the whole pattern loops: a 100 ms wait, 1000 ms of vibration and a
        // 1000 ms pause, again and again until cancel.
        long[] pattern = {100, 1000, 1000};
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, 0);
        }

        cancelButton = (TextView) this.findViewById(R.id.cancel);
        openLiveButton = (TextView) this.findViewById(R.id.open_live);
        ringIcon = (ImageView) this.findViewById(R.id.icon_ring);
        cancelButton.setOnClickListener(this);
        openLiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                this.finish();
                break;
            case R.id.open_live:
                Bundle bundle = new Bundle();
                // doorBell is null if the intent had no extras; it is forwarded as is.
                bundle.putSerializable("DOORBELL", doorBell);
                this.openActivity(LiveViewActivity.class, bundle);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // vibrator is set in initView, and cancelling here ends the looping vibration started
        // there.
        vibrator.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed; every other key returns false without calling super.onKeyDown.
            return true;
        }
        return false;
    }
}
