/*
 * Shows a battery step screen whose next button sends a single trigger to a caller-supplied
 * Callback. The caller must pass that callback through setListener, otherwise a tap on next does
 * nothing.
 */
package com.bravitor.c01.ui.fragment.zigbee;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravitor.c01.R;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.pulllist.Callback;

public class ZigbeeBatteryFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView remindImage;
    private Callback listener;

    public static ZigbeeBatteryFragment newInstance() {
        Bundle args = new Bundle();
        ZigbeeBatteryFragment fragment = new ZigbeeBatteryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier call is reused, but it must first be detached from its old
        // parent, because a view can have only one parent and the framework attaches the returned
        // view again.
        if (null != rootView) {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // The layout is inflated without attaching it to the container. initViews runs only
            // here, so the click wiring happens once per fragment instance.
            rootView = inflater.inflate(R.layout.fragment_zigbee_battery, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        View btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        remindImage = (ImageView) rootView.findViewById(R.id.iv_remind);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (listener != null) {
                    listener.onTrigger();
                }
                break;
        }
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }
}
