/*
 * Signs a user in with phone and password or through WeChat, and reacts to app-wide login events.
 * doLogin validates the input and posts the credentials, handing the phone to LoginCallback. The
 * WeChat button sends an SDK auth request. Credentials arriving later as a CredentialsHolder on
 * EventBus are posted to the third-party login endpoint. updateLanguage and fetchUserInfo make
 * further requests with the session token or a given token. A sticky LoginOutEvent clears the
 * session and unbinds push, and a FinishLoginEvent closes the screen. The area picker uses request
 * code 100. The register and reset screens use 101, and returning from them reloads the stored
 * area.
 */
package com.bravitor.c01.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravitor.c01.R;
import com.bravitor.c01.aliyunpush.AccountBindUtils;
import com.bravitor.c01.event.CredentialsHolder;
import com.bravitor.c01.event.FinishLoginEvent;
import com.bravitor.c01.event.LoginOutEvent;
import com.bravitor.c01.greendao.Country;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.util.CountryUtils;
import com.bravitor.c01.util.KeyListenerUtil;
import com.bravitor.c01.util.KeyboardPopupWindow;
import com.bravitor.c01.util.KeyboardUtils;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.ui.activity.account.SelectAreaActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;

    private EditText passwordInput;

    Button loginButton;

    View loadingView;

    private ImageView flagView;

    TextView areaCodeView;

    private TextView wechatLoginView;

    // wx 登录
    private IWXAPI wxApi;

    @Override
    public View createContentView() {
        View root = View.inflate(this, R.layout.activity_login, null);
        return root;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(View root) {
        phoneInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        // A remembered cellphone is prefilled and focus moves to the password field, so only the
        // password needs typing.
        String cellphone = UserSession.getCellphone();
        if (!TextUtils.isEmpty(cellphone)) {
            phoneInput.setText(cellphone);
            passwordInput.requestFocus();
        }
        KeyListenerUtil.setAcceptedCharsFilter(passwordInput);

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        flagView = findViewById(R.id.flag);
        flagView.setOnClickListener(this);
        areaCodeView = findViewById(R.id.tvAreaCode);
        areaCodeView.setOnClickListener(this);


        wechatLoginView = findViewById(R.id.wechatLogin);
        wechatLoginView.setOnClickListener(this);

        findViewById(R.id.country).setOnClickListener(this);
        // The flag image and code come from the Country that matches the stored area code.
        // onActivityResult repeats this lookup for request 101.
        Country country = CountryUtils.getCountryByCode(this, UserSession.getAreaCode());
        flagView.setImageResource(country.getAreaflg());
        areaCodeView.setText(country.getAreacode());

        loadingView = findViewById(R.id.loading_view);
        KeyboardPopupWindow pop = new KeyboardPopupWindow(this);
        pop.showDeferred();
        pop.setListener(new KeyboardListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the area picker and applies the Country it returns. Request 101 covers
        // both RegisterActivity and ForgetPasswordActivity: when the result code is also 101, the
        // area is reloaded from UserSession rather than read from data.
        if (requestCode == 100 && resultCode == 100) {
            Bundle b1 = data.getExtras();
            Country country = (Country) b1.get("areacode");
            areaCodeView.setText(country.getAreacode());
            flagView.setImageResource(country.getAreaflg());
        } else if (requestCode == 101 && resultCode == 101) {
            Country country = CountryUtils.getCountryByCode(this, UserSession.getAreaCode());
            flagView.setImageResource(country.getAreaflg());
            areaCodeView.setText(country.getAreacode());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                doLogin();
                break;
            case R.id.register:
                Intent i = new Intent(this, RegisterActivity.class);
                startActivityForResult(i, 101);
                break;
            case R.id.forget_password:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivityForResult(intent, 101);
                break;
            // Tapping the code text, the flag or the country row opens the same picker, seeded
            // with the current code.
            case R.id.tvAreaCode:
            case R.id.flag:
            case R.id.country:
                Intent i1 = new Intent();
                Bundle b1 = new Bundle();
                Country country1 = new Country();
                country1.setAreacode(areaCodeView.getText().toString());
                b1.putSerializable("areacode", country1);
                i1.putExtras(b1);
                i1.setClass(this, SelectAreaActivity.class);
                this.startActivityForResult(i1, 100);
                break;
            case R.id.wechatLogin:
                loginWithWechat();
                break;
        }
    }

    private void doLogin() {
        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToastById(R.string.hint_account);
            return;
        }

        if (!Patterns.PHONE.matcher(phone).matches()) {
            showToastById(R.string.phone_format_error);
            return;
        }

        String password = passwordInput.getText().toString();
        // phone is already known to be non-empty here, so only the password part of this test can
        // fail.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            showToastById(R.string.account_password_required_hint);
            return;
        }
        if (password.length() < 6) {
            showToastById(R.string.pwd_length_prompt);
            return;
        }
        KeyboardUtils.hideKeyboard(loginButton);

        // The button is relabelled and disabled before the request, which blocks repeat taps while
        // the login is pending.
        loginButton.setText(R.string.logging_in);
        loginButton.setEnabled(false);

        String url = "/app/app-user/login";
        String postBody = this.buildLoginJson(phone, password);
        // The phone is handed to LoginCallback along with this activity.
        HttpClient.post(url, null, postBody, new LoginCallback(this, this, phone));
    }

    /**
     * Updates user language on server.
     */
    final void updateLanguage() {
        String language = UserSession.getLanguage();
        // Spanish is sent as "en", the same as English. The language becomes a path segment, e.g.
        // "/app/app-user/update/language/en".
        if ("en".equals(language) || "es".equals(language)) {
            language = "en";
        }
        String url = "/app/app-user/update/language/" + language;
        HttpClient.get(url, UserSession.getToken(), new UpdateLanguageCallback(this, this, language));
    }

    private void loginWithWechat() {
        if (!NetworkUtils.isConnected()) {
            showNoNetwork();
            return;
        }
        // The auth request, with scope snsapi_userinfo, is sent only when the WeChat app is
        // installed; otherwise a toast is shown.
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            wxApi.sendReq(req);
        } else {
            Toast.makeText(this, getResources().getString(R.string.without_wechat), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set and push is unbound before super.onCreate. The WeChat API is
        // created and registered with its app id after super.onCreate.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AccountBindUtils.unbindAliPush();
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Subscribe
    public void onEvent(CredentialsHolder holder) {
        // A progress indicator is shown before the request. The holder's username is posted as
        // "code" and its password as "source"; buildThirdPartyJson takes them in the order
        // (source, code).
        showDefaultProgress();
        String code = holder.getUsername();
        String url = "/thirdparty/ulogin";
        String source = holder.getPassword();
        String postBody = this.buildThirdPartyJson(source, code);
        HttpClient.post(url, null, postBody, new WxLoginCallback(this, this));
    }

    /**
     * Returns "" if a put throws JSONException. The same holds for buildLoginJson.
     */
    public String buildThirdPartyJson(String source, String code) {
        String res = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("source", source);
            obj.put("code", code);
            res = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public String buildLoginJson(String phone, String password) {
        String res = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("cellphone", phone);
            obj.put("password", password);
            res = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Subscribe(sticky = true)
    public void onEvent(LoginOutEvent holder) {
        // The event is sticky, so a logout posted before this subscriber exists is still
        // delivered. Removing it first means a later subscriber does not receive it again.
        EventBus.getDefault().removeStickyEvent(holder);
        Logger2.warn("LoginActivity LoginOutEvent");
        UserSession.clear();
        AccountBindUtils.unbindAliPush();
        Handler handler = new Handler();
        // After the session is cleared, ShowDialogTask runs 100 ms later on this thread's looper.
        handler.postDelayed(new ShowDialogTask(this), 100);
    }

    void fetchUserInfo(String token) {
        // Uses the token passed in, where updateLanguage reads it from UserSession.
        String url = "/app/app-user/info";
        HttpClient.get(url, token, new AccountLoginCallback(this, this));
    }

    @Subscribe
    public void onEvent(FinishLoginEvent holder) {
        finish();
    }
}
