/*
 * Shows one bound device's live status above a filterable list of messages stored for the user's
 * devices. requestUrl works out a start time and initDbHttpost asks the server for files uploaded
 * since then. Replies are written into the local DBServer in pages of up to 500, and the newest 50
 * matching rows are then read back into initFileInfoList. showFileInfo turns those rows into
 * MessageContent.ITEMS, and selectMsg filters them into MessageContent.SELECT_ITEMS, the static
 * list the adapter draws from. Device, date and type filters live in selectDeviceId, selectDate
 * and selectType, and initSql turns them into query strings. setBindDevice must supply the
 * database before any query runs; pull-to-refresh, the calendar, the type tabs and scrolling to
 * the end all re-run these steps.
 */
package drarolin.com.bravitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarolin.net.library.device.bean.CmdInfo;
import com.drarolin.net.library.device.bean.GetDeviceStatusEntity;
import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppDownloadFileEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import drarolin.com.bravitor.utils.MqttManager;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.json_bean.AppShareDeviceParams;
import com.drarolin.net.library.phone.okhttp.OkHttpCallback;
import com.drarolin.net.library.phone.okhttp.OkHttpUtils;
import com.drarolin.view.library.event.RefreshEvent;
import com.drarolin.view.library.event.StopRefreshEvent;
import com.maning.calendarlibrary.listeners.OnCalendarRangeChooseListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import drarolin.com.bravitor.db.AccessTimeBean;
import drarolin.com.bravitor.db.DBServer;
import drarolin.com.bravitor.db.FileInfoBean;
import drarolin.com.bravitor.stickynavlayout.view.StickyNavLayout;
import drarolin.com.bravitor.utils.DialogUtil;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.MqttUtils;
import drarolin.com.bravitor.utils.OnClickEvent;
import drarolin.com.bravitor.utils.SPreferences;
import drarolin.com.bravitor.utils.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The fragment is its own listener for pull-to-refresh, the type tabs, clicks and the sticky
 * header's scroll state, so each callback below works on the same shared fields.
 */
public class CurrentDeviceFragment extends Fragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener, RadioGroup.OnCheckedChangeListener, DrarolinView,
        View.OnClickListener, StickyNavLayout.OnStickStateChangeListener {
    /**
     * Widths are given for a 1080-pixel-wide design and scaled by widthPixels / 1080 at run time;
     * with a multiplier of 3 this constant gives 78 px for img0 on a 1080 px screen.
     */
    private static final float FRAGMENT_CURRENT_DEVICE_IMG0_WIDTH = 26.25f;
    private static final float FRAGMENT_CURRENT_DEVICE_IMG1_WIDTH = 37.5f;
    private static final int FRAGMENT_CURRENT_DEVICE_BTN11_WIDTH = 90;
    /**
     * One tab's width in design pixels; on a 720 px screen, 720 * 270 / 1080 = 180 px per tab.
     */
    private static final int FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH = 270;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Prefix for the preference key that holds a device's nickname; the key is this prefix
     * followed by the device's dev_uid.
     */
    private static final String DEVICE_NICK_NAME = "device_nick_name";

    //客户端与服务器最近同步时间间隔15天
    private static final int LIMIT_DAY_NUM = 15;
    //单次下载文件个数的上限
    private static final int LIMIT_FILE_NUM = 500;

    /**
     * Requested together by verifyStoragePermissions; only the write permission is checked before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request's
     * answer.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private String mParam1;
    private String mParam2;

    /**
     * Both listeners come from the host activity in onAttach and are cleared in onDetach;
     * messageListener is handed to every adapter this fragment builds.
     */
    private OnFragmentInteractionListener mListener;
    private OnListFragmentInteractionListener messageListener;

    private DeviceEntity mBindDevice;
    Button mCatVideoButton;
    ImageView mDeviceBatteryImg;
    TextView mDeviceBatteryText;
    ImageView mDeviceSignalmg;
    TextView mDeviceSignalText;

    /**
     * Last status passed to setConfig; while it is null, showConfigInfo shows the disconnected
     * panel.
     */
    private GetDeviceStatusEntity mConfig;
    SmartRefreshLayout mSwipRefreshLayout;
    /**
     * Non-null while the fragment waits up to 3 seconds for a reply to open_video; a second tap in
     * that window is ignored.
     */
    private Timer mReplyTimer;
    /**
     * Cleared when open_video is sent and set through resetStatus; the reply timer reads it to
     * decide whether to warn the user.
     */
    private boolean isOnline = false;
    RecyclerView mRecycleView;
    LinearLayout mNoMessageView;
    RelativeLayout disconRelative;
    LinearLayout save_electricity_relative;
    private MyCurrentDeviceFragmentRecyclerViewAdapter mMessageAdapter;

    RadioButton btn1;
    RadioButton btn2;
    RadioButton btn3;
    RadioButton btn4;
    RadioButton btn5;
    ImageView img0;
    ImageView img1;
    ImageView img2;
    RadioGroup radioGroup;
    HorizontalScrollView horizontalScrollView;

    private SPreferences preferences, phonePreferences;
    /**
     * Set when a scroll to the end schedules getData and cleared when getData finishes, so
     * repeated idle events don't stack loads.
     */
    private boolean isLoading = false;
    private StickyNavLayout stickyNavLayout;
    /**
     * Horizontal offset the tab indicator was last moved to; each tab change animates from here to
     * the new tab's offset.
     */
    private float mCurrentCheckedRadioLeft;
    private DatePickerDialog mDateDialog;
    ViewPager pager;
    private ArrayList<View> mViews;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated in onScrolled and compared with the adapter's item count to detect that the list
     * reached its end.
     */
    private int lastVisibleItem;
    private int firstVisibleItem;
    /**
     * Set just before onViewCreated checks btn1, so the first check of btn1 only moves the
     * indicator and runs no query.
     */
    private boolean first_time;
    LinearLayout imgLayout;
    ImageButton calender;
    private Dialog calendar_dialog;
    LinearLayout idStickynavlayoutIndicator;
    /**
     * Day last picked in the calendar, or null while all dates are shown; tapping the same month
     * and day again clears it.
     */
    private Date selected_date;
    /**
     * True once a database page came back with fewer than 50 rows; scrolling to the end then shows
     * NO_MORE instead of loading.
     */
    private Boolean all_msg_over = false;
    /**
     * Supplied by setBindDevice and closed and nulled in onDestroyView, so every query needs
     * setBindDevice to run again after the view is rebuilt.
     */
    DBServer db;
    /**
     * Rows currently loaded from the database, in display order; the last row's file number is the
     * cursor that getData pages from.
     */
    List<FileInfoBean> initFileInfoList = new ArrayList<>();
    private Animation animation;
    private String selectDeviceId;   //用于设备还没加载出来时，用于等设备加载出来时显示相应设备的消息
    private String selectDate;       //用于设备还没加载出来时，用于等设备加载出来时显示相应时间的消息
    private String selectType;       //用于设备还没加载出来时，用于等设备加载出来时显示相应消息类型的消息
    private String[] deviceIdArray;
    private List<DeviceEntity> mDeviceList = new ArrayList<>();

    private ImageView image_no_device;
    private ImageView image_no_msg;
    private TextView no_message_view_text;
    ImageButton moveToTop;
    String lastShowFileNumber = "0";   //当前展示的FileInfo最后的文件编号
    /**
     * Filter strings built by initSql; the value "all" means that filter is not applied.
     */
    String selectDeviceIdSql = "";
    String dateSql = "";
    String typeSql = "";
    /**
     * Bounds, in seconds, of the picked day; when the date filter becomes "all" they keep their
     * previous values.
     */
    long date_start_stamp = 0;
    long date_end_stamp = 0;
    /**
     * The timestamp_end of the last full page, read by the thread that chains the next request.
     */
    int timestamp_start = 0;
    /**
     * Quoted, comma-separated device ids such as 'a','b', built only when all devices are
     * selected; for a single device it stays empty.
     */
    StringBuffer deviceIdArrayString = new StringBuffer();
    /**
     * Rebuilt by showFileInfo with one URL per row of initFileInfoList, in the same order, so its
     * indexes follow that list and not the filtered items.
     */
    public ArrayList<String> urlList = new ArrayList<>();
    /**
     * Set by showConfigInfo; true means the device is in power-saving mode and picks which toast
     * the reply timer shows.
     */
    private boolean save_electricity_mode = false;

    /**
     * Created with the looper of the thread that builds the fragment; the reply timer runs on its
     * own thread and sends message 1 here so the toast is raised from this looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            //应用在前台时才弹出提示
            if (StringUtils.isForeground(getActivity(), "drarolin.com.bravitor.MainActivity")) {
                // Only message 1 is handled, and only while the main activity is in the
                // foreground; other codes are ignored.
                switch (message.what) {
                    case 1: {
                        if (!save_electricity_mode) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.connecting_device), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.saving_power_mode), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Gives the indicator offset for the checked tab as a multiple of one tab width, widthPixels *
     * 270 / 1080. On a 1080 px screen btn1 gives 0, btn2 270, btn3 540, and btn4 and btn5 both
     * give 810. Integer division truncates, so 720 * 270 / 1080 = 180. If the fragment is not
     * added, the metrics stay empty, widthPixels is 0 and every tab gives 0.
     */
    private float getCurrentCheckedRadioLeft() {
        DisplayMetrics dm = new DisplayMetrics();
        if (isAdded()) {
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
        }
        if (btn1.isChecked()) {
            Logger.ee("onCheckedChanged getCurrentCheckedRadioLeft rdo1:0");
            return 0;
        } else if (btn2.isChecked()) {
            Logger.ee("onCheckedChanged getCurrentCheckedRadioLeft rdo2:" + (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080));
            return dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080;
        } else if (btn3.isChecked()) {
            Logger.ee("onCheckedChanged getCurrentCheckedRadioLeft rdo3:" + (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 2 / 1080));
            return dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 2 / 1080;
        }
        else if (btn4.isChecked()) {
            Logger.ee("onCheckedChanged getCurrentCheckedRadioLeft rdo4:" + (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 3 / 1080));
            return dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 3 / 1080;
        }
        else if (btn5.isChecked()) {
            Logger.ee("onCheckedChanged getCurrentCheckedRadioLeft rdo5:" + (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 3 / 1080));
            return dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 3 / 1080;
        }
        return 0;
    }


    /**
     * Loads the next 50 rows after lastShowFileNumber under the current filters and appends them,
     * then rebuilds the display. A short page marks the end of the data. When nothing has been
     * loaded at all, the display is left as it is. isLoading is cleared at the end on every path
     * that returns normally.
     */
    private void getData() {
        Logger.ee("getData: 进来了");
        List<FileInfoBean> upPullFileInfoList = new ArrayList<>();
        upPullFileInfoList = db.findBehind50FileInfo(lastShowFileNumber,selectDeviceIdSql,dateSql,date_start_stamp+"",date_end_stamp+"",typeSql,deviceIdArrayString.toString());
        Logger.ee("getData lastShowFileNumber:"+lastShowFileNumber+" upPullFileInfoList:"+upPullFileInfoList);
        // For example 30 rows back means nothing older remains, so the footer switches to NO_MORE
        // and later scrolls stop loading.
        if (upPullFileInfoList.size() < 50) {
            //全部查完了
            all_msg_over = true;
            mMessageAdapter.changeState(MyCurrentDeviceFragmentRecyclerViewAdapter.NO_MORE);
        }
        initFileInfoList.addAll(upPullFileInfoList);
        if (initFileInfoList.size() > 0) {
            // The cursor moves to the last appended row so the next getData continues after it.
            lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
            if (null != mSwipRefreshLayout) {
                mSwipRefreshLayout.finishRefresh();
            }
            showFileInfo(selectDeviceId, selectDate, selectType, deviceIdArray);
        }
        isLoading = false;
    }

    /**
     * Parses dateString with the given pattern and returns epoch milliseconds; if parsing fails
     * the trace is printed and the current time is returned instead.
     */
    public static long getStringToDate(String dateString,String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date=new Date();
        try{
            date = dateFormat.parse(dateString);
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
    /**
     * month arrives zero-based, so 1 is added. The result is built in the same month-day shape
     * that selectDate produces, so initSql can parse either. The dialog is dropped after use, so
     * showDateDiaglog builds a fresh one on today's date next time.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            StringBuffer sb = new StringBuffer();
            String selectYear = dataLong(year);
            String selectMonth = dataLong(month + 1);
            String selectDay = dataLong(dayOfMonth);
            sb.append(selectMonth).append(getActivity().getResources().getString(R.string.drarolin_month)).append(selectDay).append(getActivity().getResources().getString(R.string.drarolin_day));
            mDateDialog.dismiss();
            mDateDialog = null;
            selectDeviceMsg(selectDeviceId, sb.toString(), selectType, deviceIdArray);
        }
    };//date的更新监听

    public CurrentDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments bundle so they survive re-creation; onCreate reads them
     * back.
     */
    public static CurrentDeviceFragment newInstance(String param1, String param2) {
        CurrentDeviceFragment fragment = new CurrentDeviceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered before onViewCreated checks btn1, so that first check reaches onCheckedChanged if
     * btn1 was not already checked.
     */
    private void iniListener() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Needs pager to be assigned before it runs; the pager gets a single page inflated from
     * fragment_current_layout_4.
     */
    private void iniVariable() {
        mViews = new ArrayList<>();
        View mV = getLayoutInflater().inflate(R.layout.fragment_current_layout_4, null);
        mViews.add(mV);
        pager.setAdapter(new MyPagerAdapter(getActivity()));
    }

    /**
     * Negative values are clamped to 0. Thresholds: 0 to 10 gives battery_0, 11 to 25 battery_1,
     * 26 to 50 battery_2, 51 to 75 battery_3 and 76 to 100 battery_4, so 60 picks battery_3. Above
     * 100 no branch matches and the background is set to null.
     */
    private void setBatteryIcon(int battery) {
        if (battery < 0) {
            battery = 0;
        }
        Drawable drawable = null;
        if (battery <= 10) {
            drawable = getActivity().getResources().getDrawable(R.mipmap.battery_0);
        } else if (battery <= 25) {
            drawable = getActivity().getResources().getDrawable(R.mipmap.battery_1);
        } else if (battery <= 50) {
            drawable = getActivity().getResources().getDrawable(R.mipmap.battery_2);
        } else if (battery <= 75) {
            drawable = getActivity().getResources().getDrawable(R.mipmap.battery_3);
        } else if (battery <= 100) {
            drawable = getActivity().getResources().getDrawable(R.mipmap.battery_4);
        }
        mDeviceBatteryImg.setBackground(drawable);
    }

    /**
     * WifiManager.calculateSignalLevel maps the RSSI in dBm onto 5 levels, 0 to 4, and each level
     * picks its matching signal icon.
     */
    private void setRssiIcon(int rssi) {
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        Drawable drawable = null;
        switch (level) {
            case 0:
                drawable = getActivity().getResources().getDrawable(R.mipmap.signal_0);
                break;
            case 1:
                drawable = getActivity().getResources().getDrawable(R.mipmap.signal_1);
                break;
            case 2:
                drawable = getActivity().getResources().getDrawable(R.mipmap.signal_2);
                break;
            case 3:
                drawable = getActivity().getResources().getDrawable(R.mipmap.signal_3);
                break;
            case 4:
                drawable = getActivity().getResources().getDrawable(R.mipmap.signal_4);
                break;
            default:
                break;
        }
        mDeviceSignalmg.setBackground(drawable);
    }

    /**
     * Chooses one of three panels. A null config, or mode 1 or 2 reported from the server, shows
     * the disconnected panel. Mode 1, 2 or 0 not from the server shows the online panel with the
     * video button. Any other mode, or mode 0 from the server, shows the power-saving panel. The
     * early return when views are missing covers calls made before onCreateView has run.
     */
    private void showConfigInfo(Boolean fromServer) {
        if (mConfig == null) {
            if (mDeviceBatteryText == null || mDeviceSignalText == null || mCatVideoButton == null) {
                return;
            }
            mCatVideoButton.setVisibility(View.GONE);
            disconRelative.setVisibility(View.VISIBLE);
            mDeviceBatteryText.setVisibility(View.GONE);
            mDeviceBatteryImg.setVisibility(View.GONE);
            mDeviceSignalText.setVisibility(View.GONE);
            mDeviceSignalmg.setVisibility(View.GONE);
            save_electricity_relative.setVisibility(View.GONE);
            return;
        }
        mConfig.getWifi();
        mConfig.getRing();
        mConfig.getWifi_rssi();
        int mode = mConfig.getMode();
        Logger.dd("CurrentDeviceFragment showConfigInfo mode:" + mode + " fromServer:" + fromServer);
        if (mDeviceBatteryText == null || mDeviceSignalText == null || mCatVideoButton == null) {
            return;
        }
        // Modes 1 and 2 clear power-saving, but show the online panel only for local updates; a
        // server-sourced update of these modes shows the disconnected panel.
        if (mode == 1 || mode == 2) {
            save_electricity_mode = false;
            if (!fromServer) {
                save_electricity_relative.setVisibility(View.GONE);
                mCatVideoButton.setVisibility(View.VISIBLE);
                disconRelative.setVisibility(View.GONE);
                mDeviceBatteryText.setVisibility(View.VISIBLE);
                mDeviceBatteryImg.setVisibility(View.VISIBLE);
                mDeviceSignalText.setVisibility(View.VISIBLE);
                mDeviceSignalmg.setVisibility(View.VISIBLE);
                mCatVideoButton.setBackground(getResources().getDrawable(R.mipmap.btn_play));
                mDeviceBatteryText.setText(mConfig.getBattery() + "%");
                mDeviceBatteryText.setTextColor(getActivity().getResources().getColor(R.color.transparent));
                mDeviceSignalText.setText(getActivity().getResources().getString(R.string.signal_online));
                mDeviceSignalText.setTextColor(getActivity().getResources().getColor(R.color.transparent));
                mDeviceBatteryImg.setBackground(getResources().getDrawable(R.mipmap.battery));
                mDeviceSignalmg.setBackground(getResources().getDrawable(R.mipmap.signal));
            } else {
                mCatVideoButton.setVisibility(View.GONE);
                disconRelative.setVisibility(View.VISIBLE);
                mDeviceBatteryText.setVisibility(View.GONE);
                mDeviceBatteryImg.setVisibility(View.GONE);
                mDeviceSignalText.setVisibility(View.GONE);
                mDeviceSignalmg.setVisibility(View.GONE);
                save_electricity_relative.setVisibility(View.GONE);
            }
        }
        else if (mode == 0 && !fromServer){
            save_electricity_mode = false;
            save_electricity_relative.setVisibility(View.GONE);
            mCatVideoButton.setVisibility(View.VISIBLE);
            disconRelative.setVisibility(View.GONE);
            mDeviceBatteryText.setVisibility(View.VISIBLE);
            mDeviceBatteryImg.setVisibility(View.VISIBLE);
            mDeviceSignalText.setVisibility(View.VISIBLE);
            mDeviceSignalmg.setVisibility(View.VISIBLE);
            mCatVideoButton.setBackground(getResources().getDrawable(R.mipmap.btn_play));
            mDeviceBatteryText.setText(mConfig.getBattery() + "%");
            mDeviceBatteryText.setTextColor(getActivity().getResources().getColor(R.color.transparent));
            mDeviceSignalText.setText(getActivity().getResources().getString(R.string.signal_online));
            mDeviceSignalText.setTextColor(getActivity().getResources().getColor(R.color.transparent));
            mDeviceBatteryImg.setBackground(getResources().getDrawable(R.mipmap.battery));
            mDeviceSignalmg.setBackground(getResources().getDrawable(R.mipmap.signal));
        }
        else {
            save_electricity_mode = true;
            save_electricity_relative.setVisibility(View.VISIBLE);
            mCatVideoButton.setVisibility(View.GONE);
            disconRelative.setVisibility(View.GONE);
            mDeviceBatteryText.setVisibility(View.GONE);
            mDeviceBatteryImg.setVisibility(View.GONE);
            mDeviceSignalText.setVisibility(View.GONE);
            mDeviceSignalmg.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the locale into this fragment's Resources configuration so later string lookups use
     * that language.
     */
    private void initLocaleLanguage(Locale language){
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = language;
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
    }

    private void GetCurrentDeviceInfo() {

    }


    @Override
    public void isStick(boolean stick) {

    }

    /**
     * Pull-to-refresh is enabled only when the sticky layout reports 0 percent; at any other value
     * the refresh layout is disabled and its listener removed, and both come back when the
     * percentage returns to 0.
     */
    @Override
    public void scrollPercent(float percent) {
        Logger.ee("CurrentDeviceFragment scrollPercent percent:"+percent);
        if (percent == 0) {
            mSwipRefreshLayout.setEnabled(true);
            mSwipRefreshLayout.setOnRefreshListener(this);
        } else {
            mSwipRefreshLayout.setEnabled(false);
            mSwipRefreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) null);
        }
    }

    /**
     * Host activity callback for tapped message items; onAttach throws if the host does not
     * implement it.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int item, MessageContent.MesssageItem messsageItem);
    }

    /**
     * Second host callback, also enforced in onAttach; onButtonPressed forwards to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reuses an open dialog if one exists; otherwise builds one on today's date showing only the
     * calendar view, not the spinners.
     */
    private void showDateDiaglog() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (mDateDialog == null) {
            mDateDialog = new DatePickerDialog(getActivity(), onDateSetListener, currentYear, currentMonth, currentDay);
            mDateDialog.getDatePicker().setCalendarViewShown(true);
            mDateDialog.getDatePicker().setSpinnersShown(false);
        }
        mDateDialog.show();
    }


    /**
     * 初始化SmartRefreshLayout下拉刷新
     */
    public void initSmartRefreshLayout() {
        // requireNonNull throws if the fragment is not attached to an activity.
        ClassicsHeader mClassicsHeader = new ClassicsHeader(Objects.requireNonNull(getActivity()));
        //设置 Header 成功、失败、刷新等文本颜色
        mClassicsHeader.setPrimaryColor(getActivity().getResources().getColor(R.color.color_current_device_title));
        //设置 Header 下拉更新文本颜色
        mClassicsHeader.setAccentColor(getActivity().getResources().getColor(R.color.color_update));
        //设置 Header 最后更新时间、刷新头部文本颜色
        mClassicsHeader.getLastUpdateText().setTextColor(getActivity().getResources().getColor(R.color.color_update));
        //设置 Header 文字大小
        mClassicsHeader.setTextSizeTitle(12.0f);
        mClassicsHeader.setTextSizeTime(12.0f);
        mSwipRefreshLayout.setRefreshHeader(mClassicsHeader);
        mSwipRefreshLayout.setOnRefreshListener(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Each tab sets selectType from the matching entry of message_type_list_values, reloads the
     * list, slides the indicator from its previous offset to the new tab and highlights only that
     * tab's text. Switching from btn1 to btn3 on a 1080 px screen animates from 0 to 540.
     * fillAfter keeps the indicator where the animation ends. The stored offset is refreshed at
     * the end so the next change starts from here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        DisplayMetrics dm = new DisplayMetrics();
        if (isAdded()) {
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
        }
        AnimationSet animationSet = new AnimationSet(true);
        String[] typeList = getActivity().getResources().getStringArray(R.array.message_type_list_values);
        Logger.ee("checkedid=" + checkedId + " mCurrentCheckedRadioLeft:" + mCurrentCheckedRadioLeft);
        if (checkedId == R.id.btn1) {
            // The first check of btn1 after onViewCreated only clears the flag; later checks
            // reload the list with the first type value.
            if (!first_time) {
                selectType = typeList[0];
                selectDeviceMsg(selectDeviceId, selectDate, selectType, deviceIdArray);
            } else {
                first_time = false;
            }
            TranslateAnimation translateAnimation0 = new TranslateAnimation(mCurrentCheckedRadioLeft,
                    0, 0f, 0f);
            animationSet.addAnimation(translateAnimation0);
            animationSet.setFillBefore(true);
            animationSet.setFillAfter(true);
            animationSet.setDuration(100);
            imgLayout.startAnimation(animationSet);
            btn1.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_deep));
            btn2.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn3.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn4.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn5.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
        }
        else if (checkedId == R.id.btn2) {
            selectType = typeList[1];
            selectDeviceMsg(selectDeviceId, selectDate, selectType, deviceIdArray);
            Logger.ee("mCurrentCheckedRadioLeft:" + mCurrentCheckedRadioLeft + " FRAGMENT_CURRENT_DEVICE_BTN11_WIDTH * 3 * dm.widthPixels / 1080:" +
                (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080));
            TranslateAnimation translateAnimation1 = new TranslateAnimation(mCurrentCheckedRadioLeft,
                    dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080, 0f, 0f);
            animationSet.addAnimation(translateAnimation1);
            animationSet.setFillBefore(true);
            animationSet.setFillAfter(true);
            animationSet.setDuration(100);
            imgLayout.startAnimation(animationSet);
            btn1.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn2.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_deep));
            btn3.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn4.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn5.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
        }
        else if (checkedId == R.id.btn3) {
            selectType = typeList[2];
            selectDeviceMsg(selectDeviceId, selectDate, selectType, deviceIdArray);
            Logger.ee("mCurrentCheckedRadioLeft:" + mCurrentCheckedRadioLeft + " FRAGMENT_CURRENT_DEVICE_BTN11_WIDTH * 3 * 2 * dm.widthPixels / 1080:" +
                  (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 2 / 1080));
            TranslateAnimation translateAnimation2 = new TranslateAnimation(mCurrentCheckedRadioLeft,
                    dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 2 / 1080, 0f, 0f);
            animationSet.addAnimation(translateAnimation2);
            animationSet.setFillBefore(true);
            animationSet.setFillAfter(true);
            animationSet.setDuration(100);
            imgLayout.startAnimation(animationSet);
            btn1.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn2.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn3.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_deep));
            btn4.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn5.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
        }
        else if (checkedId == R.id.btn4) {
            selectType = typeList[3];
            selectDeviceMsg(selectDeviceId, selectDate, selectType, deviceIdArray);
            // btn4 and btn5 both slide to the rdo4 dimension resource rather than a scaled tab
            // width, and use fillBefore false.
            TranslateAnimation translateAnimation3 = new TranslateAnimation(mCurrentCheckedRadioLeft,
                    getActivity().getResources().getDimension(R.dimen.rdo4), 0f, 0f);
            animationSet.addAnimation(translateAnimation3);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(100);
            imgLayout.startAnimation(animationSet);
            btn1.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn2.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn3.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn4.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_deep));
            btn5.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
        }
        else if (checkedId == R.id.btn5) {
            selectType = typeList[4];
            selectDeviceMsg(selectDeviceId, selectDate, selectType, deviceIdArray);
            TranslateAnimation translateAnimation3 = new TranslateAnimation(mCurrentCheckedRadioLeft,
                    getActivity().getResources().getDimension(R.dimen.rdo4), 0f, 0f);
            animationSet.addAnimation(translateAnimation3);
            animationSet.setFillBefore(false);
            animationSet.setFillAfter(true);
            animationSet.setDuration(100);
            imgLayout.startAnimation(animationSet);
            btn1.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn2.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn3.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn4.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_light));
            btn5.setTextColor(getActivity().getResources().getColor(R.color.color_message_mode_deep));
        }
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        Logger.ee("onCheckedChanged mCurrentCheckedRadioLeft:" + mCurrentCheckedRadioLeft);
    }

    /**
     * messgae数据按设备、日期和类型筛选
     */
    public void selectDeviceMsg(String selectDeviceId, String date, String type, String[] deviceIdArray) {
        Logger.ee("MessageFragment selectDeviceMsg selectDeviceId:" +
                selectDeviceId + " date:" + date + " type:" + type + " deviceIdArray.length:" + deviceIdArray.length);
        all_msg_over = false;
        initSql(selectDeviceId, date, type);
        List<FileInfoBean> select50FileInfoBeans = new ArrayList<>();
        select50FileInfoBeans = db.findSelect50FileInfo(selectDeviceIdSql, dateSql, date_start_stamp + "",
                date_end_stamp + "", typeSql, deviceIdArrayString.toString());
        initFileInfoList.clear();
        initFileInfoList.addAll(select50FileInfoBeans);
        if (initFileInfoList.size() > 0) {
            lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
        }
        showFileInfo(selectDeviceId, date, type, deviceIdArray);
    }

    /**
     * Converts display filters into query strings. The all-devices label gives "all" plus a quoted
     * id list. The first date value gives "all", and an empty date leaves the date filter and
     * stamps unchanged. Type indexes 0 to 4 map to all, alarm, call, InnerCall and LowBattery, and
     * any other value gives others. deviceIdArrayString is reset first, so a single-device query
     * passes an empty list.
     */
    final void initSql(String selectDeviceId, String date, String type) {
        deviceIdArrayString = new StringBuffer();
        if (selectDeviceId.equals(getActivity().getResources().getString(R.string.message_all_device))) {
            selectDeviceIdSql = "all";
            for (int i = 0; i < deviceIdArray.length; i++) {
                if (i > 0) {
                    deviceIdArrayString.append(",");
                }
                deviceIdArrayString.append("'").append(deviceIdArray[i]).append("'");
            }
        } else {
            selectDeviceIdSql = selectDeviceId;
        }
        if (date.equals(getActivity().getResources().getStringArray(R.array.message_date_list_values)[0])) {
            dateSql = "all";
        } else if (!date.isEmpty()) {
            dateSql = date;
            // The date arrives as month and day only, so the current year and the year label are
            // prefixed to form text that date_stamp_format can parse.
            String select_date = new SimpleDateFormat("yyyy").format(new Date()) + getActivity().getResources().getString(R.string.year) + date;
            // Milliseconds are divided by 1000 to get seconds; the two stamps span the whole day,
            // 86,399 seconds apart.
            date_start_stamp = getStringToDate(select_date + " 00:00:00", getActivity().getResources().getString(R.string.date_stamp_format)) / 1000;
            date_end_stamp = getStringToDate(select_date + " 23:59:59", getActivity().getResources().getString(R.string.date_stamp_format)) / 1000;
            Logger.ee("MessageFragment selectDeviceMsg select_date:" + select_date + " date_start_stamp:" + date_start_stamp + " date_end_stamp:" + date_end_stamp);
        }
        String[] typeArray = getActivity().getResources().getStringArray(R.array.message_type_list_values);
        if (type.equals(typeArray[0])) {
            typeSql = "all";
        } else if (type.equals(typeArray[1])) {
            typeSql = "alarm";
        } else if (type.equals(typeArray[2])) {
            typeSql = "call";
        } else if (type.equals(typeArray[3])) {
            typeSql = "InnerCall";
        } else if (type.equals(typeArray[4])) {
            typeSql = "LowBattery";
        } else {
            typeSql = "others";
        }
        Logger.ee("MessageFragment selectDeviceMsg selectDeviceIdSql:"
                + selectDeviceIdSql + " dateSql:" + dateSql + " typeSql:" + typeSql);
    }

    /**
     * message类型按消息类型筛选
     */
    public void selectMsg(String selectDeviceId, String date, String type, String[] deviceIdArray) {
        Logger.ee("MessageFragment selectMsg selectDeviceId:" +
                selectDeviceId + " date:" + date + " type:" + type + " deviceIdArray.length:" + deviceIdArray.length);
        this.selectDeviceId = selectDeviceId;
        this.selectDate = date;
        this.selectType = type;
        this.deviceIdArray = deviceIdArray;
        MessageContent.SELECT_ITEMS.clear();
        String[] dateList = getActivity().getResources().getStringArray(R.array.message_date_list_values);
        String[] typeList = getActivity().getResources().getStringArray(R.array.message_type_list_values);
        for (MessageContent.MesssageItem item : MessageContent.ITEMS) {
            MessageContent.MesssageItem messsageItem = MessageContent.selectMessageItem(item,
                    selectDeviceId, date, type, dateList, typeList, deviceIdArray);
            if (messsageItem != null) {
                MessageContent.addSelectItem(messsageItem);
            }
        }
        if (MessageContent.SELECT_ITEMS.size() == 0) {
            mRecycleView.setVisibility(View.GONE);
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.GONE);
            image_no_msg.setVisibility(View.VISIBLE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getActivity().getResources().getString(R.string.message_no_msg));
        } else {
            mNoMessageView.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (!all_msg_over) {
                mMessageAdapter.changeState(MyCurrentDeviceFragmentRecyclerViewAdapter.PLEASE_UP_PULL);
            }
        }
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for files uploaded since timestamp for one device and stores them in the
     * local database. Once the last page is read it records the time of the reply as this device's
     * last access time, so the next requestUrl starts from there. An exception in that handling is
     * logged and ends the refresh, and the next request starts from the earlier access time.
     */
    final void initDbHttpost(final String app_uid, final String app_envid, final String token,
                             final String app_aid, final String dev_uid, final Integer timestamp,
                             final String selectDeviceId, final String date, final String type, final String[] deviceIdArray,
                             final Boolean refresh, final Boolean firstLogin) {
        // The callback's success path switches to the UI thread and is dropped entirely if the
        // fragment is no longer attached, so nothing is stored then.
        OkHttpUtils mOkHttpUtils = OkHttpUtils.getInstance(getContext());
        AppShareDeviceParams mShareParams = new AppShareDeviceParams();
        mShareParams.setApp_uid(app_uid);
        mShareParams.setApp_envid(app_envid);
        mShareParams.setToken(token);
        mShareParams.setApp_aid(app_aid);
        mShareParams.setDev_uid(dev_uid);
        mShareParams.setTime_stamp(timestamp);
        Logger.ee("MessageFragment initDbHttpost 0");
        mOkHttpUtils.post(mShareParams, "api/v2/AppDownloadFileReq", new OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                mSwipRefreshLayout.finishRefresh();
                Logger.ee("MessageFragment initDbHttpost onFailure " + e.toString());
            }

            @Override
            public void onSuccess(final JSONObject response) {
                if (isAdded()) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.ee("MessageFragment initDbHttpost 1");
                                AppDownloadFileEntity downloadFileEntity = new AppDownloadFileEntity();
                                try {
                                    //记录上次登录APP请求的时间
                                    AccessTimeBean mAccessTime = new AccessTimeBean();
                                    Date now_date = new Date();
                                    // Access times are kept in seconds, matching the timestamps
                                    // sent to the server.
                                    Long now_time = now_date.getTime() / 1000;
                                    mAccessTime.setDev_uid(dev_uid);
                                    mAccessTime.setLast_access_time(now_time);
                                    // Saved only once the last page of a reply chain has been
                                    // read, so an error reply or a parse failure keeps the
                                    // earlier start.

                                    int errcode = response.getInt("errcode");
                                    String errmsg = response.getString("errmsg");
                                    JSONObject content = response.getJSONObject("content");
                                    int fileNum = content.getInt("num");
                                    AppDownloadFileEntity.Content downloadFileContent = new AppDownloadFileEntity.Content();
                                    downloadFileContent.setNum(fileNum);
                                    List<AppDownloadFileEntity.FileInfo> downloadFileInfoList = new ArrayList<>();
                                    urlList.clear();
                                    downloadFileEntity.setErrcode(errcode);
                                    downloadFileEntity.setErrmsg(errmsg);
                                    // An empty reply still records the access time. On a first
                                    // login the empty state is shown directly. Otherwise the
                                    // newest 50 rows are reloaded from the database, except during
                                    // a refresh, which keeps the rows already loaded.
                                    if (fileNum == 0) {
                                        Logger.ee("MessageFragment initDbHttpost 2");
                                        downloadFileContent.setList(downloadFileInfoList);
                                        downloadFileEntity.setContent(downloadFileContent);
                                        db.addAccessTime(mAccessTime);
                                        if (firstLogin) {
                                            mRecycleView.setVisibility(View.GONE);
                                            showNoMsgOrNoDevice();
                                        } else {
                                            if (null != mSwipRefreshLayout) {
                                                mSwipRefreshLayout.finishRefresh();
                                            }
                                            if (!refresh) {
                                                initSql(selectDeviceId, date, type);
                                                initFileInfoList = db.findNewest50FileInfos(selectDeviceIdSql, dateSql, date_start_stamp + "",
                                                        date_end_stamp + "", typeSql, deviceIdArrayString.toString());
                                            }
                                            if (initFileInfoList.size() > 0) {
                                                Logger.ee("MessageFragment initDbHttpost fileNum == 0 initFileInfoList:" + String.valueOf(initFileInfoList));
                                                lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
                                                showFileInfo(selectDeviceId, date, type, deviceIdArray);
                                            } else {
                                                mRecycleView.setVisibility(View.GONE);
                                                showNoMsgOrNoDevice();
                                            }
                                        }
                                    } else {
                                        Logger.ee("MessageFragment initDbHttpost 3");
                                        mNoMessageView.setVisibility(View.GONE);
                                        mRecycleView.setVisibility(View.VISIBLE);
                                        // The list is a JSON object keyed by file number; each key
                                        // is copied into the file's fileNumber, which the database
                                        // and the paging cursor use.
                                        JSONObject list = content.getJSONObject("list");
                                        Iterator iterator = list.keys();
                                        List<FileInfoBean> FileInfoBeanList = new ArrayList<>();
                                        while (iterator.hasNext()) {
                                            String key = (String) iterator.next();
                                            AppDownloadFileEntity.FileInfo mDownFileInfo = GsonUtils.fromJson(list.getJSONObject(key).toString(), AppDownloadFileEntity.FileInfo.class);
                                            mDownFileInfo.setFileNumber(key);
                                            // Without a source name, the last 13 characters of the
                                            // URL are used; a 40-character URL gives substring(27,
                                            // 40). A URL shorter than 13 characters throws, and
                                            // the catch below logs it and ends the refresh.
                                            if (mDownFileInfo.getSrc_filename() == null) {
                                                mDownFileInfo.setSrc_filename(mDownFileInfo.getUrl().substring(mDownFileInfo.getUrl().length() - 13, mDownFileInfo.getUrl().length()));
                                            }
                                            // Nickname lookup uses the same key scheme as
                                            // showFileInfo, falling back to the default device
                                            // name.
                                            String deviceNickName = SPreferences.get(getActivity().getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + mDownFileInfo.getDev_uid());
                                            if (deviceNickName == null) {
                                                deviceNickName = getActivity().getResources().getString(R.string.default_device_name);
                                            }
                                            mDownFileInfo.setDeviceNickName(deviceNickName);
                                            downloadFileInfoList.add(mDownFileInfo);
                                            FileInfoBean fileInfoBean = new FileInfoBean();
                                            fileInfoBean.setFileNumber(mDownFileInfo.getFileNumber());
                                            fileInfoBean.setDev_uid(mDownFileInfo.getDev_uid());
                                            fileInfoBean.setUpload_date(mDownFileInfo.getUpload_date());
                                            fileInfoBean.setSrc_filename(mDownFileInfo.getSrc_filename());
                                            fileInfoBean.setUrl(mDownFileInfo.getUrl());
                                            fileInfoBean.setMsg_type(mDownFileInfo.getMsg_type());
                                            fileInfoBean.setFile_type(mDownFileInfo.getFile_type());
                                            fileInfoBean.setFrom_where(mDownFileInfo.getFrom_where());
                                            fileInfoBean.setFrom_id(mDownFileInfo.getFrom_id());
                                            // Freshly downloaded files are stored as unread;
                                            // setFileInfoHasRead later marks them "1".
                                            fileInfoBean.setHas_read("0");
                                            FileInfoBeanList.add(fileInfoBean);
                                        }
                                        if (FileInfoBeanList.size() > 0) {
                                            db.addMultiFileInfo(FileInfoBeanList);
                                        }
                                        // A full page of 500 means more files may remain, so
                                        // another request starts from this page's timestamp_end.
                                        // The access time is not saved yet, so an interrupted
                                        // chain restarts from the earlier time. The new thread
                                        // only issues the post; its reply comes back through
                                        // runOnUiThread like this one.
                                        if (fileNum == LIMIT_FILE_NUM) {
                                            // 下载的文件个数达到最大值
                                            // 循环下载余下的消息
                                            Logger.ee("MessageFragment initDbHttpost fileNum=" + LIMIT_FILE_NUM);
                                            timestamp_start = content.getInt("timestamp_end");
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    Integer times = Integer.valueOf(timestamp_start);
                                                    initDbHttpost(app_uid, app_envid, token,
                                                            app_aid, dev_uid, times, selectDeviceId, date, type, deviceIdArray, refresh, firstLogin);
                                                }
                                            }.start();
                                        } else {
                                            // Last page of the chain: the access time is saved and
                                            // the filters are rebuilt before the list is read
                                            // back.
                                            db.addAccessTime(mAccessTime);
                                            initSql(selectDeviceId, date, type);
                                            if (!refresh) {
                                                initFileInfoList = db.findNewest50FileInfos(selectDeviceIdSql, dateSql, date_start_stamp + "",
                                                        date_end_stamp + "", typeSql, deviceIdArrayString.toString());
                                            } else {
                                                // During a refresh, rows newer than this request's
                                                // timestamp are placed ahead of the rows already
                                                // shown; 50 shown plus 3 new gives 53, newest first.
                                                // For a chained request this timestamp is the
                                                // previous page's timestamp_end.
                                                List<FileInfoBean> findRefreshFileInfoList = new ArrayList<>();
                                                findRefreshFileInfoList = db.findRefreshFileInfos(timestamp, selectDeviceIdSql, dateSql,
                                                        date_start_stamp + "", date_end_stamp + "", typeSql, deviceIdArrayString.toString());
                                                findRefreshFileInfoList.addAll(initFileInfoList);
                                                initFileInfoList = findRefreshFileInfoList;
                                            }
                                            Logger.ee("MessageFragment initDbHttpost initFileInfoList.size():" + initFileInfoList.size());
                                            if (initFileInfoList.size() > 0) {
                                                lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
                                                if (null != mSwipRefreshLayout) {
                                                    mSwipRefreshLayout.finishRefresh();
                                                }
                                                showFileInfo(selectDeviceId, date, type, deviceIdArray);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.ee("MessageFragment initDbHttpost JsonReader error " + e.toString());
                                    if (null != mSwipRefreshLayout) {
                                        mSwipRefreshLayout.finishRefresh();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 显示无设备 或者有设备无消息
     */
    final void showNoMsgOrNoDevice() {
        if (mBindDevice != null) {
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.GONE);
            image_no_msg.setVisibility(View.VISIBLE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getActivity().getResources().getString(R.string.message_no_msg));
        } else {
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.VISIBLE);
            image_no_msg.setVisibility(View.GONE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getActivity().getResources().getString(R.string.message_no_device));
        }
    }

    /**
     * Rebuilds MessageContent.ITEMS from initFileInfoList, attaching each row's nickname and
     * passing the all-device, all-time and all-type labels, then applies the real filters through
     * selectMsg. Every row adds its URL, even one that yields no item, so urlList keeps the row
     * order of initFileInfoList.
     */
    final void showFileInfo(String selectDeviceId, String date, String type, String[] deviceIdArray) {
        Logger.ee("MessageFragment showFileInfo start ");
        String[] dateList = getActivity().getResources().getStringArray(R.array.message_date_list_values);
        String[] typeList = getActivity().getResources().getStringArray(R.array.message_type_list_values);
        urlList.clear();
        MessageContent.ITEMS.clear();
        MessageContent.SELECT_ITEMS.clear();
        for (FileInfoBean fileInfoBeans : initFileInfoList) {
            String deviceNickName = SPreferences.get(getActivity().getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + fileInfoBeans.getDev_uid());
            if (deviceNickName == null) {
                deviceNickName = getActivity().getResources().getString(R.string.default_device_name);
            }
            fileInfoBeans.setDeviceNickName(deviceNickName);
            MessageContent.MesssageItem mMessageItem = MessageContent.createMessageItem(getActivity(), fileInfoBeans,
                    getActivity().getString(R.string.message_all_device), getActivity().getString(R.string.all_time), getActivity().getString(R.string.all_type),
                    dateList, typeList, deviceIdArray);
            Logger.ee("showFileInfo item:" + mMessageItem);
            if (mMessageItem != null) {
                MessageContent.addItem(mMessageItem);
            }
            urlList.add(fileInfoBeans.getUrl());
        }
        // Shows the no-message view when no row yielded an item; selectMsg then decides again from
        // the filtered list.
        if (MessageContent.ITEMS.size() == 0) {
            mRecycleView.setVisibility(View.GONE);
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.GONE);
            image_no_msg.setVisibility(View.VISIBLE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getActivity().getResources().getString(R.string.message_no_msg));
        }
        Logger.ee("AppDownloadReq MessageContent.ITEMS.size(): " + MessageContent.ITEMS.size());
        selectMsg(selectDeviceId, date, type, deviceIdArray);
    }

    /**
     * Credentials come from YDPreferences, and app_aid and dev_uid stay empty when no device is
     * bound. The start time is the device's newest stored access time, or 15 days back when none
     * exists; with a clock of 1,000,000,000 s that is 998,704,000. Having no stored access time is
     * what marks the request as a first login.
     */
    private void requestUrl(String selectDeviceId, String date, String type, String[] deviceIdArray, Boolean refresh) {
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();
        String app_aid = "";
        String dev_uid = "";
        if (mBindDevice != null) {
            app_aid = mBindDevice.getBindDeviceData().getApp_aid();
            dev_uid = mBindDevice.getBindDeviceData().getDev_uid();
        }

        Date now_date = new Date();
        Long now_time = now_date.getTime() / 1000;
        // Seconds since the epoch are narrowed to int here, and the server request takes an
        // Integer timestamp.
        int short_now_time = now_time.intValue();
        //首次请求取15天以内的记录
        int timestamp = short_now_time - 24 * 60 * 60 * LIMIT_DAY_NUM;
        //查询上次登录APP请求的时间
        List<AccessTimeBean> accessTimeBeanList = new ArrayList<>();
        accessTimeBeanList = db.findNewestAccessTime(dev_uid);
        Boolean firstLogin = true;
        Logger.ee("MessageFragment requestUrl refresh accessTimeBeanList.size():" + accessTimeBeanList.size());
        if (accessTimeBeanList.size() > 0) {
            //再次请求取上次记录至今的记录
            firstLogin = false;
            timestamp = (int) accessTimeBeanList.get(0).getLast_access_time();
        }
        Logger.ee("MessageFragment requestUrl timestamp:" + timestamp);
        initDbHttpost(app_uid, app_envid, token, app_aid, dev_uid, timestamp,
                selectDeviceId, date, type, deviceIdArray, refresh, firstLogin);
    }

    /**
     * Delivered on the main thread, so the refresh header can be closed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(StopRefreshEvent event) {
        Logger.dd("CurrentDeviceFragment onDataSynEvent StopRefreshEvent");
        if (null != mSwipRefreshLayout) {
            mSwipRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void onRequestError(String errCode, String errMsg) {
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestSuccess() {
    }

    /**
     * Posts a RefreshEvent for other listeners and resets the end flag. Then one request is sent
     * per device in mDeviceList, each with refresh true. The loop points mBindDevice at each
     * device in turn, so it is left on the last one. Each reply merges its new rows into the
     * shared list when it arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout){
        Logger.dd("CurrentDeviceFragment onRefresh");
        if (null != mSwipRefreshLayout) {
            mSwipRefreshLayout.setEnableLoadMore(true);
        }
        EventBus.getDefault().post(new RefreshEvent());
        all_msg_over = false;
        mNoMessageView.setVisibility(View.GONE);
        Logger.ee("MessageFragment onRefresh selectDeviceId:" + selectDeviceId + " selectDate:" + selectDate + " selectType:" +
                selectType + " deviceIdArray.length:" + deviceIdArray.length);
        Logger.ee("mDeviceList.size():" + mDeviceList.size());
        if (mDeviceList.size() == 0) {
            //显示无设备
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.VISIBLE);
            image_no_msg.setVisibility(View.GONE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getActivity().getResources().getString(R.string.message_no_device));
            if (null != mSwipRefreshLayout) {
                mSwipRefreshLayout.finishRefresh();
            }
        } else {
            // 循环获取消息
            for (int i = 1; i <= mDeviceList.size(); i++) {
                mBindDevice = mDeviceList.get(i - 1);
                requestUrl(selectDeviceId, selectDate, selectType, deviceIdArray, true);
            }
        }
    }

    /**
     * Pads to two digits for the month-day text: 7 gives "07" and 12 gives "12".
     */
    public String dataLong(int data) {
        String UnitData = String.valueOf(data);
        if (data < 10) {
            UnitData = "0" + UnitData;
        }
        return UnitData;
    }

    /**
     * Throws unless the host implements both callback interfaces. preferences are the app-wide
     * store; phonePreferences are a second store keyed by the stored phone number.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof OnListFragmentInteractionListener) {
            messageListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }

        preferences = SPreferences.get(context);
        phonePreferences = SPreferences.get(context, preferences.getPhoneNumber());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        GetCurrentDeviceInfo();
    }


    /**
     * Only the move-to-top button acts here, scrolling the list back to its first item.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.cat_button && v.getId() == R.id.move_to_top) {
            Logger.ee("onMoveToTopClicked");
            mRecycleView.scrollToPosition(0);
        }
    }

    /**
     * Called when a status reply arrives; the open_video timer treats true as proof that the
     * device answered.
     */
    public void resetStatus(boolean online) {
        isOnline = online;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_device, container, false);

        mSwipRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swip_refresh_layout);
        mCatVideoButton = (Button)view.findViewById(R.id.cat_button);
        mDeviceBatteryImg = (ImageView)view.findViewById(R.id.device_battery);
        mDeviceBatteryText = (TextView)view.findViewById(R.id.device_battery_text);
        mDeviceSignalmg = (ImageView)view.findViewById(R.id.device_signal);
        mDeviceSignalText = (TextView)view.findViewById(R.id.device_signal_text);
        disconRelative = (RelativeLayout)view.findViewById(R.id.discon_relative);
        save_electricity_relative = (LinearLayout)view.findViewById(R.id.save_electricity_relative);

        btn1 = (RadioButton)view.findViewById(R.id.btn1);
        btn2 = (RadioButton)view.findViewById(R.id.btn2);
        btn3 = (RadioButton)view.findViewById(R.id.btn3);
        btn4 = (RadioButton)view.findViewById(R.id.btn4);
        btn5 = (RadioButton)view.findViewById(R.id.btn5);
        img0 = (ImageView)view.findViewById(R.id.img0);
        img1 = (ImageView)view.findViewById(R.id.img1);
        img2 = (ImageView)view.findViewById(R.id.img2);
        radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        horizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.horizontalScrollView);

        mRecycleView = (RecyclerView) view.findViewById(R.id.stickyContentView);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // stackFromEnd anchors the content to the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        mRecycleView.setLayoutManager(linearLayoutManager);
        stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.stickyNavLayout);
        stickyNavLayout.setOnStickStateChangeListener(this);

        mNoMessageView = (LinearLayout) view.findViewById(R.id.no_message_view);
        image_no_device = (ImageView)view.findViewById(R.id.image_no_device);
        image_no_msg = (ImageView)view.findViewById(R.id.image_no_msg);
        no_message_view_text = (TextView)view.findViewById(R.id.no_message_view_text);
        // The adapter is built on the static MessageContent.SELECT_ITEMS list, so selectMsg
        // refilling that list changes what is shown.
        mMessageAdapter = new MyCurrentDeviceFragmentRecyclerViewAdapter(MessageContent.SELECT_ITEMS, messageListener);
        mRecycleView.setAdapter(mMessageAdapter);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: 滚动停止
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mMessageAdapter.getItemCount()) {
                    if (!isLoading) {
                        Logger.ee("onScrollStateChanged: 进来了");
                        Logger.ee("onScrollStateChanged all_msg_over: " + all_msg_over);
                        if (!all_msg_over) {
                            isLoading = true;
                            mMessageAdapter.changeState(MyCurrentDeviceFragmentRecyclerViewAdapter.LOADING_MORE);
                            //延时500毫秒后数据才更新
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getData();
                                }
                            }, 500);
                        } else {
                            mMessageAdapter.changeState(MyCurrentDeviceFragmentRecyclerViewAdapter.NO_MORE);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // The move-to-top button is hidden while one of the first two items is visible.
                if (firstVisibleItem < 2) {
                    moveToTop.setVisibility(View.GONE);
                }
            }
        });

        imgLayout = (LinearLayout) view.findViewById(R.id.img_layout);
        calender = (ImageButton) view.findViewById(R.id.calender);
        idStickynavlayoutIndicator = (LinearLayout)view.findViewById(R.id.stickyNavView);
        moveToTop = (ImageButton)view.findViewById(R.id.move_to_top);

        // Ignored while a previous wait is pending or no device is bound. Otherwise open_video is
        // published over MQTT to the device's topic, and a 3-second timer checks whether
        // resetStatus(true) arrived. If it did not, message 1 reaches mHandler and shows either
        // the connecting or the power-saving toast.
        mCatVideoButton.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                Logger.dd("CurrentDeviceFragment onCatVideoButtonClicked mReplyTimer:" + mReplyTimer + " mBindDevice:" + mBindDevice);
                if (mReplyTimer != null) {
                    return;
                }
                if (mBindDevice == null) {
                    return;
                }
                CmdInfo mCmdInfo = new CmdInfo();
                mCmdInfo.setCmd("open_video");
                mCmdInfo.setClientId(MqttManager.getInstance(getContext()).getClientId());

                MqttManager.getInstance(getContext().getApplicationContext()).publish(
                        MqttUtils.getAppPubAllTopic(mBindDevice.getBindDeviceData().getDev_uid()),
                        GsonUtils.toJson(mCmdInfo), false, 2);

                mReplyTimer = new Timer();
                // Cleared before the timer starts, so only a status reply after this tap counts.
                isOnline = false;
                mReplyTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task cancels itself and clears mReplyTimer, so the button works
                        // again once the 3 seconds have passed.
                        cancel();
                        mReplyTimer = null;
                        if (!isOnline) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }, 3000);
            }
        });

        calender.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                if (isAdded()){
                    calendar_dialog = DialogUtil.get((getActivity())).getYdCalendarDialog(selected_date,new OnCalendarRangeChooseListener(){
                        @Override
                        public void onChooseDate(Date date) {
                            Logger.ee("date.getTime():"+date.getTime());
                            String days = "";
                            if (selected_date != null) {
                                // Only month and day are compared; picking the already selected
                                // day clears the selection and returns to the first date value,
                                // all dates.
                                if (selected_date.getMonth()==date.getMonth()&&selected_date.getDate()==date.getDate()) {
                                    //选中的时间是已经选中了的时间，则取消选中，查看全部时间
                                    selected_date = null;
                                    days = getActivity().getResources().getStringArray(R.array.message_date_list_values)[0];
                                } else {
                                    days = selectDate(date);
                                }
                            } else {
                                days = selectDate(date);
                            }
                            Logger.ee("days:"+days);
                            selectDeviceMsg(selectDeviceId, days, selectType, deviceIdArray);
                        }
                        @Override
                        public void onRangeDate(Date startDate, Date endDate) {
                        }
                    });
                    calendar_dialog.show();
                }
            }
        });
        return view;
    }

    /**
     * Records the date as the calendar selection and returns month, month label, day and day
     * label, for example "03" and "09" around the labels. The text is sliced from yyyy-MM-dd
     * output, so month is characters 5 to 7 and day 8 to 10. Null input returns null without
     * changing the selection.
     */
    public String selectDate(Date date) {
        if (date == null) {
            return null;
        }
        selected_date = date;
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // 按照指定模式格式化日期
        String now = format.format(date);
        Logger.ee("dateString:" + now);
        if (now != null && now.length() >= 10) {
            String year = now.substring(0, 4);
            String month = now.substring(5, 7);
            String day = now.substring(8, 10);
            sb.append(month).append(getActivity().getResources().getString(R.string.drarolin_month)).append(day).
                    append(getActivity().getResources().getString(R.string.drarolin_day));
            return sb.toString();
        }
        return null;
    }

    /**
     * The database write runs on a background thread while the in-memory row is marked read at
     * once and the list rebuilt. position indexes initFileInfoList directly.
     */
    public void setFileInfoHasRead(final int position, final MessageContent.MesssageItem mMesssageItem) {
        //子线程更新数据库，并刷新显示数据
        new Thread() {
            @Override
            public void run() {
                db.setFileInfoHasRead(mMesssageItem.fileNumber);
            }
        }.start();
        initFileInfoList.get(position).setHas_read("1");
        showFileInfo(selectDeviceId, selectDate, selectType, deviceIdArray);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // Renders any status that arrived before the view existed; it is treated as local, not
        // from the server.
        showConfigInfo(false);
        initSmartRefreshLayout();
        DisplayMetrics dm = new DisplayMetrics();
        if (isAdded()) {
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                ViewGroup.LayoutParams horizontalScrollViewParams = horizontalScrollView.getLayoutParams();
                ViewGroup.LayoutParams btnParams1 = btn1.getLayoutParams();
                ViewGroup.LayoutParams btnParams2 = btn2.getLayoutParams();
                ViewGroup.LayoutParams btnParams3 = btn3.getLayoutParams();
                ViewGroup.LayoutParams imgLayoutParams = imgLayout.getLayoutParams();
                ViewGroup.LayoutParams calenderParams = calender.getLayoutParams();
                ViewGroup.LayoutParams img0Params = img0.getLayoutParams();
                ViewGroup.LayoutParams img1Params = img1.getLayoutParams();
                ViewGroup.LayoutParams img2Params = img2.getLayoutParams();
                Logger.ee("dm.density:" + dm.density + " dm.widthPixels:" + dm.widthPixels + " btn.width:" + btnParams1.width);
                // The scroll view is three tabs wide while five tabs sit inside it, so the later
                // tabs are reached by scrolling; on a 1080 px screen it is 810 px and each tab 270
                // px.
                horizontalScrollViewParams.width = dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH * 3 / 1080;
                Logger.ee("horizontalScrollViewParams.width:" + horizontalScrollViewParams.width);
                horizontalScrollView.setLayoutParams(horizontalScrollViewParams);
                btnParams1.width = dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080;
                Logger.ee("btn1Params.width:" + btnParams1.width);
                btn1.setLayoutParams(btnParams1);
                btnParams2.width = dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080;
                Logger.ee("btn2Params.width:" + btnParams2.width);
                btn2.setLayoutParams(btnParams2);
                btnParams3.width = dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080;
                Logger.ee("btn3Params.width:" + btnParams3.width);
                btn3.setLayoutParams(btnParams3);
                imgLayoutParams.width = dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080;
                Logger.ee("imgLayoutParams.width:" + imgLayoutParams.width);
                imgLayout.setLayoutParams(imgLayoutParams);
                calenderParams.width = dm.widthPixels * FRAGMENT_CURRENT_DEVICE_HORIZONTALSCROLLVIEW_WIDTH / 1080;
                Logger.ee("calenderParams.width:" + calenderParams.width);
                calender.setLayoutParams(calenderParams);
                // Float sizes are truncated to int: 26.25 * 3 on a 1080 px screen is 78.75, giving
                // 78; img1 gives 112.
                img0Params.width = (int) (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_IMG0_WIDTH * 3 / 1080);
                Logger.ee("img0Params.width:" + img0Params.width);
                img0.setLayoutParams(img0Params);
                img1Params.width = (int) (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_IMG1_WIDTH * 3 / 1080);
                Logger.ee("img1Params.width:" + img1Params.width);
                img1.setLayoutParams(img1Params);
                img2Params.width = (int) (dm.widthPixels * FRAGMENT_CURRENT_DEVICE_IMG0_WIDTH * 3 / 1080);
                Logger.ee("img2Params.width:" + img2Params.width);
                img2.setLayoutParams(img2Params);
            }
        }
        iniListener();
        // Must be set before btn1 is checked so that check skips the query in onCheckedChanged.
        first_time = true;
        btn1.setChecked(true);
        // Starts the indicator at btn1's offset, 0.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

        mSwipRefreshLayout.setOnRefreshListener(this);
        verifyStoragePermissions(getActivity());
    }

    /**
     * 检查权限
     */
    public void verifyStoragePermissions(Activity activity) {

        try {
            //检测是否有写的权限
            int permission = androidx.core.content.ContextCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                androidx.core.app.ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                Logger.dd("has permission.WRITE_EXTERNAL_STORAGE");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.dd("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // An empty result array, as when the request is cancelled, is treated the same as
                // a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.has_no_storage_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * app从后台回到界面时需要初始化语言
     */
    @Override
    public void onResume() {
        super.onResume();
        Locale currentLanguage = LocaleLanguageUtils.getLanguageLocale(getActivity().getApplicationContext());
        Logger.ee("CurrentDeviceFragment onResume currentLanguage:" + currentLanguage.getLanguage());
        if (currentLanguage != null) {
            initLocaleLanguage(currentLanguage);
        }
    }

    @Override
    public void onDetach() {
        // Dropping the listeners releases the host activity; adapters built earlier still hold
        // their own reference.
        super.onDetach();
        mListener = null;
        messageListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The database belongs to whoever called setBindDevice; after it is closed here, queries
        // fail until setBindDevice supplies a new one.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * The config is stored in every case but drawn only when the fragment is added; otherwise
     * onViewCreated draws it later as a local update.
     */
    public void setConfig(GetDeviceStatusEntity config, Boolean fromServer) {
        mConfig = config;
        if (isAdded()) {
            showConfigInfo(fromServer);
        }
    }

    /**
     * Only swaps the device used for status and requests; no query runs.
     */
    public void setBindDevice(DeviceEntity device) {
        mBindDevice = device;
    }

    /**
     * Main entry for loading messages. A null db returns at once, leaving every field as it was. A
     * null device clears the static lists and shows the no-device view when the views exist.
     * Otherwise the filters are stored, rows older than 15 days are purged from both tables and a
     * non-refresh request is sent. The request needs preferences, which onAttach sets.
     */
    public void setBindDevice(DBServer db, DeviceEntity device, String selectDeviceId, String selectDate,
                              String selectType, String[] deviceIdArray , List<DeviceEntity> deviceList) {
        this.db = db;
        if (db == null) {
            return;
        }
        initFileInfoList.clear();
        this.deviceIdArray = deviceIdArray;
        mDeviceList = deviceList;
        all_msg_over = false;
        // If device is null but the views do not exist yet, the method carries on with a null
        // bound device.
        if (device == null && mRecycleView != null && mNoMessageView != null) {
            //空消息数据
            MessageContent.ITEMS.clear();
            MessageContent.SELECT_ITEMS.clear();
            mMessageAdapter.notifyDataSetChanged();
            mRecycleView.setVisibility(View.GONE);
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.VISIBLE);
            image_no_msg.setVisibility(View.GONE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getActivity().getResources().getString(R.string.message_no_device));
            return;
        }
        mBindDevice = device;
        this.selectDeviceId = selectDeviceId;
        this.selectDate = selectDate;
        this.selectType = selectType;
        Logger.ii("MessageFragment setBindDevice ... preferences == null ? " + (preferences == null));

        //删除15天前的FileInfo数据
        Date now_date = new Date();
        Long now_time = now_date.getTime() / 1000;
        int short_now_time = now_time.intValue();
        // Cut-off in seconds, 1,296,000 before now; it is passed as text to both purge queries.
        int delFrom = short_now_time - 24 * 60 * 60 * LIMIT_DAY_NUM;
        db.clearOver15DaysFileInfo("" + delFrom);
        db.clearOver15DaysAccessTime("" + delFrom);
        if (preferences != null) {
            requestUrl(selectDeviceId, selectDate, selectType, deviceIdArray, false);
        }
    }

    /**
     * Page changes are turned into tab clicks: page 0 bounces to page 1, and pages 1 to 5 click
     * btn1 to btn5 and stay on that page.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                pager.setCurrentItem(1);
            } else if (position == 1) {
                btn1.performClick();
                pager.setCurrentItem(1);
            } else if (position == 2) {
                btn2.performClick();
                pager.setCurrentItem(2);
            } else if (position == 3) {
                btn3.performClick();
                pager.setCurrentItem(3);
            } else if (position == 4) {
                btn4.performClick();
                pager.setCurrentItem(4);
            } else if (position == 5) {
                btn5.performClick();
                pager.setCurrentItem(5);
            }
        }

    }

    /**
     * Serves the pages held in mViews. Creating a page rebinds this fragment's list, empty-state
     * views and adapter to views found inside the pager, replacing the ones set in onCreateView.
     */
    private class MyPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private Context context;
        public MyPagerAdapter(Context context) {
            this.context = context;
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View v = mViews.get(position);
            ((ViewPager) container).addView(v);
            // findViewById runs on the pager container, so it searches every page added so far,
            // not only this one.
            mRecycleView = (RecyclerView) container.findViewById(R.id.list);
            linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setStackFromEnd(true);
            mRecycleView.setLayoutManager(linearLayoutManager);
            mNoMessageView = (LinearLayout) container.findViewById(R.id.no_message_view);
            image_no_device = (ImageView)container.findViewById(R.id.image_no_device);
            image_no_msg = (ImageView)container.findViewById(R.id.image_no_msg);
            no_message_view_text = (TextView)container.findViewById(R.id.no_message_view_text);
            // A new adapter over the same static SELECT_ITEMS list, so the shown items match those
            // of the adapter it replaces.
            mMessageAdapter = new MyCurrentDeviceFragmentRecyclerViewAdapter(MessageContent.SELECT_ITEMS, messageListener);
            mRecycleView.setAdapter(mMessageAdapter);
            mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // 0: 滚动停止
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mMessageAdapter.getItemCount()) {
                        if (!isLoading) {
                            Logger.ee("onScrollStateChanged: 进来了");
                            Logger.ee("onScrollStateChanged all_msg_over: " + all_msg_over);
                            if (!all_msg_over) {
                                isLoading = true;
                                mMessageAdapter.changeState(MyCurrentDeviceFragmentRecyclerViewAdapter.LOADING_MORE);
                                //延时500毫秒后数据才更新
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getData();
                                    }
                                }, 500);
                            } else {
                                mMessageAdapter.changeState(MyCurrentDeviceFragmentRecyclerViewAdapter.NO_MORE);
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem < 2) {
                        moveToTop.setVisibility(View.GONE);
                    }
                }
            });
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys: instantiateItem returns the view itself.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no pager state, so restoreState receives nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }
}
