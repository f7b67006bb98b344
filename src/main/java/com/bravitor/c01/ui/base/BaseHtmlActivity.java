/*
 * Web page screen under the shared title bar. Subclasses supply the title resource and the URL,
 * and initView sets up a JavaScript-enabled WebView that loads the URL when the network is
 * available. Back, whether from the key or the title bar, first steps back through WebView
 * history. When a main-frame load fails, a bundled error page replaces the content, and loadError
 * stops the back key from walking history.
 */
package com.bravitor.c01.ui.base;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.util.NetworkUtils;

public abstract class BaseHtmlActivity extends BaseActivity {
    WebView webView;
    /**
     * Set when a main-frame error occurs; nothing in this class sets it back to false.
     */
    private boolean loadError;
    private TitleBar titleBar;

    /**
     * 返回标题栏标题的资源id
     */
    protected abstract int getContentView();

    protected abstract String getUrl();

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_base_html, null);
    }

    @Override
    public void initView(View contentView) {
        // hasTitleBar() returns true here, so initTitleBar returns the bar. The back listener it
        // installs is replaced by the HTML one two lines down.
        titleBar = initTitleBar();
        titleBar.setTitle(getContentView());
        titleBar.setLeftBackOnClickListener(new HtmlBackClickListener(BaseHtmlActivity.this));

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new HtmlWebViewClient());

        // Without a network, a toast is shown and no page is loaded.
        if (NetworkUtils.isNetworkAvailable()) {
            webView.loadUrl(getUrl());
        } else {
            showNoNetwork();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks WebView history unless an error page is showing. Otherwise it finishes the
        // activity and still passes the key on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !loadError) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    private class HtmlWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Subresource failures such as images are ignored; only main-frame failures switch to
            // the error page.
            if (!request.isForMainFrame()) {
                return;
            }
            view.loadUrl("file:///android_asset/http_error.html");
            titleBar.setLeftBackOnClickListener(new HtmlErrorBackClickListener(BaseHtmlActivity.this));
            loadError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every followed link loads inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }
}
