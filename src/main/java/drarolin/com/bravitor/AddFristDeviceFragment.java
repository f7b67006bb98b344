/*
 * Fragment for an account with no devices yet. It inflates a layout holding both online-device and
 * no-device views, hides the first set and shows the second. A tap on any of the four radio
 * buttons or the calendar button opens the same Wi-Fi configuration dialog, and confirming it
 * opens AddYdDeviceActivity. On each resume it reapplies the stored locale to the resources. On a
 * screen exactly 1080 pixels wide it sets fixed pixel widths on the scroll strip and its buttons,
 * and the host activity must implement OnFragmentInteractionListener or attaching throws.
 */
package drarolin.com.bravitor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drarolin.view.library.dialog.DialogCallback;

import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.Logger;

import java.util.Locale;

public class AddFristDeviceFragment extends Fragment implements View.OnClickListener{
    /**
     * Argument keys: newInstance stores the two strings under them and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH = 270;
    private static final int FRAGMENT_CURRENT_DEVICE_BTN11_WIDTH = 90;
    private static final float FRAGMENT_CURRENT_DEVICE_IMG0_WIDTH = 26.25f;
    private static final float FRAGMENT_CURRENT_DEVICE_IMG1_WIDTH = 37.5f;
    Button catButton;
    Button iconDiscon;
    ImageButton calender;
    RelativeLayout disconRelative;
    RelativeLayout noDeviceLayout;
    RadioButton btn1;
    RadioButton btn2;
    RadioButton btn3;
    RadioButton btn4;
    LinearLayout onlineLayout;
    ViewPager pager;
    HorizontalScrollView horizontalScrollView;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public AddFristDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * configurationLocale
     */
    private void initLocaleLanguage(Locale locale) {
        // Writes the locale into the Resources configuration and pushes it back with
        // updateConfiguration, so strings loaded afterwards use that locale; text already set on
        // inflated views does not change.
        Resources mResources = getResources();
        Configuration mConfiguration = mResources.getConfiguration();
        mConfiguration.locale = locale;
        mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
    }

    /**
     * Arguments go through setArguments rather than fields set by a constructor, because the
     * framework recreates fragments through the empty public constructor and restores this Bundle.
     */
    public static AddFristDeviceFragment newInstance(String param1, String param2) {
        AddFristDeviceFragment fragment = new AddFristDeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException that names the context, so a host without
        // the listener is caught at once rather than on first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null between onDetach and the next onAttach, so the call is skipped during
        // that time.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClick(View view) {
        // Which of these five views was tapped makes no difference: each opens the same dialog.
        if (view.getId() == R.id.btn1) {
            showConfigWifiDialog();
        }else if (view.getId() == R.id.btn2) {
            showConfigWifiDialog();
        } else if (view.getId() == R.id.btn3) {
            showConfigWifiDialog();
        }else if (view.getId() == R.id.btn4) {
            showConfigWifiDialog();
        }else if (view.getId() == R.id.calender) {
            showConfigWifiDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built without newInstance, which leaves both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_add_frist_device, container, false);
        //初始化
        catButton = (Button) root.findViewById(R.id.cat_button);
        iconDiscon = (Button) root.findViewById(R.id.icon_discon);
        disconRelative = (RelativeLayout) root.findViewById(R.id.discon_relative);
        onlineLayout = (LinearLayout) root.findViewById(R.id.online_layout);
        btn1 = (RadioButton) root.findViewById(R.id.btn1);
        btn2 = (RadioButton) root.findViewById(R.id.btn2);
        btn3 = (RadioButton) root.findViewById(R.id.btn3);
        btn4 = (RadioButton) root.findViewById(R.id.btn4);
        calender = (ImageButton) root.findViewById(R.id.calender);
        noDeviceLayout = (RelativeLayout) root.findViewById(R.id.no_device_layout);
        pager = (ViewPager) root.findViewById(R.id.stickyContentView);
        horizontalScrollView = (HorizontalScrollView) root.findViewById(R.id.horizontalScrollView);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        calender.setOnClickListener(this);
        return root;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored locale every time the fragment resumes; a null locale leaves the
        // resources unchanged.
        Locale mlocale = LocaleLanguageUtils.getLanguageLocale(getActivity().getApplicationContext());
        Logger.ee("AddFristDeviceFragment onResume currentLanguage:" + (mlocale != null ? mlocale.getLanguage() : null));
        if (mlocale!=null){
            initLocaleLanguage(mlocale);
        }
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 隐藏设备在线视图
        catButton.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        // 显示无设备视图
        disconRelative.setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.VISIBLE);

        DisplayMetrics dm = new DisplayMetrics();
        // The window lookup needs a host activity, so it only runs while the fragment is added and
        // getActivity is non-null.
        if (isAdded() && getActivity() != null){
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams horizontalScrollViewParams = horizontalScrollView.getLayoutParams();
            ViewGroup.LayoutParams btn1Params = btn1.getLayoutParams();
            ViewGroup.LayoutParams btn2Params = btn2.getLayoutParams();
            ViewGroup.LayoutParams btn3Params = btn3.getLayoutParams();
            ViewGroup.LayoutParams calenderParams = calender.getLayoutParams();
            Logger.ee("dm.density:"+dm.density+" dm.widthPixels:"+dm.widthPixels+" btn.width:"+btn1Params.width);
            // Only an exact width of 1080 px triggers the override. The scroll view becomes 810
            // px, three quarters of the screen, and btn1, btn2, btn3 and the calendar button
            // become 270 px each, so three 270 px items fill the 810 px strip. btn4 keeps its
            // layout width, and every other screen width keeps the XML sizes.
            if (dm.widthPixels == 1080){
                horizontalScrollViewParams.width = 810;
                Logger.ee("horizontalScrollViewParams.width:"+horizontalScrollViewParams.width);
                horizontalScrollView.setLayoutParams(horizontalScrollViewParams);
                btn1Params.width = 270;
                Logger.ee("btn1Params.width:"+btn1Params.width);
                btn1.setLayoutParams(btn1Params);
                btn2Params.width = 270;
                Logger.ee("btn2Params.width:"+btn2Params.width);
                btn2.setLayoutParams(btn2Params);
                btn3Params.width = 270;
                Logger.ee("btn3Params.width:"+btn3Params.width);
                btn3.setLayoutParams(btn3Params);
                calenderParams.width = 270;
                Logger.ee("calenderParams.width:"+calenderParams.width);
                calender.setLayoutParams(calenderParams);
            }
        }
    }
    /**
     * Contract the host activity must implement; onButtonPressed forwards a Uri through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    public void showConfigWifiDialog(){
        // Builds the dialog through DialogUtil with the not-configured title and content. Both
        // buttons dismiss it first; only OK then starts AddYdDeviceActivity from the host
        // activity.
        DialogUtil.get(getActivity()).getYdDialog(getString(R.string.yd_not_config_wifi_title), getString(R.string.yd_not_config_wifi_content), true, new DialogCallback() {
            @Override
            public void onCancelPress(Dialog ydDialog) {
                ydDialog.dismiss();
            }

            @Override
            public void onOkPress(Dialog ydDialog) {
                ydDialog.dismiss();
                Intent configWifiIntent = new Intent(getActivity(), AddYdDeviceActivity.class);
                startActivity(configWifiIntent);
            }
        }).show();
    }
}
