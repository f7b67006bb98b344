/*
 * Full-screen lock screen that asks for the saved gesture pattern before the user continues; it
 * extends a plain Activity. onCreate closes at once when no gesture password is stored. Otherwise
 * it sets the layout, binds the views and attaches GestureVerifyListener to the LockPatternView.
 * updateStage sets the status text and pattern display for the default, error and correct states.
 * The correct state routes onward: it closes for a secondary check, and otherwise opens the main
 * or login screen depending on the session. Back is swallowed, so logout is the only exit without
 * the pattern.
 */
package com.bravitor.c01.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.customview.gesturelock.LockPatternView;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.activity.login.LoginActivity;
import com.bravitor.c01.util.FormatUtils;
import com.bravitor.c01.util.Logger2;

public class GestureVerificationActivity extends Activity implements View.OnClickListener{
    private TextView phoneText;
    private TextView logoutText;

    private TextView statusText;
    LockPatternView patternView;

    /**
     * Copy of the stored gesture password, taken in initPattern.
     */
    String savedPattern;
    private boolean isSecondaryValidation;

    /**
     * Created with this activity when the field is initialised, before onCreate; it is attached to
     * the view only in initPattern.
     */
    private LockPatternView.PatternListener patternListener = new GestureVerifyListener(this);

    /**
     * Each state pairs a status message with its text color: ERROR uses the remind color, DEFAULT
     * and CORRECT the theme color.
     */
    enum PatternState {
        DEFAULT(R.string.login_unlock_your_gesture, R.color.themeColor),
        ERROR(R.string.input_error_please_re_enter, R.color.remindColor),
        CORRECT(R.string.input_correct_and_unlocking, R.color.themeColor);

        PatternState(int msgRes, int colorRes) {
            messageRes = msgRes;
            this.colorRes = colorRes;
        }

        private int messageRes;
        private int colorRes;
    }



    /**
     * 初始化控件显示
     */
    private void initViews() {
        phoneText = findViewById(R.id.account_phone_text);
        String name = UserSession.getAccount();
        phoneText.setText( FormatUtils.maskPhoneNumber(name));
        logoutText = findViewById(R.id.gesture_logout_text);
        logoutText.setOnClickListener(this);

        statusText = findViewById(R.id.status_text);
        patternView = findViewById(R.id.lock_pattern_view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gesture_logout_text:
                UserSession.clear();
                BaseApplication.exit();
                startActivityAndFinish(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isSecondaryValidation = getIntent().getBooleanExtra("SECONDARY_VALIDATION", false);
        String gesturePassword = UserSession.getGesturePassword();
        // Finishing happens before setContentView, and the return keeps initViews and initPattern
        // from looking up views that were never inflated.
        if(TextUtils.isEmpty(gesturePassword)) {
            //没有手势密码,退出手势密码验证
            Logger2.error("Turn on tidy verification, no gestures set");
            finish();
            return;
        }
        setContentView(R.layout.activity_verify_gesture);

        initViews();

        initPattern();
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initPattern() {
        savedPattern = UserSession.getGesturePassword();
        patternView.setOnPatternListener(patternListener);
        // Starts in DEFAULT so the unlock prompt and a plain pattern show first.
        updateStage(PatternState.DEFAULT);
    }

    private void startActivityAndFinish(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
    }

    void updateStage(PatternState stage) {
        statusText.setText(stage.messageRes);
        statusText.setTextColor(getResources().getColor(stage.colorRes));
        switch (stage) {
            case DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // The wrong pattern stays drawn in error mode and is cleared after 800 ms so the
                // user can try again.
                patternView.clearPattern(800L);
                break;
            case CORRECT:
                // The display returns to default and navigation runs at once, so reaching CORRECT
                // ends this screen.
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                onPatternCorrect();
                break;
            default:
                break;
        }
    }

    private void onPatternCorrect() {
        if (isSecondaryValidation) {
            finish();
        } else {
            String name = UserSession.getAccount();
            String token = UserSession.getToken();
            // Login is required only when both account and token are empty; a token with no
            // account still opens MainActivity.
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(token)) {
                startActivityAndFinish(LoginActivity.class);
            } else {
                startActivityAndFinish(MainActivity.class);
            }
        }
    }
}
