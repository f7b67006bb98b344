/*
 * Shows the Wi-Fi pairing guide for a gateway: its SN, an animated instruction image picked by app
 * language, and two check boxes for the Wi-Fi mode. The boxes behave as one radio group and store
 * the choice in the static WifiMatchActivity.pendingJump flag: true for AP, false for station.
 * Pressing next needs a connected Wi-Fi network and a chosen mode, then calls the listener given
 * to setListener and stops the animation. The gateway must come through newInstance's arguments
 * before the view is built, because bindViews reads its SN.
 */
package com.bravitor.c01.pairing;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravitor.customview.CustomDialogBuilder;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.ui.activity.net.wifi.WifiMatchActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.LanguageManager;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

public class WifiGuideFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private Gateway gateway;

    private TextView snText;
    private CheckBox stationRadio;
    private CheckBox apRadio;

    private AnimationDrawable animation;

    private Callback listener;


    public static WifiGuideFragment newInstance(Gateway gateway) {
        Bundle args = new Bundle();

        WifiGuideFragment fragment = new WifiGuideFragment();
        args.putSerializable("EXTRA_GATEWAY", gateway);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            gateway = (Gateway) arguments.getSerializable("EXTRA_GATEWAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built on the first call, first removing it from any previous parent,
        // since a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_wifi_guide, container, false);
        bindViews(rootView);
        return rootView;
    }


    private void bindViews(View view) {

        snText = (TextView) view.findViewById(R.id.sn_text);
        stationRadio = (CheckBox) view.findViewById(R.id.station_radio);
        apRadio = (CheckBox) view.findViewById(R.id.ap_radio);

        stationRadio.setVisibility(View.VISIBLE);
        apRadio.setVisibility(View.VISIBLE);

        stationRadio.setOnClickListener(this);
        apRadio.setOnClickListener(this);


        ImageView guideImage = (ImageView) view.findViewById(R.id.guide_image);
        // Any language code other than zh gets the English animation.
        if (LanguageManager.getInstance().getLanguage2().equals("zh")) {
            guideImage.setImageResource(R.drawable.gate_zigbee_anim);
        }else {
            guideImage.setImageResource(R.drawable.gate_zigbee_anim_en);
        }


        Drawable drawable = guideImage.getDrawable();
        // The cast requires both drawables to be animation drawables. The animation runs until
        // next succeeds with a listener set.
        animation = (AnimationDrawable) drawable;
        animation.start();

        snText.setText(gateway.getSn());

        view.findViewById(R.id.btn_next).setOnClickListener(this);

    }


    public void setListener(Callback listener) {
        this.listener = listener;
    }

    private void showWifiTipDialog() {
        // The dialog is built only while attached, because it needs the hosting activity.
        if (isAdded()) {
            CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
            builder.create();
            builder.hideView(1);
            builder.setTitle(R.string.unable_search_wifi);
            builder.setMessage(R.string.turn_on_wifi);
            builder.setPositiveButton(R.string.wifi_setting, new WifiSettingsClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next: {
                // 点击下一步网络连接判断
                if (!NetworkUtils.isWifiConnected()) {
                    showWifiTipDialog();
                    return;
                }

                if (!stationRadio.isChecked() && !apRadio.isChecked()) {
                    showToastById(R.string.select_wifi_mode_error);
                    return;

                }
                // With no listener, a valid press does nothing and the animation keeps running.
                if (listener != null) {
                    listener.onTrigger();

                    animation.stop();
                }
                break;
            }
            case R.id.station_radio:{
                // Both states are set explicitly, so clicking an already checked box leaves it
                // checked instead of toggling it off.
                stationRadio.setChecked(true);
                apRadio.setChecked(false);
                WifiMatchActivity.pendingJump = false;
                break;
            }
            case R.id.ap_radio:{
                stationRadio.setChecked(false);
                apRadio.setChecked(true);
                WifiMatchActivity.pendingJump = true;
                break;
            }
        }
    }
}
