/*
 * Shows a modal progress dialog with an optional message, built from the arguments that
 * newInstance stores and from the dim and touch-outside settings held in fields. onCreateDialog
 * reads those fields once, so the setters must run before the dialog is created. Show and dismiss
 * go through overrides that commit with state loss allowed and print exceptions instead of
 * throwing them. Dismissing and destroying the view both also remove the fragment registered under
 * the tag "CommonProgressDialogFragment", and the back key is handled by onKey rather than by the
 * dialog.
 */
package com.bravitor.c01.customview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravitor.c01.R;

/**
 * A DialogFragment that displays an indeterminate progress dialog
 */
public class CommonProgressDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener{
    /**
     * Read only when onCreateDialog runs: true gives a dim amount of 0.7, false gives 0.1.
     */
    private boolean dimBackground = true;
    private boolean cancelOnTouchOutside = false;
    private TextView messageView;
    /**
     * Notified from onDismiss after the framework's own handling; while null, no one is notified.
     */
    private DismissCallback dismissCallback;

    /**
     * Stores the message and the cancelable flag in the arguments bundle, so they are still there
     * when the fragment is re-created; a null message hides the text view.
     */
    public static CommonProgressDialogFragment newInstance( String message, boolean cancelable ){
        CommonProgressDialogFragment fragment = new CommonProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString( "message_text", message );
        args.putBoolean( "cancelable", cancelable );
        fragment.setArguments( args );
        return fragment;
    }


    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ){
        Bundle extras = getArguments();
        View root = LayoutInflater.from( getActivity() ).inflate( R.layout.dialog_progress_view, null );
        Dialog dialog = new Dialog( getActivity(), R.style.progress_dialog );
        dialog.setCanceledOnTouchOutside( cancelOnTouchOutside );
        dialog.setOnKeyListener(this);
        dialog.setContentView( root );
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        if( dimBackground ){
            layoutParams.dimAmount = 0.7f;
        }else{
            layoutParams.dimAmount = 0.1f;
        }
        dialog.getWindow().setAttributes( layoutParams );
        // FLAG_DIM_BEHIND is what makes the window apply dimAmount; without it neither value above
        // has any effect.
        dialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        messageView = ( TextView ) root.findViewById( R.id.tv_dialog_content );
        String message = null;
        // An instance built with the plain constructor has no arguments, so it keeps the dialog's
        // default cancelable state and shows no message.
        if( extras != null ){
            // The cancelable flag is applied only when its key is present; a bundle without it
            // leaves the dialog's default.
            if( extras.containsKey( "cancelable" ) ){
                dialog.setCancelable( extras.getBoolean( "cancelable" ) );
            }
            message = extras.getString( "message_text" );
        }
        if( message != null ){
            messageView.setVisibility( View.VISIBLE );
            messageView.setText( message );
        }else{
            messageView.setVisibility( View.GONE );
        }


        return dialog;
    }

    /**
     * Whether to dim the background strongly when the dialog is shown.
     *
     * @param dimBackground True to dim the background (the default), false to dim it only slightly.
     */
    public void setDimBackground( boolean dimBackground ){
        this.dimBackground = dimBackground;
    }


    /**
     * Whether to allow the dialog to be canceled by clicking on the area outside the dialog.
     *
     * @param cancelOnTouchOutside True to allow cancelation on outside clicks, false (the default) to
     *                             disallow.
     */
    public void setCancelOnTouchOutside( boolean cancelOnTouchOutside ){
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }


    public interface DismissCallback{
        public void onDismissed( DialogInterface dialog );
    }

    @Override
    public void onDismiss( DialogInterface dialog ){
        super.onDismiss( dialog );
        if( dismissCallback != null ){
            dismissCallback.onDismissed( dialog );
        }
    }

    /**
     * Looks up the fixed tag "CommonProgressDialogFragment" rather than this instance, so it
     * removes this dialog only when it was shown under that tag. Committing with state loss
     * allowed avoids the exception after the activity has saved its state, and any other exception
     * is printed and ignored.
     */
    private void removeFragment(){
        try{
            FragmentManager fm = getFragmentManager();
            if( fm != null ){
                FragmentTransaction transaction = fm.beginTransaction();
                if( transaction != null ){
                    Fragment fragment = fm.findFragmentByTag( "CommonProgressDialogFragment" );
                    if( fragment != null ){
                        transaction.remove( fragment ).commitAllowingStateLoss();
                    }
                }
            }
        }catch( Exception e ){
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Runs after the dialog's view is torn down, so the tagged fragment is also taken out of
        // the fragment manager.
        removeFragment();
    }


    @Override
    public void show( FragmentManager manager, String tag ){
        try{
            if( manager != null ){
                // A non-null manager is routed to the transaction overload below, which removes
                // and then re-adds this instance.
                show( manager.beginTransaction(), tag );
            }else{
                super.show( manager, tag );
            }
        }catch( Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    public int show( FragmentTransaction transaction, String tag ){
        if( transaction != null ){
            try{
                // Removing before adding lets an instance that is already added be shown again
                // under the new tag; the value returned is the commit identifier.
                return transaction.remove( this ).add( this, tag ).commitAllowingStateLoss();
            }catch( Exception e ){
                e.printStackTrace();
            }
        }
        // Reached only with a null transaction or a failed commit; returns -1 when the fragment is
        // already added, instead of adding it a second time.
        return !isAdded() ? super.show( transaction, tag ) : -1;
    }


    @Override
    public void dismiss(){
        // Routes to the state-loss variant, so a dismiss after the activity has saved its state
        // does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss(){
        removeFragment();
        // A detached fragment skips the framework dismiss; the tagged removal above has already
        // been committed by then.
        if( !isDetached() ){
            try{
                super.dismissAllowingStateLoss();
            }catch( Exception e ){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
        // Consumes every back key event, down and up alike, and dismisses. The dialog asks this
        // listener before its own back handling, so the back key closes the dialog even when the
        // cancelable argument was false. Other keys return false and get the dialog's default
        // handling.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            dismiss();
            return true;
        }
        return false;

    }

}
