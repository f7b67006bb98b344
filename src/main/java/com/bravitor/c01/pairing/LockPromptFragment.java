/*
 * Prompt screen with a single button. Once Bluetooth is on and location is ready, the button hands
 * control to a callback set through setListener.
 */
package com.bravitor.c01.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.ble.BleUtils;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LocationUtil;

import drarolin.com.bravitor.R;

@SuppressWarnings("WeakerAccess")
public class LockPromptFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView statusIcon;
    private TextView statusText;
    private Callback listener;

    /**
     * Binds the status views and wires only the btn_open button; this class keeps the status views
     * but never changes them.
     */
    private void bindViews(View rootView) {
        statusIcon = rootView.findViewById(R.id.ic_status);
        statusText = rootView.findViewById(R.id.tv_status);
        View tryBindButton = rootView.findViewById(R.id.btn_open);
        tryBindButton.setOnClickListener(this);
    }

    public static LockPromptFragment newInstance() {
        return new LockPromptFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_open:
                // Checks run in order and stop at the first failure, so with both Bluetooth and
                // location off only the Bluetooth toast shows; with no listener set, a valid click
                // does nothing.
                if (!BleUtils.isBluetoothEnabled()) {
                    showToastById(R.string.toast_enable_bluetooth);
                } else if (!LocationUtil.isLocationReady()) {
                    showToastById(R.string.open_location_toast);
                } else if (null != listener) {
                    listener.onTrigger();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, and is detached from any previous parent before
        // being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_lock_prompt, container, false);
        bindViews(rootView);
        return rootView;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }
}
