/*
 * Fragment whose single connect button passes a click on to the callback set with setCallback;
 * without a callback the click does nothing. The layout is inflated once, and the same root is
 * returned on later view creation.
 */
package com.bravitor.c01.gateway.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravitor.c01.R;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.c01.ui.base.BaseFragment;

public class InteractionFragment extends BaseFragment
    implements View.OnClickListener {

  private View rootView;
  private ImageView imageView;
  private Callback listener;

  public static InteractionFragment newInstance() {
    Bundle args = new Bundle();
    InteractionFragment fragment = new InteractionFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void initViews() {
    rootView.findViewById(R.id.response_zigbee_connect).setOnClickListener(this);
    imageView = rootView.findViewById(R.id.gateway_sn_input);
  }

  public void setCallback(Callback listener) {
    this.listener = listener;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.response_zigbee_connect:
        if (listener != null) {
          listener.onTrigger();
        }
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment

    if (rootView != null) {
      // The cached root is detached from its previous parent before it is returned, because
      // Android will not attach a view that already has a parent.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      return rootView;
    }

    rootView = inflater.inflate(R.layout.response_lock_scanning_layout, container,
        false);

    initViews();

    return rootView;
  }
}
