/*
 * Shows a connecting dialog whose title, content text, divider and cancel button can be changed
 * after creation, and whose cancel button stops the Bluetooth device work before dismissing. The
 * title factory stores the title in the arguments. onCreateDialog reads it together with the dim
 * and touch-outside fields, binds the views and wires the cancel button. A showing flag is set
 * when show is called and is cleared on dismiss, on a failed show and when the view is destroyed;
 * isShowing returns that flag. Show and dismiss commit with state loss allowed and print
 * exceptions instead of throwing them.
 */
package com.bravitor.c01.customview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.BleDevice;

public class ConnectingDialog extends DialogFragment{
    private boolean dimBackground = true;
    private boolean cancelOnTouchOutside = false;
    private DismissCallback dismissCallback;
    /**
     * Tracks calls made on this object, not the window itself: it turns true as soon as show is
     * called, before the transaction has run.
     */
    private boolean showing = false;

    /**
     * Assigned in onCreateDialog; until then these are null and the setters near the end do
     * nothing.
     */
    private ImageView iconView;
    private TextView contentView;
    private TextView titleView;
    private View lineView;
    private Button cancelButton;

    /**
     * Gives no arguments, so the layout keeps its own title and all of its views visible.
     */
    public static ConnectingDialog newInstance(){
        return new ConnectingDialog();
    }

    /**
     * A title switches the dialog to a compact form, because onCreateDialog then hides the
     * content, the divider and the cancel button.
     */
    public static ConnectingDialog newInstance( String title ){
        ConnectingDialog fragment = new ConnectingDialog();
        Bundle args = new Bundle();
        args.putString( "dialog_title_text", title );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ){
        Bundle extras = getArguments();
        View root = LayoutInflater.from( getActivity() ).inflate( R.layout.dialog_connecting, null );

        titleView = ( TextView ) root.findViewById( R.id.tv_title );
        contentView = ( TextView ) root.findViewById( R.id.tv_content );
        iconView = ( ImageView ) root.findViewById( R.id.iv_connecting );
        lineView = root.findViewById( R.id.line );
        cancelButton = ( Button ) root.findViewById( R.id.btn_cancel );
        if( extras != null && extras.containsKey( "dialog_title_text" ) ){
            String title = extras.getString( "dialog_title_text" );
            titleView.setText( title );
            // INVISIBLE rather than GONE keeps the space of the hidden views, so the dialog keeps
            // its size.
            contentView.setVisibility( View.INVISIBLE );
            lineView.setVisibility( View.INVISIBLE );
            cancelButton.setVisibility( View.INVISIBLE );
        }

        Dialog dialog = new Dialog( getActivity(), R.style.progress_dialog );
        // No key listener is installed here, so the back key follows the dialog's cancelable
        // state, unlike CommonProgressDialogFragment.
        dialog.setCanceledOnTouchOutside( cancelOnTouchOutside );
        dialog.setContentView( root );
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        if( dimBackground ){
            layoutParams.dimAmount = 0.7f;
        }else{
            layoutParams.dimAmount = 0.1f;
        }
        dialog.getWindow().setAttributes( layoutParams );
        dialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        // The listener fetches the device from BaseApplication at click time, so it acts on
        // whatever device is current at that moment.
        cancelButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                //cancel to connect
                BleDevice device = BaseApplication.getDevice();
                // Stops the scan until it reports stopped. After that it disconnects if connected,
                // closes the gatt, and then dismisses the dialog.
                while( device.isScanning() ){
                    device.stopScan();
                }
                if( device.isConnected() ){
                    device.disconnect();
                }
                device.closeGatt();
                // dismiss routes to dismissAllowingStateLoss, so this also clears the showing
                // flag.
                dismiss();
            }
        } );
        // Neither factory stores "cancelable", so this applies only when a caller supplies its own
        // arguments with that key.
        if(extras != null) {
            if (extras.containsKey("cancelable")) {
                dialog.setCancelable(extras.getBoolean("cancelable"));
            }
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
     * Removes the fragment registered under the tag "CommonProgressDialogFragment", which is this
     * dialog only if it was shown under that tag; exceptions are printed and ignored.
     */
    private void dismissExistingFragment(){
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
        dismissExistingFragment();
        // Clears the flag here as well, so a dialog closed by the framework, for example by an
        // outside touch, no longer reports as showing.
        showing = false;
    }


    @Override
    public void show( FragmentManager manager, String tag ){
        try{
            // Set before the commit and reset in the catch below, so a show that throws leaves the
            // flag false.
            showing = true;
            if( manager != null ){
                show( manager.beginTransaction(), tag );
            }else{
                super.show( manager, tag );
            }
        }catch( Exception e ){
            showing = false;
            e.printStackTrace();
        }
    }

    @Override
    public int show( FragmentTransaction transaction, String tag ){
        if( transaction != null ){
            try{
                // Removing first lets an instance that is already added be added again under the
                // new tag; the commit identifier is returned.
                return transaction.remove( this ).add( this, tag ).commitAllowingStateLoss();
            }catch( Exception e ){
                e.printStackTrace();
            }
        }
        // Fallback for a null transaction or a failed commit; returns -1 when the fragment is
        // already added.
        return !isAdded() ? super.show( transaction, tag ) : -1;
    }


    @Override
    public void dismiss(){
        // Uses the state-loss variant, so dismissing after the activity has saved its state does
        // not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss(){
        // Cleared first, so isShowing reports false even when the framework dismiss below throws
        // or is skipped for a detached fragment.
        showing = false;
        dismissExistingFragment();
        if( !isDetached() ){
            try{
                super.dismissAllowingStateLoss();
            }catch( Exception e ){
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a string resource id; a call made before onCreateDialog is ignored.
     */
    public void setTitle( int resId ){
        if( titleView != null ){
            titleView.setText( resId );
        }
    }

    /**
     * Hidden views become INVISIBLE, not GONE, so the layout keeps its size; the same holds for
     * the two setters below.
     */
    public void setContentVisible( boolean visible ){
        if( contentView != null ){
            if( visible ){
                contentView.setVisibility( View.VISIBLE );
            }else{
                contentView.setVisibility( View.INVISIBLE );
            }
        }
    }

    public void setCancelButtonVisible( boolean visible ){
        if( cancelButton != null ){
            if( visible ){
                cancelButton.setVisibility( View.VISIBLE );
            }else{
                cancelButton.setVisibility( View.INVISIBLE );
            }
        }
    }

    public void setLineVisible( boolean visible ){
        if( lineView != null ){
            if( visible ){
                lineView.setVisibility( View.VISIBLE );
            }else{
                lineView.setVisibility( View.INVISIBLE );
            }
        }

    }

    /**
     * Returns the flag kept by show and the dismiss paths, which can be true before the dialog's
     * window exists.
     */
    public boolean isShowing(){
        return showing;
    }
}
