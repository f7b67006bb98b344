/*
 * Binds a phone number to a WeChat login that has none: the user picks an area, requests a
 * verification code and submits the code. requestVerifyCode posts the code request with
 * WeChatSendCodeCallback. bindWeChat then posts phone, captcha and openid with
 * WeChatBindingCallback, which passes the returned token to fetchUserInfo. WeChatLoginCallback
 * then saves the user and calls updateLanguage. A 60-second CodeCountDownTimer throttles repeated
 * code requests.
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
import com.bravitor.c01.httpresult.GetWxLoginResult;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.activity.account.SelectAreaActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.CountryUtils;
import com.bravitor.c01.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatBindingActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    /**
     * Shows the area's display name; tapping it opens SelectAreaActivity.
     */
    private TextView areaCodeView;
    /**
     * Despite its name, this holds the dialing area code, not the phone number. buildSendCodeBody
     * strips its first character, and WeChatLoginCallback saves its text as the area code.
     */
    TextView phoneView;
    private EditText phoneEdit;
    private EditText captchaEdit;
    /**
     * Package-private so WeChatSendCodeCallback can cancel it when sending fails.
     */
    CodeCountDownTimer countDownTimer;
    Button sendCodeButton;
    private Button bindButton;
    /**
     * Read from the "WECHAT_LOGIN" extra; buildBindBody takes its openid.
     */
    private GetWxLoginResult.WxLogin wxLogin;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_wechat_binding, null);
    }

    @Override
    public void initView(View parentView) {
        // wxLogin is only set when the intent carries extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            wxLogin = (GetWxLoginResult.WxLogin) bundle.getSerializable("WECHAT_LOGIN");
        }

        titleBar = getTitleBar();
        titleBar.setTitle(R.string.third_party_account_binding);

        areaCodeView = findViewById(R.id.phone_area);
        areaCodeView.setOnClickListener(this);
        phoneView = findViewById(R.id.phone);
        sendCodeButton = findViewById(R.id.send_code);
        sendCodeButton.setOnClickListener(this);
        bindButton = findViewById(R.id.btn_binding);
        bindButton.setOnClickListener(this);

        phoneEdit = findViewById(R.id.edit_phone_number);
        captchaEdit = findViewById(R.id.edit_code);
        // 60000 ms in total with 1000 ms ticks gives a one-minute lockout, shown as a per-second
        // countdown on the send button.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

        // The initial area comes from the last saved area code: the name is looked up from it for
        // areaCodeView, and the code itself goes into phoneView.
        String areaCode = UserSession.getAreaCode();
        String areaName = CountryUtils.getCountryByCode(this, areaCode).getAreaName();
        areaCodeView.setText(areaName);
        phoneView.setText(areaCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is both the request code used to start SelectAreaActivity and the result code
        // expected back. The Country returned under "areacode" updates both the name view and the
        // code view.
        if (requestCode == 100 && resultCode == 100) {
            Country c = (Country) data.getExtras().get("areacode");
            areaCodeView.setText(c.getAreaName());
            phoneView.setText(c.getAreacode());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_area:
                // Passes the current area code to the picker as a Country under "areacode", the
                // same key the result is later read from.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                Country country = new Country();
                country.setAreacode(phoneView.getText().toString());
                bundle.putSerializable("areacode", country);
                intent.putExtras(bundle);
                intent.setClass(this, SelectAreaActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.send_code:
                requestVerifyCode();
                break;
            case R.id.btn_binding:
                bindWeChat();
                break;
        }
    }

    /**
     * Checks the network, a non-empty area code, and a phone that is non-empty and matches
     * Patterns.PHONE. Each failed check toasts and returns with the button still enabled.
     */
    private void requestVerifyCode() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        String areaCode = phoneView.getText().toString();
        if (TextUtils.isEmpty(areaCode)) {
            showToastById(R.string.area_code_can_not_be_null);
            return;
        }

        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToastById(R.string.input_phone_number);
            return;
        }
        if (!Patterns.PHONE.matcher(phone).matches()) {
            showToastById(R.string.tip_wrong_phone);
            return;
        }

        // The lockout starts before the server answers; WeChatSendCodeCallback cancels it and
        // re-enables the button on failure.
        countDownTimer.start();
        sendCodeButton.setEnabled(false);

        HttpClient.post("/app/app-user/sendVerifyCode", null,
                buildSendCodeBody(phone, areaCode), new WeChatSendCodeCallback(this, this));
    }

    /**
     * Only checks that phone and code are non-empty. The phone is not matched against
     * Patterns.PHONE here, and the area code is not part of the bind body.
     */
    private void bindWeChat() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        String phone = phoneEdit.getText().toString();
        String code = captchaEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            showToastById(R.string.please_input_your_phone_number_and_check_code);
            return;
        }
        HttpClient.post("/thirdparty/bind", null,
                buildBindBody(phone, code), new WeChatBindingCallback(this, this));
    }

    /**
     * Builds the send-code JSON. English and Spanish both become "en", and other languages pass
     * through unchanged. area.substring(1) drops the first character, so "+44" is sent as "44";
     * requestVerifyCode has already rejected an empty area. If a JSONException is raised, the body
     * stays an empty string.
     */
    public String buildSendCodeBody(String phone, String area) {
        String postBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("cellphone", phone);
            String language = UserSession.getLanguage();
            if ("en".equals(language) || "es".equals(language)) {
                language = "en";
            }
            json.put("app_language", language);
            json.put("area", area.substring(1));
            json.put("type", "binding");
            postBody = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postBody;
    }

    /**
     * Builds the bind JSON with source fixed to "WECHAT", tying the typed phone and captcha to the
     * openid from the login extras. The body stays an empty string on a JSONException.
     */
    public String buildBindBody(String phone, String captcha) {
        String postBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("source", "WECHAT");
            json.put("phone", phone);
            json.put("openid", wxLogin.getOpenid());
            json.put("captcha", captcha);
            postBody = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postBody;
    }

    /**
     * Called by WeChatBindingCallback with the token from a successful bind. It fetches the
     * profile with that token, and WeChatLoginCallback finishes the login from it.
     */
    void fetchUserInfo(String token) {
        HttpClient.get("/app/app-user/info", token, new WeChatLoginCallback(this, this));
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Cancelling stops the timer's ticks from updating the button after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can reach sendCodeButton and the resources of the enclosing
     * activity.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getString(R.string.resend));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows as 59 in the already_sent text.
            int time = (int) (millisUntilFinished / 1000);
            sendCodeButton.setText(getResources().getString(R.string.already_sent, time));
        }
    }

    /**
     * Uploads the session language with the session token, folding English and Spanish into "en"
     * as buildSendCodeBody does. WeChatLoginCallback calls it after saving the user, and
     * LanguageUpdateCallback only logs the outcome.
     */
    final void updateLanguage() {
        String language = UserSession.getLanguage();
        if ("en".equals(language) || "es".equals(language)) {
            language = "en";
        }

        HttpClient.get("/app/app-user/update/language/" + language,
                UserSession.getToken(), new LanguageUpdateCallback(this, this, language));
    }
}
