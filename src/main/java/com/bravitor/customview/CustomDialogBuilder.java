package com.bravitor.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import drarolin.com.bravitor.R;

/**
 * Builds one reusable dialog. create() must run before any setter or show(), since they use the
 * views it inflates.
 */
public class CustomDialogBuilder {
    /**
     * Dialog session
     */
    private Dialog dialog;

    /**
     * Content layout
     */
    private LinearLayout contentLayout;

    private ImageView iconView;

    /**
     * Title view of dialog
     */
    private TextView titleView;

    /**
     * EditText will be displayed in the dialog
     */
    private EditText inputView;

    /**
     * Message showing on the dialog
     */
    private TextView messageView;

    /**
     * Positive button of the dialog
     */
    private Button positiveButton;

    /**
     * Negative button of the dialog
     */
    private Button negativeButton;

    /**
     * Display of screen
     */
    private Display display;

    /**
     * Context the dialog is built with
     */
    private Context context;

    /**
     * Whether the dialog has a title
     */
    private boolean hasTitle = false;

    /**
     * Whether the dialog has a message
     */
    private boolean hasMessage = false;

    /**
     * Whether the dialog has a positive button
     */
    private boolean hasPositive = false;

    /**
     * Whether the dialog has a negative button
     */
    private boolean hasNegative = false;

    /**
     * @param context the specified context
     */
    public CustomDialogBuilder(Context context) {
        this.context = context;

        // Get screen information
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Kept only to size the dialog against the screen width in create().
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Initialize and load view for the dialog
     *
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder create() {
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

        contentLayout = mView.findViewById(R.id.content_layout);
        titleView = mView.findViewById(R.id.tip_dialog_title);
        inputView = mView.findViewById(R.id.input_edit_text);
        messageView = mView.findViewById(R.id.tip_dialog_content);
        negativeButton = mView.findViewById(R.id.tip_dialog_center_btn);
        positiveButton = mView.findViewById(R.id.tip_dialog_right_btn);
        iconView = mView.findViewById(R.id.tip_dialog_icon);

        // Hides the optional views so that only what the setters enable becomes visible in show().
        reset();

        dialog = new Dialog(context, R.style.CustomDialogStyle);
        // After the content is set, the width is set to 85% of the display, e.g. 1080 px gives 918
        // px. The height follows the content.
        dialog.setContentView(mView);

        // Set the size of the dialog
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public CustomDialogBuilder init() {
        return create();
    }

    /**
     * Set the message of the dialog with specified resource id.
     *
     * @param msgId The specified resource id to be set
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder setMessage(int msgId) {
        // Marks the message for showing even when the string is empty.
        hasMessage = true;

        if (TextUtils.isEmpty(context.getResources().getString(msgId))) {
            setMessage("");
        } else {
            setMessage(context.getResources().getString(msgId));
        }

        return this;
    }

    public EditText getEditText() {
        return inputView;
    }

    /**
     * Reset the dialog, a way of reuse of current {@link CustomDialogBuilder} instance.
     *
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder reset() {
        // Views exist only after create(). Before that only the flags are cleared. inputView is
        // not hidden here.
        if (null != contentLayout) {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }

        hasTitle = false;
        hasMessage = false;
        hasPositive = false;
        hasNegative = false;

        return this;
    }

    /**
     * Show the dialog
     */
    public void show() {
        // Visibility is decided from the flags at show time, so the setters may run in any order
        // before this.
        applyVisibility();

        dialog.show();
    }

    /**
     * Set the title of the dialog with specified resource id.
     *
     * @param titleId The specified resource id to be set
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder setTitle(int titleId) {
        // Throws NullPointerException if create() has not run.
        hasTitle = true;

        if (TextUtils.isEmpty(context.getResources().getString(titleId))) {
            titleView.setText("");
        } else {
            titleView.setText(context.getResources().getString(titleId));
        }

        return this;
    }

    /**
     * Set the positive button of the dialog with specified resource id.
     * Uses the default text color.
     *
     * @param textId   The specified resource id to be set with String
     * @param listener A {@link View.OnClickListener} will be trigger when user click the positive button
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        // -1 selects the default text colour in the overload below.
        return setPositiveButton(textId, -1, listener);
    }

    /**
     * Set the positive button of the dialog with specified resource id.
     *
     * @param textId    The specified resource id to be set with String
     * @param textColor The specified resource id to be set with color, -1 for the default
     * @param listener  A {@link View.OnClickListener} will be trigger when user click the positive button
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder setPositiveButton(int textId, int textColor, View.OnClickListener listener) {
        hasPositive = true;

        if ("".equals(context.getResources().getString(textId))) {
            positiveButton.setText("");
        } else {
            positiveButton.setText(context.getResources().getString(textId));
        }

        // -1 is the sentinel for the default. Any other value is taken as a colour resource id.
        if (-1 == textColor) {
            textColor = R.color.dialog_positive_text;
        }

        positiveButton.setTextColor(ContextCompat.getColor(context, textColor));
        // Each call replaces the previous listener. The dialog is dismissed after the caller's
        // listener runs.
        positiveButton.setOnClickListener(new PositiveClickListener(this, listener));

        return this;
    }

    public void dismiss() {
        // Does nothing before create().
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * The callers' other names for hideView: 1 makes a plain message dialog (no input field).
     */
    public CustomDialogBuilder setType(int position) {
        hideView(position);
        return this;
    }

    public CustomDialogBuilder setMode(int position) {
        return setType(position);
    }

    public CustomDialogBuilder setGravity(int position) {
        return setType(position);
    }

    public void hideView(int position) {
        // 0 hides the message and 1 the input field. Other values are ignored. show() turns the
        // message back on if a message was set.
        switch (position) {
            case 0:
                messageView.setVisibility(View.GONE);
                break;
            case 1:
                inputView.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Set the message of the dialog with the specified text.
     *
     * @param msg The message text to be set
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder setMessage(String msg) {
        hasMessage = true;

        if (TextUtils.isEmpty(msg)) {
            messageView.setText("");
        } else {
            messageView.setText(msg);
        }

        return this;
    }

    public CustomDialogBuilder setMessageText(String msg) {
        return setMessage(msg);
    }

    public CustomDialogBuilder setContent(int msgId) {
        return setMessage(msgId);
    }

    public CustomDialogBuilder setRightButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public CustomDialogBuilder setLeftButton(int textId, View.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    /**
     * Set the negative button of the dialog with specified resource id.
     * Uses the default text color.
     *
     * @param textId   The specified resource id to be set with String
     * @param listener A {@link View.OnClickListener} will be trigger when user click the negative button
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
        return setNegativeButton(textId, -1, listener);
    }

    /**
     * Set the negative button of the dialog with specified resource id.
     *
     * @param textId    The specified resource id to be set with String
     * @param textColor The specified resource id to be set with color, -1 for the default
     * @param listener  A {@link View.OnClickListener} will be trigger when user click the negative button
     * @return An instance of this {@link CustomDialogBuilder}
     */
    public CustomDialogBuilder setNegativeButton(int textId, int textColor, View.OnClickListener listener) {
        hasNegative = true;

        if ("".equals(context.getResources().getString(textId))) {
            negativeButton.setText("");
        } else {
            negativeButton.setText(context.getResources().getString(textId));
        }

        if (-1 == textColor) {
            textColor = R.color.dialog_negative_text;
        }

        negativeButton.setTextColor(ContextCompat.getColor(context, textColor));
        negativeButton.setOnClickListener(new NegativeClickListener(this, listener));

        return this;
    }

    /**
     * Change the visibility of views in dialog.
     */
    private void applyVisibility() {
        // Visibility is only switched on here, never off, so hiding relies on reset(). With
        // neither title nor message, an empty title is still shown.
        if (!hasTitle && !hasMessage) {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // With no buttons configured, an OK button is shown that only dismisses.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText(R.string.ok);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.bg_dialog_btn_single);
            positiveButton.setOnClickListener(new DismissClickListener(this));
        }

        // has both positive and negative buttons
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.bg_dialog_btn_right);

            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.bg_dialog_btn_left);

            // The icon appears only when both buttons are present.
            iconView.setVisibility(View.VISIBLE);
        }

        // A lone button of either kind gets the same background as the default button.
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.bg_dialog_btn_single);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.bg_dialog_btn_single);
        }
    }
}
