/*
 * Dialog that shows a caller-built view pinned to the bottom of the screen at full width and
 * wrapped height, themed with R.style.MyDialog. The two flags passed to the constructor are
 * applied only in onCreate, which runs on the first show().
 */
package com.drarolin.view.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarolin.view.library.R;

/**
 * @ClassName: ButtomDialogView
 * @Description:底部对话框
 */
public class ButtomDialogView extends Dialog {

    private Context context;

    /**
     * Content supplied by the caller; set as the whole dialog content in onCreate, so it must not
     * already have a parent.
     */
    private View view;
    private boolean iscancelable;
    /**
     * Despite its name, this value goes to setCanceledOnTouchOutside, so it governs taps outside
     * the window, not the back key.
     */
    private boolean isBackCancelable;

    public ButtomDialogView(Context context, View view, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.view = view;
        this.iscancelable = isCancelable;
        this.isBackCancelable = isBackCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);

        this.setCancelable(iscancelable);           //是否响应KEYCODE_BACK
        this.setCanceledOnTouchOutside(isBackCancelable);    //点击dialog外是否消失

        // Window attributes are set after setContentView in the same onCreate, so the first show
        // already uses the bottom, full-width layout.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);  //底部
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

}
