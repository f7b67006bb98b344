/*
 * Displays an agreement page in a WebView under a title bar. initView enables JavaScript and DOM
 * storage and turns zoom off. If the starting intent has extras and the network is up, it
 * schedules an AgreementLoadTask with those extras; without a network it shows the no-network
 * notice. When extras exist, the client set first is then replaced by an AgreementWebViewClient.
 * sendEmail is a separate helper that opens a mail chooser.
 */
package com.bravitor.c01.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.util.NetworkUtils;
import com.bravitor.c01.ui.base.BaseActivity;

/**
 * 用户协议
 *
 */
public class AgreementActivity extends BaseActivity {


    TitleBar titleBar;

    private WebSettings webSettings;


    WebView webView;


    @Override
    public View createContentView() {
        View root = View.inflate(this,R.layout.activity_user_agreement, null);
        return root;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View root) {
        titleBar = initTitleBar();
        titleBar.setStyle(1);
        webView = (WebView) findViewById(R.id.webWeb);
        webView = (WebView) findViewById(R.id.webWeb);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);



        webView.setWebViewClient(new UrlOverrideClient());
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded, and this return also skips setupWebViewClient, so the
        // UrlOverrideClient stays installed.
        if (bundle == null) return;

        if (NetworkUtils.isConnected()) {
            // The load task runs 300 ms later on this thread's looper. setupWebViewClient runs
            // synchronously below, so the new client is already set when the task runs.
            new Handler().postDelayed(new AgreementLoadTask(this, bundle), 300L);
        } else {
            showNoNetwork();
        }
        setupWebViewClient();
    }

    private class UrlOverrideClient extends WebViewClient{
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            webView.loadUrl("http://agreement.example/html/protocol.html");
            return true;
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new AgreementWebViewClient(this));
    }


    /**
     * 调取邮箱发送邮件
     */
    public void sendEmail(Context context, String subject, String text, String email) {
        // The address goes into the mailto URI that ACTION_SENDTO targets and is also put into
        // EXTRA_EMAIL.
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "选择邮箱"));
    }

}
