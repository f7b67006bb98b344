/*
 * Resets an account password by phone in two stages on one screen. The first form takes an
 * 11-digit phone number and an SMS code requested through DrarolinController.smsToPhone, with a
 * countdown on the request button. Next checks these inputs and swaps to the second form, where
 * the new password is typed twice, checked for a match and a minimum length of 6, MD5-hashed and
 * sent with the phone and code in AppResetPasswordByPhoneReq. The controller answers through the
 * implemented view callbacks: loading toggles the spinner over whichever form is showing, a reset
 * success stores account details in SPreferences and opens FinishActivity, and failures show a
 * toast.
 */
package drarolin.com.bravitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppResetPasswordByPhoneEntity;
import com.drarolin.net.library.phone.bean.AppSubscribeEntity;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.SmsEntity;
import com.drarolin.net.library.phone.view.AppResetPasswordByPhoneReqView;
import com.drarolin.net.library.phone.view.AppSubscribeReqView;
import com.drarolin.net.library.phone.view.GetSmsView;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.StringUtils;

public class FindPasswordActivity extends BaseActivity implements DrarolinView,GetSmsView, AppResetPasswordByPhoneReqView, AppSubscribeReqView {

    private static String TAG="FindPasswordActivity";
    Toolbar mToolbar;
    EditText mNumber;
    EditText mCode;
    Button mGetAuthCode;
    Button mNext;
    LinearLayout mLoginFormView;
    ProgressBar mProgressView;
    EditText mPassword;
    ImageButton mSeePassword;
    RelativeLayout passwordMode;
    EditText mPassword2;
    Button mRestPassword;
    LinearLayout mPasswordView;
    /**
     * Whether both password fields currently show plain text; flipped by each tap on mSeePassword.
     */
    private boolean show_password = false;
    private DrarolinController<DrarolinView> mController;
    private int current=0;
    /**
     * Countdown attached to the get-code button; cancelled and cleared in onDestroy.
     */
    private CountTimer countTimer;
    /**
     * Global store for the app uid, envid, phone number and MQTT settings; per-account values go
     * to a separate store keyed by the phone number.
     */
    private SPreferences preferences;
    private void initView(){
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        mProgressView=(ProgressBar)findViewById(R.id.login_progress);
        mNumber=(EditText)findViewById(R.id.find_number);
        mCode=(EditText)findViewById(R.id.find_code);
        mGetAuthCode=(Button)findViewById(R.id.get_auth_code);
        mNext=(Button)findViewById(R.id.find_password);
        mLoginFormView=(LinearLayout)findViewById(R.id.login_form);
        mPassword=(EditText)findViewById(R.id.Register_password1);
        mSeePassword=(ImageButton)findViewById(R.id.see_password);
        passwordMode=(RelativeLayout)findViewById(R.id.password_mode);
        mPassword2=(EditText)findViewById(R.id.Register_password2);
        mRestPassword=(Button)findViewById(R.id.reset_password);
        mPasswordView=(LinearLayout)findViewById(R.id.password_form);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_find_password);
        initView();
        // The controller is created and attached before any listener can issue a request, so its
        // callbacks reach this activity.
        mController=new DrarolinController<>();
        mController.attachView(this);
        setSupportActionBar(mToolbar);//设置ToolBar
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.color_toolbar_current));
        }
        preferences=SPreferences.get(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 60000 ms total with a tick every 1000 ms, driving mGetAuthCode.
        countTimer=new CountTimer(60000,1000,this,mGetAuthCode);//设置获取短信验证的倒计时
        mSeePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both password fields switch together: PasswordTransformationMethod masks the
                // text, HideReturnsTransformationMethod shows it. setSelection puts the cursor
                // back at the end of the text after each swap.
                if(show_password){
                    show_password=false;
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                    mPassword2.setSelection(mPassword2.getText().length());
                    mSeePassword.setImageResource(R.mipmap.icon_key_unvisible);
                }else {
                    show_password=true;
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                    mPassword2.setSelection(mPassword2.getText().length());
                    mSeePassword.setImageResource(R.mipmap.icon_key_visible);
                }
            }
        });

        mGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(current<60&&current!=0) return;
                // The number must be exactly 11 characters after trimming; a 10-digit entry, for
                // example, shows the input_phone_number toast and sends nothing.
                String number=mNumber.getText().toString().trim();
                if(number.isEmpty()||number.length()!=11){
                    Toast.makeText(FindPasswordActivity.this,getResources().getString(R.string.input_phone_number),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The SMS request uses the app uid and envid already saved in preferences, not
                // values typed on this screen.
                String app_uid=preferences.getAppUid();
                String app_envid=preferences.getAppEnvid();
                mController.smsToPhone(app_uid,number,app_envid);
                // The countdown starts as soon as the request is issued, without waiting for
                // onSendSmsSuccess or onRequestError.
                countTimer.start();
                mCode.requestFocus();
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is only checked for being non-empty here; it goes to the server later,
                // together with the reset request.
                String number=mNumber.getText().toString().trim();
                String code=mCode.getText().toString().trim();

                if(number.isEmpty()||code.isEmpty()){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.input_not_allow_null), Toast.LENGTH_LONG).show();
                    return;
                }
                if(number.length()!=11){
                    Toast.makeText(FindPasswordActivity.this,getResources().getString(R.string.input_phone_number),Toast.LENGTH_SHORT).show();
                    return;
                }
                // From here on getVisisableView returns the password form, so the loading spinner
                // covers that form instead.
                switchToPasswordView(true);
            }
        });
        mRestPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passwords are not trimmed. The checks run in order: empty, mismatch, then
                // length. For example, "abc12" typed twice passes the first two checks but fails
                // the length rule of 6.
                String password=mPassword.getText().toString();
                String passwor2=mPassword2.getText().toString();
                if(password.isEmpty()||passwor2.isEmpty()){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.input_not_allow_null), Toast.LENGTH_LONG).show();
                    return;
                }
                if(!passwor2.equals(password)){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.two_pwd_diffenert), Toast.LENGTH_LONG).show();
                    return;
                }
                if(password.length()<6){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.pwd_length_limit), Toast.LENGTH_LONG).show();
                    return;
                }
                //通过手机号重置密码
                String app_uid=preferences.getAppUid();
                String app_envid=preferences.getAppEnvid();
                String phone=mNumber.getText().toString().trim();
                // Only the MD5 digest of the password goes into the request. The code is read
                // again from mCode, which still holds the first form's value because that form is
                // only hidden.
                String phone_password= StringUtils.md5(password);
                mController.AppResetPasswordByPhoneReq(app_uid,app_envid,phone,mCode.getText().toString().trim(),phone_password);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this view from the controller attached in onCreate and stops the countdown.
        mController.detachView();
        if(countTimer!=null){
            countTimer.cancel();
            countTimer=null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoading() {
        // The controller's loading callbacks are routed into showProgress, which swaps the visible
        // form and the spinner.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }



    /**
     * Left empty: this screen acts only on the typed success callbacks and on onRequestError.
     */
    @Override
    public void onRequestSuccess() {
    }
    @Override
    public void onRequestError(String error,String method) {
        Logger.ee(error+" from "+method);
        // The method name decides the reaction. A failed reset shows a toast and closes the
        // screen; a failed SMS send shows a toast but keeps the screen so another code can be
        // requested.
        if(method.equals("AppResetPasswordByPhoneReq")){
            Toast.makeText(this,getResources().getString(R.string.reset_pwd_failed),Toast.LENGTH_SHORT).show();
            finish();
        }else if(method.equals("smsToPhone")){
            Toast.makeText(this,getResources().getString(R.string.send_verify_code_failed),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onAppResetPasswordByPhoneReqSuccess(BaseAppEntity baseAppEntity) {
        // The cast assumes the controller passes an AppResetPasswordByPhoneEntity; a null entity
        // skips everything, including navigation.
        AppResetPasswordByPhoneEntity appResetPasswordByPhoneEntity = (AppResetPasswordByPhoneEntity) baseAppEntity;
        if (appResetPasswordByPhoneEntity != null) {
            AppResetPasswordByPhoneEntity.Content content = appResetPasswordByPhoneEntity.getContent();
            String phonenumber = mNumber.getText().toString().trim();
            //保存相关参数
            SPreferences preferences = SPreferences.get(getApplicationContext());
            SPreferences app_account_prefs = SPreferences.get(getApplicationContext(), phonenumber);
            preferences.savePhoneNumber(phonenumber);
            preferences.saveAppUid(content.getApp_uid());
            preferences.saveAppEnvid(content.getApp_envid());

            AppResetPasswordByPhoneEntity.Account account = content.getAccount();
            // The nickname falls back from the account nickname to the weixin nickname to "". For
            // example, a null nickname with weixin nickname "abc" stores "abc".
            String nickname;
            String weixin_nickname = account.getWeixin_nickname();
            String nickname2 = account.getNickname();
            if (nickname2 == null) {
                if (weixin_nickname == null) {
                    nickname = "";
                } else {
                    nickname = weixin_nickname;
                }
            } else {
                nickname = nickname2;
            }
            app_account_prefs.saveNickname(nickname);

            String userhead;
            // The avatar uses the same fallback order: account avatar, then weixin avatar, then
            // "".
            String weixin_avatar = account.getWeixin_avatar();
            String avatar = account.getAvatar();
            if (avatar == null) {
                if (weixin_avatar == null) {
                    userhead = "";
                } else {
                    userhead = weixin_avatar;
                }
            } else {
                userhead = avatar;
            }
            app_account_prefs.saveUserHead(userhead);
            app_account_prefs.savePhonePwd(mPassword.getText().toString().trim());
            Logger.ii("onAppResetPasswordByPhoneReqSuccess "+baseAppEntity.toString());
            // FinishActivity is shown and this screen closes, so Back does not return to the reset
            // forms.
            startActivity(new Intent(getApplicationContext(),FinishActivity.class));
            finish();
        }
    }

    @Override
    public void onSendSmsSuccess(BaseAppEntity baseAppEntity) {
        // An SMS success is only logged; the user still has to type the received code.
        SmsEntity smsEntity = (SmsEntity) baseAppEntity;
        if (smsEntity != null) {
            Logger.ii("onSendSmsSuccess "+smsEntity.toString());
        }
    }

    /**
     * true hides the phone/code form and shows the password form, false does the reverse; this
     * screen calls it only with true.
     */
    public void switchToPasswordView(boolean login){
        mLoginFormView.setVisibility(login? View.GONE:View.VISIBLE);
        mPasswordView.setVisibility(login?View.VISIBLE:View.GONE);
    }

    @Override
    public void onSubscribeSuccess(BaseAppEntity baseAppEntity) {
        // Saves the uid, envid and phone number globally, the token under the phone-keyed store
        // and the MQTT host, port, user and password globally. It then sends the reset request
        // with the uid and envid just saved and the MD5 of the untrimmed password.
        AppSubscribeEntity appSubscribeEntity = (AppSubscribeEntity) baseAppEntity;
        if (appSubscribeEntity != null) {
            String phonenumber = mNumber.getText().toString().trim();
            AppSubscribeEntity.Content content = appSubscribeEntity.getContent();
            AppSubscribeEntity.Mqtt mqtt = content.getMqtt();
            preferences.saveAppUid(content.getApp_uid());
            preferences.saveAppEnvid(content.getApp_envid());
            preferences.savePhoneNumber(phonenumber);
            SPreferences spApp = SPreferences.get(getApplicationContext(), phonenumber);
            spApp.saveAppToken(content.getToken());
            preferences.saveMqttHost(mqtt.getIp());
            preferences.saveMqttPort(mqtt.getPort());
            preferences.saveMqttUser(mqtt.getUser());
            preferences.saveMqttPassword(mqtt.getPass());
            String phone_password = mPassword.getText().toString();
            String app_uid = preferences.getAppUid();
            String app_envid = preferences.getAppEnvid();
            mController.AppResetPasswordByPhoneReq(app_uid, app_envid, phonenumber, mCode.getText().toString().trim(), StringUtils.md5(phone_password));
        }
    }

    /**
     * 显示或隐藏加载进度，同时切换当前表单的可见性
     * @param show 是否显示进度
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        final View mSpinnerView = getVisisableView();
        // On API 13 and above the form and the spinner are given their final visibility at once,
        // then their alpha is animated. onAnimationEnd sets the visibility again once the fade
        // finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mSpinnerView.setVisibility(show ? View.GONE : View.VISIBLE);
            mSpinnerView.animate().setDuration(mShortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // getVisisableView is queried again at the end, so if the forms were swapped
                    // during the fade, the form showing now gets the final visibility.
                    getVisisableView().setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(mShortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Below API 13 there is no fade; the visibility flips immediately.
            mSpinnerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Returns the password form when it is visible, otherwise the phone/code form.
     * switchToPasswordView keeps only one of them visible at a time.
     */
    public View getVisisableView(){
        View view=mLoginFormView;
        if(mPasswordView.getVisibility()==View.VISIBLE){
            view=mPasswordView;
        }
        return view;
    }
}
