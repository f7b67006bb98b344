/*
 * Toolbar back handler for the gateway help web page. It steps back through the WebView's history
 * first and leaves the screen through onBackPressed only when there is no earlier page.
 */
package com.bravitor.ui.activity.gateway;

import android.view.View;

//点击工具栏的返回键：网页能后退则后退，否则关闭页面
class GatewayHelpBackClickListener implements View.OnClickListener {
    final GatewayHelpActivity activity;

    GatewayHelpBackClickListener(GatewayHelpActivity boundLockActivity) {
        this.activity = boundLockActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.onBackPressed();
        }
    }
}
