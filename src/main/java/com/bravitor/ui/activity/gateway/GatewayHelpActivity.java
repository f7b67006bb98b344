/*
 * Shows a gateway introduction page in a WebView with JavaScript enabled. The hardware back key
 * first steps back through the page history and only leaves the activity when the WebView cannot
 * go back. The title bar's back button uses GatewayHelpBackClickListener, and page navigation uses
 * GatewayHelpWebViewClient.
 */
package com.bravitor.ui.activity.gateway;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravitor.c01.R;
import com.bravitor.c01.ui.base.BaseActivity;

public class GatewayHelpActivity extends BaseActivity {

    WebView webView;


    @Override
    public boolean hasTitleBar() {
        return true;
    }


    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_game_center, null);
    }

    @Override
    public void initView(View view) {

        initTitleBar().setTitle(R.string.about_gateway);

        webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl("https://help.example/html/introduce.html");

        initTitleBar().setLeftBackOnClickListener(new GatewayHelpBackClickListener(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new GatewayHelpWebViewClient(this));


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while page history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
