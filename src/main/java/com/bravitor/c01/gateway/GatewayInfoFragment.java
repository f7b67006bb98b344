/*
 * Fragment that shows a gateway's serial number and offers a connect button. Once Bluetooth,
 * location and network are all ready, the button hands control to a callback set through
 * setListener. The gateway comes from the arguments under EXTRA_GATEWAY, and the view is built
 * once and reused.
 */
package com.bravitor.c01.gateway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.ble.BleUtils;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LocationUtil;
import com.bravitor.c01.util.NetworkUtils;

public class GatewayInfoFragment extends BaseFragment
    implements View.OnClickListener {
  private View rootView;
  private Lock lock;
  private Gateway gateway;

  private TextView snText;

  private Callback listener;

  public static GatewayInfoFragment newInstance(Gateway gateway) {
    Bundle args = new Bundle();
    GatewayInfoFragment fragment = new GatewayInfoFragment();
    args.putSerializable("EXTRA_GATEWAY", gateway);
    fragment.setArguments(args);
    return fragment;
  }

  private void initViews() {

    snText = rootView.findViewById(R.id.response_zigbee_info_sn);
    // Requires onCreate to have found a non-null gateway in the arguments.
    snText.setText(gateway.getSn());

    rootView.findViewById(R.id.response_zigbee_connect).setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.response_zigbee_connect:
        // Checks run in order, and the first failure shows a message and stops. The listener fires
        // only after all three pass, and nothing happens if none was set.
        if (!BleUtils.isBluetoothEnabled()) {
          showToastById(R.string.ble_is_not_enable);
          return;
        }

        if (!LocationUtil.isLocationReady()) {
          showToastById(R.string.miss_permission_location);
          return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
          showNoNetwork();
          return;
        }

        if (listener != null) {
          listener.onTrigger();
        }
        break;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      lock = (Lock) args.getSerializable("EXTRA_LOCK");
      gateway = (Gateway) args.getSerializable("EXTRA_GATEWAY");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    if (rootView != null) {
      // Reuses the cached root, detaching it from any previous parent so that it can be attached
      // again.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      return rootView;
    }

    rootView = inflater.inflate(R.layout.fragment_gateway_info, container,
        false);

    initViews();

    return rootView;
  }

  public void setListener(Callback listener) {
    this.listener = listener;
  }
}
