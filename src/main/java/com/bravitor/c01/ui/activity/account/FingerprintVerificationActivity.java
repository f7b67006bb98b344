/*
 * Full-screen lock screen that asks for a fingerprint before the user continues. initView first
 * sets up the Android keystore, an AES key generator and two AES/CBC/PKCS7 ciphers and generates
 * two authentication-bound keys. It then binds the views and clicks the fingerprint button in code
 * so the prompt opens at once. A click checks hardware, permission and enrolled prints,
 * initialises the encrypt cipher with the key and shows a ConfirmDialog carrying a CryptoObject.
 * onSuccess decides what follows a passed check, and the back key is swallowed.
 */
package com.bravitor.c01.ui.activity.account;

import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.customview.dialog.ConfirmDialog;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.activity.login.LoginActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.FingerprintUtil;
import com.bravitor.c01.util.FormatUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintVerificationActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled by initKeyStore; createKey and initCipher rely on it having run first.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private TextView hintText;
    private TextView gestureText;
    private TextView logoutText;
    private ImageButton fingerprintButton;

    /**
     * Read from the "SECONDARY_VALIDATION" extra; when true the check guards an already running
     * session, so success only closes this screen.
     */
    private boolean isSecondaryValidation;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.fragment_fingerprint_authentication, null);
    }


    @Override
    public void initView(View view) {
        initKeyStore();
        setupFingerprintViews();
    }

    /**
     * 点击时发起指纹验证
     */
    class FingerprintClickListener implements View.OnClickListener {
        final FingerprintVerificationActivity activity = FingerprintVerificationActivity.this;
        Cipher cipher;
        String keyName;
        FingerprintClickListener(Cipher cipher, String keyName) {
            this.cipher = cipher;
            this.keyName = keyName;
        }
        @Override
        public void onClick(View view) {
            // Stops when any check fails; the enrollment check may also leave this screen.
            if(!checkFingerprintAvailable()){
                return;
            }
            // initCipher returns false when the key was invalidated by a fingerprint enrollment
            // change; no dialog is shown then and no message is given.
            if (initCipher(cipher, keyName)) {
                ConfirmDialog fragment = new ConfirmDialog();
                fragment.setCallback(new VerifyDialogCallback(this, fragment));
                // The CryptoObject binds the fingerprint prompt to this cipher, whose key requires
                // user authentication before it can be used.
                fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
                fragment.setAuthMode(ConfirmDialog.AuthMode.FINGERPRINT);
                fragment.show(getFragmentManager(),
                        "FingerprintAuthenticationDialogFragment");
            }
        }
    }

    public void onSuccess() {
        // For a primary check, login is required only when both account and token are empty; for
        // example a stored token with an empty account still goes to MainActivity.
        if (isSecondaryValidation) {
            finish();
        } else {
            String name = UserSession.getAccount();
            String token = UserSession.getToken();
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(token)) {
                startActivityAndFinish(LoginActivity.class);
            } else {
                startActivityAndFinish(MainActivity.class);
            }
        }
    }

    /**
     * Used for every screen switch here; finishing keeps this lock screen off the back stack.
     */
    void startActivityAndFinish(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
    }


    /**
     * 检测指纹功能相关
     */
    public boolean checkFingerprintAvailable() {
        boolean b;
        // Checks run in order: hardware, permission, enrolled prints. Each failure shows its own
        // toast and returns false.
        b = FingerprintUtil.isFingerprintHardwareDetected();
        if (!b) {
            showToastById(R.string.fingerprint_module_not_detected);
            return b;
        }

        b = FingerprintUtil.hasFingerprintPermission();
        if (!b) {
            showToastById(R.string.check_fingerprint_permission);
            return b;
        }

        // Only the missing-enrollment case also turns fingerprint login off and leaves, since this
        // screen could never pass without a stored print.
        b = FingerprintUtil.hasEnrolledFingerprints();
        if (!b) {
            showToastById(R.string.no_fingerprint_found);
            disableFingerprintAndNavigate();
            return b;
        }
        return true;
    }

    /**
     * 指纹异常处理
     */
    private void disableFingerprintAndNavigate() {
        // The flag is cleared first so later launches skip fingerprint; gesture unlock is the
        // fallback when enabled, otherwise a fresh login.
        UserSession.setFingerprintEnabled(false);
        if (UserSession.isGestureEnabled()) {
            startActivityAndFinish(GestureVerificationActivity.class);
        } else {
            startActivityAndFinish(LoginActivity.class);
        }
    }


    /**
     * 生成指纹验证用的秘钥
     */
    public void createKey(String keyName, boolean invalidatedByEnrollment)  {

        try {
            // The keystore is loaded before generating; any failure is rethrown as an unchecked
            // RuntimeException, which ends the screen.
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // With true, adding or removing a fingerprint permanently invalidates the key,
                // which initCipher then reports as false; the second key is made with false and
                // survives such changes.
                builder.setInvalidatedByBiometricEnrollment(invalidatedByEnrollment);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * 以加密模式初始化 Cipher, 秘钥已失效时返回 false
     */
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            // The key is fetched by alias with a null password, as AndroidKeyStore entries are
            // stored.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }


    /**
     * 初始化指纹
     */
    private void initKeyStore() {
        // Each step rethrows failures as RuntimeException, so a device without AndroidKeyStore or
        // AES/CBC/PKCS7 support cannot open this screen.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            encryptCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            decryptCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        // Both keys are generated again each time this runs, replacing any key under the same
        // alias; the button below uses only the first, enrollment-bound key.
        createKey("youdianhome_finger_key", true);
        createKey("youdianhome_finger_key_not_invalidated", false);
    }

    /**
     * 初始化指纹控件显示
     */
    private void setupFingerprintViews() {
        hintText = findViewById(R.id.account_phone_text);
        String name = UserSession.getAccount();
        // The account name is shown through the phone-number masking formatter.
        hintText.setText( FormatUtils.maskPhoneNumber(name));
        gestureText = findViewById(R.id.use_gesture_password_text);
        logoutText = findViewById(R.id.gesture_logout_text);
        gestureText.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the layout spacing when gesture unlock is off.
        if(!UserSession.isGestureEnabled()) {
            gestureText.setVisibility(View.INVISIBLE);
        }
        fingerprintButton = findViewById(R.id.fingerprint_button);
        fingerprintButton.setOnClickListener(
                new FingerprintClickListener(encryptCipher, "youdianhome_finger_key"));

        // Opens the prompt without a tap; it depends on initKeyStore having already created the
        // key and ciphers, which initView does first.
        fingerprintButton.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Defaults to false, so without the extra a passed check leads on to the main or login
        // screen.
        isSecondaryValidation = getIntent().getBooleanExtra("SECONDARY_VALIDATION", false);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.use_gesture_password_text:
                startActivityAndFinish(GestureVerificationActivity.class);
                finish();
                break;

            case R.id.gesture_logout_text:
                // Logout clears the session and runs the app-wide exit before opening the login
                // screen.
                UserSession.clear();
                BaseApplication.exit();
                startActivityAndFinish(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the lock cannot be dismissed without passing or logging out; other
        // keys keep their default handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void showToastById(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showToast(final String text) {
        // On the main thread the toast is made at once with the application context; from other
        // threads it is posted through runOnUiThread with a ToastRunnable.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            //当前在主线程
            Toast.makeText(BaseApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
        } else {
            //当前不在主线程
            runOnUiThread(new ToastRunnable(this, text));
        }
    }

}
