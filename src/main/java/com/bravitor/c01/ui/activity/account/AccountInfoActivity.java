/*
 * Shows the signed-in account's masked phone number and account name, and lets the user toggle
 * fingerprint and gesture unlock, open the change-password screen or log out. Switch states are
 * read from UserSession when the views are built. Changes are handled by FingerprintSwitchListener
 * and GestureSwitchListener, which receive this activity. onResume reads the gesture flag again,
 * so the switch shows as on after returning from a screen that enabled gesture unlock.
 */
package com.bravitor.c01.ui.activity.account;

import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.bravitor.c01.R;
import com.bravitor.c01.aliyunpush.AccountBindUtils;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.login.LoginActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.FormatUtils;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener{
    private TextView phoneText;
    private TextView modifyPasswordText;
    private TextView accountText;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_account_info, null);
    }

    @Override
    public void initView(View view) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.criterion_info);
        titleBar.setStyle(1);
        phoneText = findViewById(R.id.shop_phone_text);
        phoneText.setText( FormatUtils.maskPhoneNumber(UserSession.getPhone()));

        modifyPasswordText = findViewById(R.id.modify_login_password_text);
        modifyPasswordText.setOnClickListener(this);

        accountText = findViewById(R.id.shop_account_text);
        accountText.setText(UserSession.getAccount());

        fingerprintSwitch = findViewById(R.id.fingerprint_switch);
        gestureSwitch = findViewById(R.id.gesture_switch);

        // Saved states are applied before the listeners are attached below, so restoring them
        // cannot run the change handlers.
        if (UserSession.isFingerprintEnabled()) {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);
        }

        if (UserSession.isGestureEnabled()) {
            gestureSwitch.setChecked(true);
        } else {
            gestureSwitch.setChecked(false);
        }

        fingerprintSwitch.setOnCheckedChangeListener(new FingerprintSwitchListener(this));

        gestureSwitch.setOnCheckedChangeListener(new GestureSwitchListener(this));

        findViewById(R.id.logout_button).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_login_password_text:
                openActivity(ModifyLoginPasswordActivity.class);
                break;

            // Logout drops the push binding, clears the session and runs the app-wide exit before
            // the login screen is opened.
            case R.id.logout_button:
                AccountBindUtils.unbindAliPush();
                UserSession.clear();
                BaseApplication.exit();
                openActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only turns the switch on; if gesture unlock was disabled elsewhere, the switch
        // keeps its current state.
        if(UserSession.isGestureEnabled()) {
            gestureSwitch.setChecked(true);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    SwitchButton fingerprintSwitch;
    SwitchButton gestureSwitch;
}
