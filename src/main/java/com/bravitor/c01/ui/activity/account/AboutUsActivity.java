/*
 * Shows the about screen: a version label, and rows that open the user or privacy agreement, a
 * website or a phone call. initView registers this activity as click listener for the four rows,
 * and onClick dispatches on the view id. The website and phone number are read from the text
 * already on the layout's text views, so a row whose text is empty does nothing when tapped.
 */
package com.bravitor.c01.ui.activity.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravitor.c01.R;
import com.bravitor.c01.config.AppInfo;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.ui.activity.login.AgreementActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.PermissionUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    private TextView versionText;
    private TextView websiteText;
    private TextView phoneText;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_about, null);
    }

    @Override
    public void initView(View view) {
        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.about_us);
        titleBar.setStyle(1);
        versionText = findViewById(R.id.version_name_text);
        // No separator is added between the label and the version name, so any space or colon has
        // to be part of the string resource.
        versionText.setText(getResources().getString(R.string.version_label).concat(AppInfo.getVersionName()));


        websiteText = findViewById(R.id.website_text);
        phoneText = findViewById(R.id.phone_text);

        findViewById(R.id.vist_layout).setOnClickListener(this);
        findViewById(R.id.call_layout).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_agreement).setOnClickListener(this);
    }


    @Override
    public boolean hasTitleBar() {
        return true;
    }



    @Override
    public void onClick(View view) {
        Bundle bundle;
        int id = view.getId();
        switch (id) {
            // Both agreement rows open AgreementActivity; the int under "type" picks the document,
            // 2 for privacy and 1 for the user agreement.
            case R.id.privacy_agreement:
                bundle = new Bundle();
                bundle.putInt("type", 2);
                openActivity(AgreementActivity.class, bundle);
                break;
            case R.id.user_agreement:
                bundle = new Bundle();
                bundle.putInt("type", 1);
                openActivity(AgreementActivity.class, bundle);
                break;
            case R.id.vist_layout:
                String websiteUrl = websiteText.getText().toString();
                if(!TextUtils.isEmpty(websiteUrl)) {
                    Uri uri = Uri.parse("http://" + websiteUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case R.id.call_layout:
                String phoneStr = phoneText.getText().toString();
                if(!TextUtils.isEmpty(phoneStr)) {
                    // ACTION_CALL dials without a confirmation step, so it is sent only when
                    // PermissionUtils reports the call permission; otherwise the system permission
                    // is requested with code 10111, and this tap places no call.
                    if(PermissionUtils.canCallPhone()) {
                        Uri uri = Uri.parse("tel:" + phoneStr);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    } else {
                        // The request is skipped when the platform already reports CALL_PHONE as
                        // granted even though PermissionUtils said no.
                        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 10111);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
