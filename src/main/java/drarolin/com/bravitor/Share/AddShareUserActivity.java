/*
 * Validates the phone number typed by the user before any request is made. It must be exactly 11
 * characters after trimming and must differ from the stored own number. Step one uses the token
 * and device serial number from SPreferences, and its result comes back through this activity's
 * ShareDrarolinDeviceView callbacks. Step two runs only when onShareDeviceSucc sees code 1. It
 * adds the jwt from SPreferences and the app uid, environment id and token from YDPreferences, and
 * it handles its own result in an inline PartnerShareDeviceReqView that closes the screen on
 * success. Known error codes from step one become localized toasts.
 */
package drarolin.com.bravitor.Share;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.controller.DrarolinController;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.PartnerShareDeviceEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.view.PartnerShareDeviceReqView;
import com.drarolin.net.library.phone.view.ShareDrarolinDeviceView;

import drarolin.com.bravitor.BaseActivity;
import drarolin.com.bravitor.R;
import drarolin.com.bravitor.inter.DrarolinInterfaceEntity;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.SPreferences;

/**
 * Shares the current device with another account by phone number in two steps. First
 * shareDrarolinDevice goes through the SDK, and on success PartnerShareDeviceReq is sent for
 * dev_uid.
 */
public class AddShareUserActivity extends BaseActivity implements ShareDrarolinDeviceView {

    private Toolbar toolbar;
    private EditText inputSharePhoneNum;
    private LinearLayout btnSure;
    /**
     * Attached to this activity in onCreate and used only for the second-step partner request.
     */
    private DrarolinController<DrarolinView> mController;
    /**
     * Read from the "dev_uid" extra in onCreate and used only in the second-step request, not in
     * the first SDK call.
     */
    private String dev_uid;
    private void initView(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        inputSharePhoneNum = (EditText) findViewById(R.id.input_share_phone_num);
        btnSure = (LinearLayout)findViewById(R.id.btn_sure);
        // The hint is wrapped in an AbsoluteSizeSpan covering its full length, so it renders at
        // 14dp whatever text size the EditText uses for input.
        String hintStr = getResources().getString(R.string.input_share_phone_num_hint);
        //通过SpannableString设置输入框里面字体的大小
        SpannableString ss = new SpannableString(hintStr);
        //设置字体大小（true表示单位是dp）
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inputSharePhoneNum.setHint(ss);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first step's credentials come from SPreferences, unlike the second step,
                // which takes its token from YDPreferences.
                SPreferences instance = SPreferences.get(AddShareUserActivity.this);
                String token = instance.getToken();
                String deviceSn = instance.getDeviceSn();
                Logger.ee("updateCatDeviceName deviceSn:"+deviceSn);
                String phoneNum = inputSharePhoneNum.getText().toString().trim();
                String mPhoneNumber = SPreferences.get(getApplicationContext()).getPhoneNumber();
                Logger.ee("updateCatDeviceName mPhoneNumber: "+mPhoneNumber);
                // The length check alone decides validity. A 10-character or 12-character entry is
                // rejected, and any 11-character string passes this test.
                if (phoneNum.isEmpty() || phoneNum.length() != 11) {
                    Toast.makeText(AddShareUserActivity.this,
                            getResources().getString(R.string.input_phone_number), Toast.LENGTH_SHORT).show();
                    return;
                } else if (mPhoneNumber != null && !mPhoneNumber.isEmpty() && phoneNum.equals(mPhoneNumber)) {
                    Toast.makeText(AddShareUserActivity.this,
                            getResources().getString(R.string.can_not_share_to_self), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passing this activity as the callback means success arrives in onShareDeviceSucc
                // and failures arrive in onRequestError.
                DrarolinInterfaceEntity.initSDK(getApplicationContext()).shareDrarolinDevice(token, deviceSn,
                        inputSharePhoneNum.getText().toString().trim(), AddShareUserActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_add_share_user);
        initView();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mController = new DrarolinController<DrarolinView>();
        mController.attachView(this);
        dev_uid = getIntent().getStringExtra("dev_uid");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Only codes 20002, 10002 and 20003 get a localized toast. Any other code, or null, is just
     * logged and leaves the user with no message.
     */
    @Override
    public void onRequestError(String errorCode, String method) {
        //errorCode 20002 已经分享过无须解绑
        Logger.ee("shareDrarolinDevice error: "+errorCode+" method:"+method);
        drarolin.com.bravitor.utils.Logger.ee("AddShareUserActivity currentLanguage:"+LocaleLanguageUtils.getLanguageLocale(getApplicationContext()).getLanguage());
        // Each branch returns right after its toast, so at most one message is shown per error.
        if (errorCode != null && errorCode.equals("20002")) {
            Toast.makeText(AddShareUserActivity.this,
                    getResources().getString(R.string.has_share_before_eng), Toast.LENGTH_SHORT).show();
            return;
        } else if (errorCode != null && errorCode.equals("10002")) {
            Toast.makeText(AddShareUserActivity.this,
                    getResources().getString(R.string.token_check_failed), Toast.LENGTH_SHORT).show();
            return;
        }else if (errorCode != null && errorCode.equals("20003")) {
            Toast.makeText(AddShareUserActivity.this,
                    getResources().getString(R.string.phone_does_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onShareDeviceSucc(YDBase baseEntity) {
        Logger.ee("shareDrarolinDevice success: "+baseEntity.toString());

        // Only code 1 continues to the partner request. Any other code ends here after the log
        // line, without a toast.
        int code = baseEntity.getCode();
        if (code == 1) {
            SPreferences get = SPreferences.get(AddShareUserActivity.this);
            String jwt = get.getJwt();
            String app_uid = YDPreferences.get().getAppUid();
            String app_envid = YDPreferences.get().getAppEnvid();
            String token = YDPreferences.get().getToken();
            // The target phone number is read again from the input field, not carried over from
            // the click handler.
            String phone_num = inputSharePhoneNum.getText().toString().trim();
            Logger.ee("app_uid: "+app_uid+" app_envid:"+app_envid+" phone_num"+phone_num+" dev_uid:"+dev_uid);
            // An inline view is passed for this request, so its results go to the anonymous
            // callbacks below rather than to this activity's own methods.
            mController.PartnerShareDeviceReq(app_uid, app_envid,
                    token, dev_uid, phone_num, jwt, new PartnerShareDeviceReqView() {
                        @Override
                        public void onRequestSuccess() {

                        }

                        @Override
                        public void showLoading() {

                        }

                        @Override
                        public void hideLoading() {

                        }

                        @Override
                        public void onRequestError(String errorCode, String method) {
                            Logger.ee("PartnerShareDeviceReq error: "+errorCode+" method:"+method);
                            // The raw error code string is shown as the toast text, without
                            // mapping it to a localized message.
                            Toast.makeText(AddShareUserActivity.this, errorCode, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPartnerShareDeviceReqSuccess(BaseAppEntity baseAppEntity) {
                            Logger.ee("baseAppEntity: "+baseAppEntity.toString());
                            PartnerShareDeviceEntity onOkEntity = (PartnerShareDeviceEntity) baseAppEntity;
                            // The screen closes only when the cast result is non-null. Otherwise
                            // it stays open with no message.
                            if (onOkEntity != null) {
                                Logger.ee("onAppReceiveShareReqSuccess "+onOkEntity.toString());
                                PartnerShareDeviceEntity.Content content = onOkEntity.getContent();
                                content.getApp_uid();
                                content.getApp_envid();
                                content.getAid();
                                // The toast uses the application context and LENGTH_LONG, so it is
                                // still displayed after finish() closes this activity.
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.share_device_success),
                                        Toast.LENGTH_LONG).show();
                                AddShareUserActivity.this.finish();
                            }
                        }
            });
        }
    }
}
