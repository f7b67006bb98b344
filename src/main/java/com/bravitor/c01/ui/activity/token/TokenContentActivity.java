/*
 * Shows a temporary password and lets the user copy it, send it by SMS or share it through WeChat.
 * initView reads the Token from the EXTRA_TOKEN intent extra and keeps its password, its remark
 * and a type label. It then builds one share text with LabelBuilder, and all three buttons use
 * that same text. initView ends by creating the clipboard and share managers that onClick uses.
 */
package com.bravitor.c01.ui.activity.token;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Token;
import com.bravitor.c01.text.LabelBuilder;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.wechatshare.WechatShareManager;

import java.util.List;

public class TokenContentActivity extends BaseActivity implements View.OnClickListener{

    // for token
    private Token token;

    private TextView passwordView;
    private TextView typeView;

    private TextView copyButton;
    private TextView smsButton;
    private TextView shareWechatButton;

    private TitleBar titleBar;

    private ClipboardManager clipboardManager;
    private WechatShareManager wechatShareManager;

    // which are extracted from token instance.
    private String password = "";
    private String remark = "";
    /**
     * These empty strings are what the views show when no token is passed or when the token's type
     * has no label.
     */
    private String typeName = "";

    // the content for share
    private String shareContent;

    /**
     * show SMS interface.
     */
    private void sendSms(String content) {
        // An smsto: URI without a number opens the messaging app with the body filled in from
        // sms_body, leaving the user to pick the recipient.
        Uri smsToUri = Uri.parse("smsto:");

        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", content);

        startActivity(mIntent);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.fragment_token_content, null);
    }

    @Override
    public void initView(View contentView) {
        // obtain token from extra parameter
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // A missing bundle or token leaves password and typeName empty and shareContent null.
            token = (Token) bundle.getSerializable("EXTRA_TOKEN");
            // obtain information for further use.
            if(null != token) {
                Resources resources = getResources();

                // token string
                password = token.getPassword();
                // token name
                remark = token.getRemark();

                // Types 48 through 57 each map to one label string. Any other value keeps typeName
                // empty, and the share text is built with that empty label.
                switch(token.getType()) {
                    case 48:
                        typeName = resources.getString(R.string.type_mobile_code);
                        break;
                    case 49:
                        typeName = resources.getString(R.string.type_valid_card);
                        break;
                    case 50:
                        typeName = resources.getString(R.string.type_once);
                        break;
                    case 51:
                        typeName = resources.getString(R.string.type_recurring);
                        break;
                    case 52:
                        typeName = resources.getString(R.string.type_time);
                        break;
                    case 53:
                        typeName = resources.getString(R.string.type_male);
                        break;
                    case 54:
                        typeName = resources.getString(R.string.type_female);
                        break;
                    case 55:
                        typeName = resources.getString(R.string.type_intermittent);
                        break;
                    case 56:
                        typeName = resources.getString(R.string.type_circle);
                        break;
                    case 57:
                        typeName = resources.getString(R.string.type_code_card);
                        break;

                }

                // Built once here from the password and the type label. Copy, SMS and share all
                // use this text, and the remark is not part of it.
                shareContent = new LabelBuilder(password, typeName).buildText();
            }
        }

        // initialize title bar.
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.title_token_detail);
        titleBar.setStyle(1);

        passwordView = (TextView) findViewById(R.id.txt_token);
        typeView = (TextView) findViewById(R.id.txt_token_type);

        passwordView.setText(password);
        typeView.setText(typeName);

        copyButton = (TextView) findViewById(R.id.txt_copy);
        smsButton = (TextView) findViewById(R.id.txt_sms);
        shareWechatButton = (TextView) findViewById(R.id.txt_wechat);

        copyButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        shareWechatButton.setOnClickListener(this);

        // Both managers are created here, after the listeners are set, and onClick uses them
        // directly.
        initManagers();
    }

    /**
     * init required managers.
     */
    private void initManagers() {
        // getSystemService with CLIPBOARD_SERVICE returns the android.content ClipboardManager
        // that the cast expects.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        wechatShareManager = WechatShareManager.getInstance(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.txt_copy: {
                ClipboardManager manager = clipboardManager;
                manager.setText(shareContent);

                showToastById(R.string.tip_copied);
            }
            break;

            case R.id.txt_sms: {
                sendSms(shareContent);
            }
            break;

            case R.id.txt_wechat: {
                // If the package is not installed, no share is attempted and only a toast is
                // shown.
                if(!isWechatInstalled()) {
                    showToastById(R.string.social_no_wechat_installed);
                    return;
                }
                // The share text is wrapped by the share manager and cast to TextContent before it
                // is shared.
                WechatShareManager.TextContent content =
                        (WechatShareManager.TextContent) wechatShareManager.getShareContentText(shareContent);
                wechatShareManager.shareByWebchat(content, 0);
            }
            break;
        }
    }

    /**
     * whether wechat is installed.
     */
    private boolean isWechatInstalled() {
        final String WE_CHAT_PACKAGE_NAME = "com.tencent.mm";

        // Scans every installed package name for an exact match and returns on the first one; a
        // null list counts as not installed.
        List<PackageInfo> pInfo = BaseApplication.getApplication().getPackageManager().getInstalledPackages(0);
        if(pInfo != null) {
            for(int i = 0; i < pInfo.size(); i++) {
                if(WE_CHAT_PACKAGE_NAME.equals(pInfo.get(i).packageName)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(null != savedInstanceState) {
            // Only the token field is restored here. password, typeName and shareContent are
            // derived in initView from the intent extras, not from this bundle.
            token = (Token) savedInstanceState.getSerializable("EXTRA_TOKEN");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same EXTRA_TOKEN key that initView reads from the intent.
        outState.putSerializable("EXTRA_TOKEN", token);
    }
}
