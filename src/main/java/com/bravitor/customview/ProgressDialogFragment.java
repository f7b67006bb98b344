/*
 * Shows a modal progress dialog with an optional message line. newInstance stores the message and
 * a cancelable flag in the arguments, which onCreateDialog reads to fill the text and set the
 * dialog's cancelability; the cancelable field changed by setDialogCancelable only picks the dim
 * amount. The back key dismisses the dialog itself, and showing and dismissing commit allowing
 * state loss, as in LoadingDialogFragment.
 */
package com.bravitor.customview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import drarolin.com.bravitor.R;

public class ProgressDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Message text view displayed in the dialog
     */
    private TextView messageView;

    /**
     * Only chooses the dim amount in onCreateDialog (0.7 when true, 0.1 when false); it does not
     * make the dialog cancelable.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;

    private ProgressDialogFragment.ProgressDismissListener dismissListener;

    /**
     * Whether the dialog can be cancelled comes from the "cancelable" argument; a null title hides
     * the message view entirely.
     */
    public static ProgressDialogFragment newInstance(String title, boolean cancelable) {
        ProgressDialogFragment commonProgressDialogFragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("message_text", title);
        args.putBoolean("cancelable", cancelable);
        commonProgressDialogFragment.setArguments(args);

        return commonProgressDialogFragment;
    }

    /**
     * Removes the fragment held under tag "CommonProgressDialogFragment", if any, allowing state
     * loss; exceptions are printed and dropped.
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

    /**
     * Must be called before onCreateDialog, since the field is read only there.
     */
    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * The tagged fragment is removed even when the fragment is detached and super is skipped.
     */
    @Override
    public void dismissAllowingStateLoss() {
        removeFragment();

        if (isDetached()) {
            return;
        }

        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String titleText = null;

        Bundle bundle = getArguments();

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);

        // Draw dialog view
        Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialogStyle);
        // canceledOnTouchOutside is read here, so setTouchOutsideCancelable must come earlier.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnKeyListener(this);
        dialog.setContentView(mView);

        // The dim amount needs FLAG_DIM_BEHIND, added after the attributes are written back.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        if (cancelable) {
            attributes.dimAmount = 0.7f;
        } else {
            attributes.dimAmount = 0.1f;
        }
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        messageView = mView.findViewById(R.id.progress_dialog_text_view);

        if (null != bundle) {
            if (bundle.containsKey("cancelable")) {
                dialog.setCancelable(bundle.getBoolean("cancelable"));
            }

            titleText = bundle.getString("message_text");
        }

        // GONE collapses the message row, so a dialog without text shows only the progress
        // indicator.
        if (null != titleText) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(titleText);
        } else {
            messageView.setVisibility(View.GONE);
        }

        return dialog;
    }

    /**
     * Removes the tagged fragment once the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeFragment();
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
     * The back key is consumed and dismisses the dialog even when setCancelable(false) was applied
     * from the arguments; other keys fall through to the dialog's default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            dismiss();
            return true;
        }

        return false;
    }

    /**
     * Exceptions during show are printed and dropped, so a failed show just leaves no dialog.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            if (null != manager) {
                FragmentTransaction transaction = manager.beginTransaction();
                show(transaction, tag);
            } else {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove-then-add in one transaction avoids adding this fragment twice; the super fallback
     * runs only when the transaction is null or the commit threw and the fragment is not added,
     * otherwise -1 is returned.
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

    public void setTouchOutsideCancelable(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public interface ProgressDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
