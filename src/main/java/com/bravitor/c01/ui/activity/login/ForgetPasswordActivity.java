/*
 * Resets a forgotten password in two server requests. sendVerifyCode checks the area and phone,
 * starts a 60-second countdown on the send button and posts a "reset" code request. submitReset
 * checks the phone, code and password and posts them for the reset. The area code starts from
 * UserSession and can be changed through SelectAreaActivity, whose result carries a Country back
 * under request and result code 100. Responses go to ForgetPasswordSendCodeCallback and
 * ForgetPasswordResetCallback, each given this activity. The timer is cancelled in onDestroy so it
 * stops touching the button after the screen is gone.
 */
package com.bravitor.c01.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Country;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.KeyListenerUtil;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.ui.activity.account.SelectAreaActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;

    private EditText codeInput;

    private EditText passwordInput;

    TextView areaCodeView;

    Button sendCodeButton;

    Button submitButton;

    /**
     * Created once in initView with 60 000 ms total and 1 000 ms ticks. The same instance is
     * restarted on every send.
     */
    ForgetCountDownTimer countDownTimer;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_forget_password, null);
    }

    @Override
    public void initView(View root) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.forget_password);
        titleBar.setLeftMode(1);
        titleBar.setStyle(1);

        countDownTimer = new ForgetCountDownTimer(60000, 1000);

        areaCodeView = findViewById(R.id.areaName);
        areaCodeView.setOnClickListener(this);

        String areaCode = UserSession.getAreaCode();
        areaCodeView.setText(areaCode);
        phoneInput = findViewById(R.id.phone);
        codeInput = findViewById(R.id.code);


        passwordInput = findViewById(R.id.password);
        sendCodeButton = findViewById(R.id.sendCode);
        sendCodeButton.setOnClickListener(this);

        submitButton = findViewById(R.id.register);
        submitButton.setText(R.string.submit_reset);
        submitButton.setOnClickListener(this);

        KeyListenerUtil.setAcceptedCharsFilter(passwordInput);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is applied only when both codes are 100. data and its extras are read without
        // null checks, so the picker must return a Country under "areacode".
        if (requestCode == 100 && resultCode == 100) {
            Bundle bundle = data.getExtras();
            Country country = (Country) bundle.get("areacode");
            areaCodeView.setText(country.getAreacode());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.areaName:
                // The current code goes to the picker wrapped in a Country under the same
                // "areacode" key the picker sends back.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                Country country = new Country();
                country.setAreacode(areaCodeView.getText().toString());
                bundle.putSerializable("areacode", country);
                intent.putExtras(bundle);
                intent.setClass(this, SelectAreaActivity.class);
                this.startActivityForResult(intent, 100);
                break;
            case R.id.sendCode:
                sendVerifyCode();
                break;
            case R.id.register:
                submitReset();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    class ForgetCountDownTimer extends CountDownTimer {

        public ForgetCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the send button that sendVerifyCode disabled, once the 60 seconds run out.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getString(R.string.send_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, e.g. 59 999 ms left is shown as 59.
            int secondsLeft = (int) (millisUntilFinished / 1000);
            String text = getResources().getString(R.string.count_down, secondsLeft);
            sendCodeButton.setText(text);
        }
    }

    private void sendVerifyCode() {
        // The checks run in this order: network, empty area, empty phone, phone pattern. The first
        // failing check shows its message and no request is made.
        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        String area = areaCodeView.getText().toString();
        if (TextUtils.isEmpty(area)) {
            showToastById(R.string.select_area);
            return;
        }
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToastById(R.string.hint_phone);
            return;
        }
        if (!Patterns.PHONE.matcher(phone).matches()) {
            showToastById(R.string.phone_format_error);
            return;
        }
        // The countdown starts and the button is disabled before posting, which blocks repeat taps
        // until onFinish re-enables the button.
        countDownTimer.start();
        sendCodeButton.setEnabled(false);
        String url = "/app/app-user/sendVerifyCode";
        String postBody = this.buildVerifyCodeJson(phone, area);
        HttpClient.post(url, null, postBody, new ForgetPasswordSendCodeCallback(this, this));
    }

    public String buildVerifyCodeJson(String phone, String area) {
        // If a put throws JSONException, the empty string is returned.
        String res = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("cellphone", phone);
            String language = UserSession.getLanguage();
            // Spanish is sent as "en", the same as English; any other stored language is sent
            // unchanged.
            if ("en".equals(language) || "es".equals(language)) {
                language = "en";
            }
            obj.put("app_language", language);
            // Drops the first character of the shown code, e.g. "+86" is sent as "86".
            // sendVerifyCode has already rejected an empty area, so substring(1) always has a
            // character to drop.
            obj.put("area", area.substring(1));
            // The "reset" type separates this request from RegisterActivity's "register" request
            // on the same endpoint.
            obj.put("type", "reset");
            res = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    private void submitReset() {
        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        String phone = phoneInput.getText().toString();
        // There is no separate empty check here: an empty phone fails Patterns.PHONE and gets the
        // format message. The area is neither checked nor sent for the reset.
        if (!Patterns.PHONE.matcher(phone).matches()) {
            showToastById(R.string.phone_format_error);
            return;
        }
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastById(R.string.hint_verify_code);
            return;
        }
        // 验证密码
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            // 密码禁止为空
            showToastById(R.string.hint_password);
            return;
        }
        // 密码长度要求：最低6位
        if (password.length() < 6) {
            // 密码不能少于6位
            showToastById(R.string.pwd_length_prompt);
            return;
        }

        // The button is disabled and relabelled before posting, so repeat taps do nothing while it
        // stays disabled.
        submitButton.setEnabled(false);
        submitButton.setText(R.string.under_submitting);
        String url = "/app/app-user/resetPassword";
        String postBody = buildResetJson(phone, code, password);
        HttpClient.post(url, "", postBody, new ForgetPasswordResetCallback(this, this));
    }

    private String buildResetJson(String phone, String code, String password) {
        String res = "";
        // The reset body carries only the cellphone, code and password, with no area or language.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cellphone", phone);
            obj.put("code", code);
            obj.put("password", password);
            res = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
