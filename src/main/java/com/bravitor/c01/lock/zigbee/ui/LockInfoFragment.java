/*
 * Shows a gateway's picture and serial number with an add-lock button. The button checks that
 * Bluetooth is on, location is ready and the network is available, then triggers the Callback set
 * through setListener. The gateway comes from the arguments built by newInstance, and the inflated
 * view is kept and reused on later onCreateView calls.
 */
package com.bravitor.c01.lock.zigbee.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

/**
 * 网关信息
 */
public class LockInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only when the arguments carry EXTRA_LOCK; newInstance puts only EXTRA_GATEWAY.
     */
    private Lock lock;
    private Gateway gateway;

    public static LockInfoFragment newInstance(Gateway g) {

        Bundle args = new Bundle();
        LockInfoFragment fragment = new LockInfoFragment();
        args.putSerializable("EXTRA_GATEWAY", g);
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private TextView snText;

    private void initViews() {
        snText = (TextView) rootView.findViewById(R.id.sn_text);
        ImageView img = (ImageView) rootView.findViewById(R.id.bind_image);
        // The model is trimmed before matching, and models other than G20 and G10 keep the
        // layout's default image. gateway must be non-null here, so the fragment needs its
        // EXTRA_GATEWAY argument before the view is created.
        String model = gateway.getModel().trim();
        switch (model) {
            case "G20": {
                img.setImageResource(R.mipmap.img_gateway_wifi);
                break;
            }
            case "G10": {
                img.setImageResource(R.mipmap.img_gateway_wifi);
                break;
            }
        }
        snText.setText(gateway.getSn());
        rootView.findViewById(R.id.add_lock_button).setOnClickListener(this);
    }

    private Callback listener;

    @Override
    public void onClick(View v) {
        // Each check returns early with its own message, so the listener fires only when all three
        // pass; with a null listener the click does nothing.
        if (v.getId() == R.id.add_lock_button) {
            if (!BleUtils.isBluetoothEnabled()) {
                showToastById(R.string.ble_tips_open_ble);
                return;
            }
            if (!LocationUtil.isLocationReady()) {
                showToastById(R.string.ble_scan_tips);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                showNoNetwork();
                return;
            }
            if (listener != null) {
                listener.onTrigger();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            lock = (Lock) args.getSerializable("EXTRA_LOCK");
            gateway = (Gateway) args.getSerializable("EXTRA_GATEWAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, and it is detached from its old parent first so it
        // is never added while it still has one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_gateway_info, container, false);
        initViews();
        return rootView;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

}
