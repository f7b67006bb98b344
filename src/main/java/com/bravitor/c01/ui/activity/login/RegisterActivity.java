/*
 * Registers a new account from a username, phone, SMS code, password and area. The terms are
 * accepted through a checkbox beside text whose user-agreement and privacy-policy parts are
 * clickable spans. sendVerifyCode posts a "register" code request and runs a 60-second countdown
 * on the send button. doRegister validates every field and posts the form; the two requests report
 * to RegisterSendCodeCallback and RegisterCallback. The area name and code are shown in two views,
 * filled from UserSession and refreshed together from SelectAreaActivity's result. Both requests
 * send the code view's text without its first character. The two agreement rows open
 * AgreementActivity with type 1 or 2.
 */
package com.bravitor.c01.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Country;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.CountryUtils;
import com.bravitor.c01.util.KeyListenerUtil;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.ui.activity.account.SelectAreaActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    private EditText usernameInput;

    private EditText phoneInput;

    private EditText verifyCodeInput;

    private EditText passwordInput;

    TextView areaCodeView;

    private TextView areaNameView;

    private CheckBox agreeCheckBox;

    Button sendCodeButton;

    Button registerButton;


    private TitleBar titleBar;

    /**
     * Created in initView with 60 000 ms total and 1 000 ms ticks, restarted on each send and
     * cancelled in onDestroy.
     */
    RegisterCountDownTimer countDownTimer;

    @Override
    public View createContentView() {
        View root = View.inflate(this, R.layout.activity_register, null);
        return root;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View root) {
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.hint_register);
        titleBar.setStyle(1);
        countDownTimer = new RegisterCountDownTimer(60000, 1000);
        usernameInput = (EditText) findViewById(R.id.username);

        areaNameView = (TextView) findViewById(R.id.areaName);
        areaCodeView = (TextView) findViewById(R.id.areaCode);
        areaNameView.setOnClickListener(this);
        String areaCode = UserSession.getAreaCode();
        // The displayed name is looked up from the stored code. After a pick, both views are set
        // from the returned Country.
        String areaName = CountryUtils.getCountryByCode(this, areaCode).getAreaName();

        areaNameView.setText(areaName);
        areaCodeView.setText(areaCode);


        phoneInput = (EditText) findViewById(R.id.phone);
        verifyCodeInput = (EditText) findViewById(R.id.code);

        passwordInput = (EditText) findViewById(R.id.password);
        KeyListenerUtil.setAcceptedCharsFilter(passwordInput);

        sendCodeButton = findViewById(R.id.sendCode);
        sendCodeButton.setOnClickListener(this);

        registerButton = findViewById(R.id.register);
        registerButton.setText(R.string.hint_register);


        registerButton.setOnClickListener(this);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
        agreeCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));


        findViewById(R.id.tvUserRegist).setOnClickListener(this);
        findViewById(R.id.tvUserSecret).setOnClickListener(this);


        TextView linkView = (TextView)findViewById(R.id.department_name);

        // The checkbox's own label is blanked; the agreement wording is shown in linkView next to
        // it.
        agreeCheckBox.setText("");
        linkView.setText(buildAgreementText());

        // LinkMovementMethod lets clickable spans in the text receive taps; without it the spans
        // would not react.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());

        // A highlight color of 0 is fully transparent, so a tapped span shows no background flash.
        linkView.setHighlightColor(0);
    }


    private SpannableString buildAgreementText() {

         String head = getResources().getString(R.string.user_agreement_head);
         String userAgreement = getResources().getString(R.string.user_agreement);
         String center = getResources().getString(R.string.agreement_and);
         String privacyPolicy = getResources().getString(R.string.privacy_policy);

         // The span offsets follow this concatenation order. E.g. with lengths head 5, agreement
         // 4, "and" 1 and policy 4, the first span covers [5, 9) and the second covers [10, 14).
         String agreementText = head + userAgreement + center + privacyPolicy;
        SpannableString str = new SpannableString(agreementText);
        str.setSpan(new UserAgreementSpan(this), head.length(), head.length() + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new PrivacyPolicySpan(this), head.length() + userAgreement.length() + center.length(), head.length() + userAgreement.length() + center.length() + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applied only when both codes are 100. data must carry a Country under "areacode", since
        // it is read without null checks.
        if (requestCode == 100 && resultCode == 100) {
            Bundle b = data.getExtras();
            Country country = (Country) b.get("areacode");
            areaCodeView.setText(country.getAreacode());
            areaNameView.setText(country.getAreaName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                doRegister();
                // The flag is set on every tap of the register button, whether or not doRegister
                // passed its checks and posted.
                UserSession.setFromRegister(true);
                break;
            case R.id.sendCode:
                sendVerifyCode();
                break;
            case R.id.areaName:
                Intent i1 = new Intent();
                Bundle b1 = new Bundle();
                Country country1 = new Country();
                country1.setAreacode(areaCodeView.getText().toString());
                b1.putSerializable("areacode", country1);
                i1.putExtras(b1);
                i1.setClass(this, SelectAreaActivity.class);
                this.startActivityForResult(i1, 100);
                break;
            case R.id.tvUserRegist:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // openActivity passes type 1 here and type 2 for the privacy row, so both rows
                // share one AgreementActivity.
                openActivity(AgreementActivity.class, bundle);
                break;
            case R.id.tvUserSecret:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 2);
                openActivity(AgreementActivity.class, bundle1);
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

    private void sendVerifyCode() {
        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        // The empty check reads the area name view. The request itself reads the code view inside
        // buildVerifyCodeJson.
        String area = areaNameView.getText().toString();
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

        // The button is disabled before posting and re-enabled by onFinish when the countdown
        // ends.
        sendCodeButton.setEnabled(false);

        // 调用接口发送手机验证码
        countDownTimer.start();
        String url = "/app/app-user/sendVerifyCode";
        String postBody = this.buildVerifyCodeJson(phone, area);
        HttpClient.post(url, null, postBody, new RegisterSendCodeCallback(this, this));
    }

    public String buildVerifyCodeJson(String phone, String areaname) {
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
            // The area is read from the code view at call time and its first character is dropped,
            // e.g. "+1" is sent as "1".
            String areacode = areaCodeView.getText().toString();
            obj.put("area", areacode.substring(1));

            // "register" separates this request from the "reset" code request on the same
            // endpoint.
            obj.put("type", "register");
            res = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    private void doRegister() {

        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        // Only the username is trimmed. The phone, code and password are sent exactly as typed.
        String username = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            // 用户名不能为空
            showToastById(R.string.hint_username);
            return;
        }
        // 电话号码必填
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToastById(R.string.hint_phone);
            return;
        }
        // 验证法电话号码
        if (!Patterns.PHONE.matcher(phone).matches()) {
            showToastById(R.string.phone_format_error);
            return;
        }
        // 验证码
        String verifyCode = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showToastById(R.string.hint_verify_code);
            return;
        }
        // This variable holds the area code text, not the name. buildRegisterJson drops its first
        // character, which this empty check guarantees exists.
        String areaName = areaCodeView.getText().toString();
        if (TextUtils.isEmpty(areaName)) {
            // 请选择所在地区
            showToastById(R.string.select_area);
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
        registerButton.setEnabled(false);
        registerButton.setText(R.string.under_registering);
        String url = "/app/app-user/register";
        String postBody = this.buildRegisterJson(username, phone, verifyCode, password, areaName);
        HttpClient.post(url, "", postBody, new RegisterCallback(this, this));

    }

    /**
     * Returns "" if a put throws JSONException. The area is sent without its first character, as
     * in the code request.
     */
    private String buildRegisterJson(String username, String phone, String verifyCode, String password, String areaName) {
        String res = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("cellphone", phone);
            obj.put("password", password);
            obj.put("username", username);
            obj.put("code", verifyCode);
            obj.put("area", areaName.substring(1));
            res = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


    class RegisterCountDownTimer extends CountDownTimer {

        public RegisterCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getString(R.string.send_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, e.g. 30 500 ms left is shown as 30.
            int secondsLeft = (int) (millisUntilFinished / 1000);
            String text = getResources().getString(R.string.count_down, secondsLeft);
            sendCodeButton.setText(text);
        }
    }
}
