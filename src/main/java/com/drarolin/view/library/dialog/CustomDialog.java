/*
 * ProgressDialog subclass that swaps in the custom_dialog_layout view and sizes its window to wrap
 * that content. Building is deferred to onCreate, so the label is set through setText only after
 * the first show(). Tapping outside never cancels it, and the back key cancels only when the
 * three-argument constructor passes true.
 */
package com.drarolin.view.library.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarolin.view.library.R;

/**
 * @ClassName: CustomDialog
 * @Description: 自定义dialog
 */
public class CustomDialog extends ProgressDialog {

    private TextView mTextView;
    /**
     * Stays false unless the three-argument constructor is used, so the other two constructors
     * give a dialog the back key cannot cancel.
     */
    private boolean cancelable = false;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context, int theme, boolean cancelable) {
        super(context,theme);
        this.cancelable = cancelable;
    }

    /**
     * Runs from onCreate so setContentView replaces the layout ProgressDialog installs in
     * super.onCreate; the context parameter is not read.
     */
    private void init(Context context, boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.custom_dialog_layout);
        // Stays null until onCreate has run.
        mTextView = (TextView) findViewById(R.id.tv_load_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width= WindowManager.LayoutParams.WRAP_CONTENT;
        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext(), cancelable);
    }

    /**
     * Before the first show() mTextView is null and the text is dropped, not saved for later, so
     * call this after show().
     */
    public void setText(String text){
        if(mTextView != null){
            mTextView.setText(text);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
