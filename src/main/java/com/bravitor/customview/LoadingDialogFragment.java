/*
 * Shows a modal loading dialog with a spinning image, a title, a subtitle, a divider and a button
 * whose click stops and releases the application's BLE device through StopDeviceClickListener.
 * onCreateDialog inflates the layout, picks a default title by device model, applies the dim and
 * touch-outside settings stored by the setters, and schedules StartAnimationRunnable to start the
 * spin after 200 ms. The showing flag is set when show is called and cleared on dismissal, view
 * destruction or a failed show; isShowPending reports it. Showing and dismissing both commit
 * allowing state loss and print rather than throw exceptions.
 */
package com.bravitor.customview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravitor.c01.application.BaseApplication;

import drarolin.com.bravitor.R;

public class LoadingDialogFragment extends DialogFragment {

    /**
     * Package-private so StartAnimationRunnable can start the rotation on it; null until
     * onCreateDialog runs.
     */
    ImageView spinnerView;
    /**
     * Read only in onCreateDialog, so setDimBackground must be called before the dialog is
     * created: true gives dim amount 0.7, false 0.1.
     */
    private boolean dimBackground = true;
    /**
     * Also read only in onCreateDialog; changing it after the dialog exists has no effect.
     */
    private boolean canceledOnTouchOutside = false;

    private LoadingDismissListener dismissListener;

    /**
     * Loaded in onCreateDialog and read by StartAnimationRunnable when its delayed run fires.
     */
    Animation rotateAnimation;
    /**
     * True from the moment show is called until dismissal, onDestroyView or an exception inside
     * show.
     */
    private boolean showing = false;

    /**
     * These views stay null until onCreateDialog, which is why every visibility and text setter
     * returns silently when called earlier.
     */
    private TextView titleView;

    private TextView subtitleView;

    private View dividerView;

    private Button button;

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    /**
     * The "dialog_title_text" key both replaces the default title and, in onCreateDialog, hides
     * the subtitle, divider and button.
     */
    public static LoadingDialogFragment newInstance(String title) {
        LoadingDialogFragment commonProgressDialogFragment = new LoadingDialogFragment();

        Bundle args = new Bundle();
        args.putString("dialog_title_text", title);
        commonProgressDialogFragment.setArguments(args);

        return commonProgressDialogFragment;
    }


    /**
     * Removes whatever fragment the manager holds under tag "CommonProgressDialogFragment", if
     * any; commitAllowingStateLoss lets this run after state is saved, and any exception is
     * printed and dropped.
     */
    private void removeFragment() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (null != fragmentManager) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (null != fragmentTransaction) {
                    Fragment fragment = fragmentManager.findFragmentByTag("CommonProgressDialogFragment");
                    if (null != fragment) {
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    public void setTouchOutsideCancelable(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * INVISIBLE keeps the button's layout space, so hiding it does not resize the dialog.
     */
    public void setButtonVisible(boolean visible){
        if(button ==null){
            return;
        }
        if(visible){
            button.setVisibility(View.VISIBLE);
        }else{
            button.setVisibility(View.INVISIBLE);
        }
    }

    public void setDividerVisible(boolean visible){
        if(dividerView ==null){
            return;
        }
        if(visible){
            dividerView.setVisibility(View.VISIBLE);
        }else{
            dividerView.setVisibility(View.INVISIBLE);
        }
    }

    public void setSubtitleVisible(boolean visible){
        if(subtitleView ==null){
            return;
        }
        if(visible){
            subtitleView.setVisibility(View.VISIBLE);
        }else{
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes a string resource id, not text; ignored before onCreateDialog.
     */
    public void setTitleText(int title) {
        if(titleView !=null){
            titleView.setText(title);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);
        titleView = (TextView) v.findViewById(R.id.ld_title);
        subtitleView = (TextView) v.findViewById(R.id.ld_sub_title);
        spinnerView = (ImageView) v.findViewById(R.id.loading_spinner_view);
        dividerView = v.findViewById(R.id.line);
        button = (Button) v.findViewById(R.id.ld_button);

        // Default title depends on the device model string: exactly "C1" gets the C1 text,
        // anything else, null included, the generic one.
        if("C1".equals(BaseApplication.getDeviceModel())){
            titleView.setText(R.string.connecting_lock_c1);

        }else{
            titleView.setText(R.string.connecting_lock);
        }
        // An argument title is applied after the default, so it wins.
        if (null != bundle && bundle.containsKey("dialog_title_text")) {
            String titleText = bundle.getString("dialog_title_text");
            titleView.setText(titleText);

            subtitleView.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
        }

        // canceledOnTouchOutside is applied here, so the setter only matters if called before this
        // point.
        Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialogStyle);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(v);

        // dimAmount only takes effect together with FLAG_DIM_BEHIND, added right after the
        // attributes are written back.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        if (dimBackground) {
            attributes.dimAmount = 0.7f;
        } else {
            attributes.dimAmount = 0.1f;
        }
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        button.setOnClickListener(new StopDeviceClickListener(this));

        // Only honoured when the arguments carry a "cancelable" flag; neither factory here puts
        // one in.
        if (null != bundle) {
            if (bundle.containsKey("cancelable")) {
                dialog.setCancelable(bundle.getBoolean("cancelable"));
            }
        }

        // The linear interpolator keeps the rotation speed constant instead of easing in and out.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);

        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        // Handler() binds to the looper of the calling thread; the runnable starts the spin 200 ms
        // after the dialog is built.
        new Handler().postDelayed(new StartAnimationRunnable(this), 200);
        return dialog;
    }

    /**
     * Clears showing and drops the tagged fragment once the view is gone, so isShowPending reads
     * false afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeFragment();
        showing = false;
    }

    /**
     * Forwards the dismissal to dismissListener when one is set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != dismissListener) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Routes plain dismiss through the state-loss variant so it does not fail after the host saved
     * its state.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * Flag, fragment removal and spinner animation are cleared first, so they are reset even when
     * the fragment is already detached and super is skipped.
     */
    @Override
    public void dismissAllowingStateLoss() {
        showing = false;
        removeFragment();
        if (null != spinnerView) {
            spinnerView.clearAnimation();
        }

        if (isDetached()) {
            return;
        }

        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showing is set before the commit and reset in the catch, so a failed show leaves
     * isShowPending false.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            showing = true;
            if (null != manager) {
                FragmentTransaction transaction = manager.beginTransaction();
                show(transaction, tag);
            } else {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            showing = false;
            e.printStackTrace();
        }
    }

    /**
     * Removing and re-adding this fragment in one transaction keeps repeated show calls from
     * adding it twice. The super call is reached only when the transaction is null or the commit
     * threw, and only if not yet added; otherwise -1 comes back.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (null != transaction) {
            try {
                transaction.remove(this);
                transaction.add(this, tag);

                return transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!isAdded()) {
            return super.show(transaction, tag);
        }

        return -1;
    }

    public boolean isShowPending() {
        return showing;
    }

    public interface LoadingDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
