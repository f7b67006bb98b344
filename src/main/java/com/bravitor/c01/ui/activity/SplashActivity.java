/*
 * Launch screen that sets the app language, waits 1000 ms, then checks runtime permissions before
 * choosing the first screen. Missing permissions are requested under code 1. Denials that may
 * still be explained are asked for again, and any other result moves on. checkLoginState closes
 * the splash and opens fingerprint check, gesture check, login or the main screen. The choice
 * depends on the saved switches and on whether a phone or token is stored.
 */
package com.bravitor.c01.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.account.FingerprintVerificationActivity;
import com.bravitor.c01.ui.activity.account.GestureVerificationActivity;
import com.bravitor.c01.ui.activity.login.LoginActivity;
import com.bravitor.c01.util.FingerprintUtil;
import com.bravitor.c01.util.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    /**
     * The permissions checked at start. Only entries not yet granted are requested.
     */
    String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_PRIVILEGED,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA

    };
    List<String> pendingPermissions = new ArrayList<>();
    boolean permissionDenied = true;


    @Override
    protected void attachBaseContext(Context newBase) {
        //如果没有保存的语言，先设置默认语言
        if (UserSession.getSavedLanguages().isEmpty()) {
            LanguageManager.setDefaultLanguage();
        }
        // Both this activity's context and the application's stored context are wrapped. Strings
        // from either then follow the chosen language.
        super.attachBaseContext(LanguageManager.wrapContext(newBase));
        BaseApplication.setmContext(LanguageManager.wrapContext(BaseApplication.getApplication()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Handler is created in onCreate on the main thread, so the check runs there after
        // 1000 ms.
        new Handler().postDelayed(new SplashCheckRunnable(this), 1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and does nothing while the splash shows.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void checkLoginState() {
        // finish only marks the splash to close. The code below still runs, and the splash does
        // not remain behind the next screen.
        finish();
        boolean isFingerprintEnabled = UserSession.isFingerprintEnabled();
        boolean isGestureEnabled = UserSession.isGestureEnabled();
        if (isFingerprintEnabled) {
            //已开启指纹
            if (!FingerprintUtil.hasFingerprintPermission()) {
                //没有指纹权限,关闭开关
                showMessage(R.string.text_fingerprint_not_permission);
                // Fingerprint is switched off before falling back, so the next launch skips the
                // fingerprint branch.
                openLoginOrGesture();
            } else if (!FingerprintUtil.hasEnrolledFingerprints2()) {
                //没有指纹，关闭指纹开关
                showMessage(R.string.text_finger_print_set_tip);
                openLoginOrGesture();
            } else {
                //指纹开启
                startActivityOf(FingerprintVerificationActivity.class);
            }
        } else if (isGestureEnabled) {
            startActivityOf(GestureVerificationActivity.class);
        } else {
            if (!isFingerprintEnabled && !isGestureEnabled) {
                // Reached with both switches off. A saved phone or a saved token is enough to open
                // MainActivity. LoginActivity opens only when both are empty.
                String phone = UserSession.getPhone();
                String token = UserSession.getToken();
                if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(token)) {
                    startActivityOf(LoginActivity.class);
                } else {
                    startActivityOf(MainActivity.class);
                }
            }
        }
    }

    private void startActivityOf(Class activityClass) {
        Intent intent = new Intent(SplashActivity.this, activityClass);
        startActivity(intent);
    }

    private void openLoginOrGesture() {
        UserSession.setFingerprintEnabled(false);
        if (UserSession.isGestureEnabled()) {
            //验证手势解锁
            startActivityOf(GestureVerificationActivity.class);
        } else {
            //进入登录页面
            startActivityOf(LoginActivity.class);
        }
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessage(String text) {
        // Off the main thread the toast is posted through runOnUiThread. On it, the toast is shown
        // directly.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(BaseApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new ToastRunnable(this, text));
        }
    }

    void requestPermissions() {
        // The pending list is rebuilt on each call, so a repeat request asks only for what is
        // still missing.
        pendingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permissions[i]);
            }
        }
        if (pendingPermissions.isEmpty()) {
            //权限已全部授予
            checkLoginState();
        } else {
            //向用户申请授权
            ActivityCompat.requestPermissions(this,
                    pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    1
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//没有授权
                        // A true result means the user may still be asked, so the request is
                        // repeated and this pass stops. For example, results {granted, denied with
                        // rationale} lead to one more request, not to checkLoginState.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            //再次申请
                            requestPermissions();
                            return;
                        } else {
                            //不再申请授权
                            permissionDenied = false;
                        }
                    }
                }
                // Reached when every denial was permanent, or when nothing was denied. Denied
                // permissions do not block entry.
                checkLoginState();
                break;
            default:
                break;
        }
    }
}
