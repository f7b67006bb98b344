/*
 * Lets the signed-in user change the login password by entering the old password and the new one
 * twice. Each field gets the accepted-character filter from KeyListenerUtil. On submit the inputs
 * are checked locally. Then a JSON body with the session token is sent to the password-update
 * endpoint, and ModifyPasswordCallback receives the reply along with this activity. The button is
 * disabled and a progress indicator shown before the request.
 */
package com.bravitor.c01.ui.activity.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.KeyListenerUtil;
import com.bravitor.c01.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyLoginPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    Button submitButton;;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_modify_login_password, null);
    }

    @Override
    public void initView(View view) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.change_modify_password);
        titleBar.setStyle(1);
        oldPasswordInput = findViewById(R.id.original_password_input);
        newPasswordInput = findViewById(R.id.new_password_input);
        confirmPasswordInput = findViewById(R.id.confirm_new_password_input);
        KeyListenerUtil.setAcceptedCharsFilter(oldPasswordInput);
        KeyListenerUtil.setAcceptedCharsFilter(newPasswordInput);
        KeyListenerUtil.setAcceptedCharsFilter(confirmPasswordInput);
        submitButton = findViewById(R.id.next_button);
        submitButton.setOnClickListener(this);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_button:
                submitPasswordChange();
                break;
            default:
                break;
        }
    }

    private void submitPasswordChange() {
        // The network is checked before the inputs are read, so an offline user sees only the
        // no-network notice.
        if(!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        // Inputs are trimmed, so surrounding spaces are neither validated nor sent.
        String oldPwd = oldPasswordInput.getText().toString().trim();
        String newPwd = newPasswordInput.getText().toString().trim();
        String confirmPwd = confirmPasswordInput.getText().toString().trim();
        // Checks stop at the first failure, in order: an empty field, a new password shorter than
        // 6, new equal to old, then a confirmation mismatch. For example, new "abc12" fails on
        // length even if the confirmation differs.
        if(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            showToastById(R.string.password_cannot_empty);
            return;
        }
        if (newPwd.length() < 6) {
            showToastById(R.string.password_bit);
            return;
        }
        if (newPwd.equals(oldPwd)) {
            showToastById(R.string.password_cannot_be_the_same);
            return;
        }
        if(!newPwd.equals(confirmPwd)) {
            showToastById(R.string.password_inconformity);
            return;
        }
        // Disabled before sending so repeated taps cannot send the request twice; nothing in this
        // class enables it again.
        submitButton.setEnabled(false);
        String data = buildRequestJson(oldPwd, newPwd);
        showDefaultProgress();
        HttpClient.sendRequest("/app/app-user/update/password", UserSession.getToken(), data,
                new ModifyPasswordCallback(this, this));
    }

    private String buildRequestJson(String oldPwd, String newPwd) {
        JSONObject jsonObject = new JSONObject();
        // If building the JSON throws, the empty string is returned and passed on as the request
        // body.
        String result = "";
        try {
            jsonObject.put("old_password", oldPwd);
            jsonObject.put("password", newPwd);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
