/*
 * A non-cancelable dialog fragment that starts fingerprint authentication in onResume and cancels
 * it in onPause, so the sensor is only listened to while the dialog is in the foreground. The
 * cancellationSignal field is shared by those steps and the callback. It is set while a request is
 * live and nulled on success or cancel, which lets onAuthenticationError tell a cancel from a real
 * error.
 */
package com.bravitor.c01.customview.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.c01.ui.activity.account.FingerprintVerificationActivity;

/**
 * Fingerprint prompt of the lock screen. While it is shown it listens for a finger with the given
 * crypto object; a match closes it and lets FingerprintVerificationActivity go on. Its button gives
 * up on the fingerprint and hands over to the listener, which picks another way in.
 */
@TargetApi(Build.VERSION_CODES.M)
public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    public enum AuthMode {
        FINGERPRINT
    }

    public interface ConfirmDialogListener {
        void onConfirm();
    }

    /**
     * With this default, onResume starts listening; FINGERPRINT is the only mode there is.
     */
    private AuthMode authMode = AuthMode.FINGERPRINT;
    private ConfirmDialogListener callback;
    private FingerprintManager.CryptoObject cryptoObject;
    private CancellationSignal cancellationSignal;
    private TextView statusText;

    public void setAuthMode(AuthMode authMode) {
        this.authMode = authMode;
    }

    public void setCallback(ConfirmDialogListener callback) {
        this.callback = callback;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close it, so it leaves only through a match or
        // the button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.fingerprint_dialog_title);
        View view = inflater.inflate(R.layout.dialog_fingerprint_confirm, container, false);
        statusText = view.findViewById(R.id.fingerprint_status_text);
        view.findViewById(R.id.fingerprint_other_way_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (authMode == AuthMode.FINGERPRINT) {
            startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here frees the sensor while the dialog is hidden; onResume starts a fresh
        // request with a new signal.
        stopListening();
    }

    @Override
    public void onClick(View v) {
        // The request is cancelled before the listener runs, so the sensor stops listening before
        // another way in is picked.
        stopListening();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    private void startListening() {
        FingerprintManager manager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        // A new signal for each request, since a cancelled signal stays cancelled and cannot be
        // reused.
        cancellationSignal = new CancellationSignal();
        statusText.setText(R.string.fingerprint_touch_sensor);
        manager.authenticate(cryptoObject, cancellationSignal, 0, new AuthCallback(), null);
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            // Null marks that no request is live, which the error callback checks.
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private class AuthCallback extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // Cleared before dismiss, so the onPause that dismiss brings on finds no live request
            // to cancel.
            cancellationSignal = null;
            // The activity is read before dismiss, while the fragment is still attached; the cast
            // requires that host type.
            FingerprintVerificationActivity activity = (FingerprintVerificationActivity) getActivity();
            dismiss();
            activity.onSuccess();
        }

        @Override
        public void onAuthenticationFailed() {
            // A finger that does not match leaves the request running, so the user can try again.
            statusText.setText(R.string.fingerprint_not_recognized);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            statusText.setText(helpString);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Cancelling on pause also lands here; the text then is not seen.
            if (cancellationSignal != null) {
                statusText.setText(errString);
            }
        }
    }
}
