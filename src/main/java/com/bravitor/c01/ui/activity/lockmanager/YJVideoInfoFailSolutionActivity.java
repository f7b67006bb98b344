/*
 * Shows recovery steps after a failed video sync, displaying the sync_fail_solution string as
 * formatted HTML.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

public class YJVideoInfoFailSolutionActivity extends BaseActivity {

    private TextView messageText;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_add_yjvideo_fail, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(View view) {
        messageText = (TextView) findViewById(R.id.fail_solution_message);
        // Html.fromHtml turns the markup in the string resource into styled text, so the tags are
        // rendered instead of shown literally.
        messageText.setText(Html.fromHtml(getResources().getString(R.string.sync_fail_solution)));
    }
}
