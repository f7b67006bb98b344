/*
 * Shows the outcome of adding a password, passed in as a PasswordResult under the extra
 * "ADD_RESULT". initView reads the result, sets the title from its type and wires the three
 * buttons. refreshResultView then switches between a success layout with one button and a failure
 * layout with the action row. Button clicks close this screen, and two of them also close
 * AddPasswordActivity through its static instance.
 */
package com.bravitor.c01.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.PasswordResult;
import com.bravitor.app.ui.activity.password.AddPasswordActivity;
import com.bravitor.c01.ui.base.BaseActivity;

public class PasswordResultActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;

    private ImageView resultIcon;

    private TextView messageText;

    private Button primaryButton;

    private View actionLayout;

    private Button secondaryButton;

    private Button tertiaryButton;

    /**
     * Set once in initView from the extras. The title and every view change read it.
     */
    private PasswordResult passwordResult;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_password_result, null);
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            passwordResult = (PasswordResult) bundle.getSerializable("ADD_RESULT");
        }
        titleBar=initTitleBar();
        // Type 1000 and type 1100 each get their own title. Any other type keeps whatever title
        // initTitleBar set.
        if (passwordResult.getType() == 1000) {
            titleBar.setTitle(R.string.text_password_add_result_title);
        } else if (passwordResult.getType() == 1100) {
            titleBar.setTitle(R.string.text_add_wild_password);
        }
        // The title bar's right button is hidden on this screen.
        titleBar.findViewById(R.id.btn_right).setVisibility(View.GONE);

        actionLayout = findViewById(R.id.layout_action);

        primaryButton = findViewById(R.id.btn_primary);
        secondaryButton = findViewById(R.id.btn_secondary);
        tertiaryButton = findViewById(R.id.btn_tertiary);

        resultIcon = findViewById(R.id.icon_result);
        messageText = findViewById(R.id.text_message);

        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        tertiaryButton.setOnClickListener(this);

        // Must run after every view above is found, since it sets their contents and visibility.
        refreshResultView();
    }

    private void refreshResultView() {
        // Success shows only the primary button. Failure hides it and shows the action row holding
        // the secondary and tertiary buttons.
        if (passwordResult.isAddResult()) {
            resultIcon.setBackgroundResource(R.mipmap.icon_result_success);
            messageText.setText(R.string.text_add_success);
            actionLayout.setVisibility(View.GONE);
            primaryButton.setVisibility(View.VISIBLE);
        } else {
            resultIcon.setBackgroundResource(R.mipmap.icon_result_failed);
            // A resId of 0 means no specific reason was given, so the generic failure text is
            // shown. Any other value is used as the string resource.
            if (passwordResult.getResId() == 0) {
                messageText.setText(R.string.text_add_failed);
            } else {
                messageText.setText(passwordResult.getResId());
            }
            actionLayout.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_primary:
                // Closes both this screen and the add-password screen, so the user leaves the add
                // flow.
                PasswordResultActivity.this.finish();
                AddPasswordActivity.instance.finish();
                break;
            case R.id.btn_secondary:
                // Only this screen closes, so the user lands back on the add-password screen to
                // try again.
                PasswordResultActivity.this.finish();
                break;
            case R.id.btn_tertiary:
                PasswordResultActivity.this.finish();
                AddPasswordActivity.instance.finish();
                break;
        }
    }

}
