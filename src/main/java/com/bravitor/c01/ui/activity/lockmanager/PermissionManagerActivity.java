/*
 * Permission menu for one lock that forwards the lock from its launching extras, under the same
 * EXTRA_LOCK key, to either the assign screen or the transfer screen. The transfer row is shown
 * only to a user whose level is 0. A PermissionHandoverEvent on the event bus closes this screen,
 * so it does not stay on the back stack once a handover finishes.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.PermissionHandoverEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.ui.activity.permission.AssignPermisionActivitySwipeAdapter;
import com.bravitor.c01.ui.activity.permission.TransferPermissionActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import org.greenrobot.eventbus.Subscribe;

public class PermissionManagerActivity extends BaseActivity implements View.OnClickListener {

    private TextView assignButton;
    private TextView transferButton;
    private User user;
    private Lock lock;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_permission_manager, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        Bundle intent = getIntent().getExtras();
        // Without extras the screen still opens with lock and user null; the null user then hides
        // the transfer row, and the buttons forward a null lock.
        if (intent != null) {
            lock = (Lock) intent.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
            user = lock.getUser();
        }

        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.label_permission);
        titleBar.setStyle(1);

        assignButton = (TextView) findViewById(R.id.btn_assign_permission);
        assignButton.setOnClickListener(this);
        transferButton = (TextView) findViewById(R.id.btn_transfer_permission);
        transferButton.setOnClickListener(this);
        View transfer_layout = findViewById(R.id.transfer_permission_layout);
        // Level 0 is the only level that sees the transfer row; a missing user hides it too.
        if (user != null && user.getLevel() == 0) {
            transfer_layout.setVisibility(View.VISIBLE);
        } else {
            transfer_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each click builds a new bundle from the current field, so a lock put back by
        // onRestoreInstanceState is the one passed on.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_LOCK", lock);
        switch (view.getId()) {
            case R.id.btn_assign_permission:
                openActivity(AssignPermisionActivitySwipeAdapter.class, bundle);
                break;
            case R.id.btn_transfer_permission:
                openActivity(TransferPermissionActivity.class, bundle);
                break;
        }
    }

    @Subscribe
    public void onEvent(PermissionHandoverEvent result) {
        // 转让成功之后，关闭权限管理界面
        Logger2.info("After handing over permissions, close the rights management interface");
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the intent's key so that restore can read it back and derive user from it
        // again.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                return;
            }
            user = lock.getUser();
        }
    }
}
