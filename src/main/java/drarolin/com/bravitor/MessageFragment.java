/*
 * Shows the message records of the bound devices, backed by a local database and refreshed from a
 * server. setBindDevice stores the database handle and the filter choice, prunes old rows and
 * calls requestUrl. requestUrl picks a start time, and initDbHttpost posts it, saves the returned
 * file records and chains another request while a reply holds 500 entries. It then reads the first
 * page of rows into initFileInfoList, which showFileInfo turns into MessageContent.ITEMS and
 * selectMsg filters into the SELECT_ITEMS shown by the adapter. Pull-to-refresh repeats the
 * request for each device and merges new rows in front; scrolling to the end pages further rows
 * from the database. initSql writes the SQL filter fields that every database query reads, so it
 * runs before each query, and db must be set before any request or scroll load.
 */
package drarolin.com.bravitor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarolin.net.library.device.utils.GsonUtils;
import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.AppDownloadFileEntity;
import com.drarolin.net.library.phone.bean.DeviceEntity;
import com.drarolin.net.library.phone.inter.YDPreferences;
import com.drarolin.net.library.phone.json_bean.AppShareDeviceParams;
import com.drarolin.net.library.phone.okhttp.OkHttpCallback;
import com.drarolin.net.library.phone.okhttp.OkHttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import drarolin.com.bravitor.db.AccessTimeBean;
import drarolin.com.bravitor.db.DBServer;
import drarolin.com.bravitor.db.FileInfoBean;
import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.SPreferences;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * 消息
 * <p>
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class MessageFragment extends Fragment implements DrarolinView, com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    /**
     * Bundle key for the column count: newInstance writes it and onCreate reads it back into
     * mColumnCount.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult; the
     * two must match for the denial toast to appear.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, though verifyStoragePermissions checks only
     * the write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Prefix of the nickname preference key; the device uid is appended to it, so each device has
     * its own nickname entry.
     */
    private static final String DEVICE_NICK_NAME = "device_nick_name";
    /**
     * A reply whose num equals this count counts as a full page, and initDbHttpost asks again from
     * the reply's timestamp_end; any other count ends the chain.
     */
    private static final int LIMIT_FILE_NUM = 500;
    private static final int LIMIT_DAY_NUM = 15;

    /**
     * List view and empty-state panel; exactly one of them is made visible whenever results are
     * shown or found empty.
     */
    RecyclerView mRecycleView;
    LinearLayout mNoMessageView;
    private LinearLayoutManager linearLayoutManager;
    private MymessageRecyclerViewAdapter mMessageAdapter;
    SmartRefreshLayout mSwipRefreshLayout;

    /**
     * URLs in the same order as initFileInfoList, rebuilt by showFileInfo; an entry is added even
     * when no message item is created for that row, so index i follows initFileInfoList, not
     * ITEMS.
     */
    public ArrayList<String> urlList = new ArrayList<>();
    /**
     * Holds the timestamp_end of the latest full page; the chained request reads its own local
     * copy instead.
     */
    int timestamp_start = 0;

    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;
    DBServer db;

    private ImageView image_no_device;
    private ImageView image_no_msg;
    private TextView no_message_view_text;

    /**
     * Adapter position of the last visible row, updated in onScrolled and compared with the item
     * count when scrolling stops.
     */
    private int lastVisibleItem;
    /**
     * Set when a load-more is scheduled and cleared in getData, or when the database is gone, so a
     * second scroll stop cannot queue another load.
     */
    private boolean isLoading = false;
    /**
     * Set by getData when a page comes back short; onRefresh, selectDeviceMsg and setBindDevice
     * reset it.
     */
    private Boolean all_msg_over = false;  //根据机具查询到的消息是否查完
    /**
     * Rows currently backing the list. getData appends pages, selectDeviceMsg replaces it, and a
     * refresh merges new rows in front. The file number of its last row is the paging cursor.
     */
    List<FileInfoBean> initFileInfoList = new ArrayList<>();

    /**
     * Device whose aid and uid go into the next request; onRefresh reassigns it once per device,
     * so after a refresh it holds the last entry of mDeviceList.
     */
    private DeviceEntity mBindDevice;
    private List<DeviceEntity> mDeviceList = new ArrayList<>();
    private SPreferences preferences;
    private SPreferences phonePreferences;
    private String selectDeviceId;
    private String selectType;
    private String selectDate;
    private String[] deviceIdArray;

    /**
     * Paging cursor passed to findBehind50FileInfo; it stays "0" until a non-empty list has been
     * loaded.
     */
    String lastShowFileNumber = "0";

    /**
     * Filter values written by initSql; "all" means that dimension is not filtered.
     */
    String selectDeviceIdSql = "";
    String dateSql = "";
    String typeSql = "";

    /**
     * Day range in seconds, set only when a specific date is chosen; choosing all dates leaves the
     * previous values in place.
     */
    long date_start_stamp = 0;
    long date_end_stamp = 0;
    /**
     * Quoted, comma-separated device ids. For example, ids A and B give 'A','B'. It is filled only
     * when all devices are selected and is empty otherwise.
     */
    StringBuffer deviceIdArrayString = new StringBuffer();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MessageFragment() {
    }

    /**
     * Host activities must implement this; onAttach throws if they don't, and the adapter receives
     * it to report item clicks.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int position, MessageContent.MesssageItem item);
    }

    @SuppressWarnings("unused")
    public static MessageFragment newInstance(int columnCount) {
        // Arguments are put in a Bundle so the column count survives the framework recreating the
        // fragment through the empty constructor.
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取设备消息记录
     *
     * @param selectDeviceId 选择的设备数据
     * @param selectDate     选择的日期
     * @param selectType     选择的类型
     * @param deviceIdArray  设备列表
     * @param isRefresh      是否刷新
     */
    private void requestUrl(String selectDeviceId, String selectDate, String selectType, String[] deviceIdArray, Boolean isRefresh) {
        // Credentials come from shared preferences; app_aid and devUid stay empty when no device
        // is bound.
        String app_uid = YDPreferences.get().getAppUid();
        String app_envid = YDPreferences.get().getAppEnvid();
        String token = YDPreferences.get().getToken();

        String devUid = "";
        String app_aid = "";
        if (mBindDevice != null) {
            app_aid = mBindDevice.getBindDeviceData().getApp_aid();
            devUid = mBindDevice.getBindDeviceData().getDev_uid();
        }

        // 【App按时间戳批量获取服务端文件列表记录】
        int timestamp = (int) (new Date().getTime() / 1000) - 1296000;
        List<AccessTimeBean> accessTimeBeanList = new ArrayList<>();
        // The start time defaults to now minus 1296000 seconds (15 days). If the database holds an
        // access time for this device, the first entry returned is used instead and firstTime
        // becomes false. At an empty reply, firstTime decides whether the empty view is shown at
        // once or stored rows are queried.
        accessTimeBeanList = db.findNewestAccessTime(devUid);
        Logger.ee("MessageFragment requestUrl refresh accessTimeBeanList.size():" + accessTimeBeanList.size());
        Boolean firstTime = true;

        if (accessTimeBeanList.size() > 0) {
            firstTime = false;
            timestamp = (int) accessTimeBeanList.get(0).getLast_access_time();
        }
        Logger.ee("MessageFragment requestUrl timestamp:" + timestamp);

        // isRefresh and firstTime travel unchanged through every chained request, so all pages of
        // one reply chain finish the same way.
        initDbHttpost(app_uid, app_envid, token, app_aid, devUid, timestamp, selectDeviceId, selectDate, selectType, deviceIdArray, isRefresh, firstTime);
    }

    /**
     * 显示所有消息
     *
     * @param selectDeviceId 选择的设备数据
     * @param selectDate     选择的日期
     * @param selectType     选择的类型
     * @param deviceIdArray  设备列表
     */
    final void showFileInfo(String selectDeviceId, String selectDate, String selectType, String[] deviceIdArray) {
        // Rebuilds ITEMS from initFileInfoList on every call, so callers must update that list
        // first; selectMsg then applies the filter.
        Logger.ee("MessageFragment showFileInfo start ");
        String[] dateArray = getResources().getStringArray(R.array.message_date_list_values);
        String[] typeArray = getResources().getStringArray(R.array.message_type_list_values);
        // The static MessageContent lists are shared with the adapter, so they are cleared in
        // place rather than replaced.
        urlList.clear();
        MessageContent.ITEMS.clear();
        MessageContent.SELECT_ITEMS.clear();

        for (FileInfoBean fileInfoBean : initFileInfoList) {
            // A device without a saved nickname shows the default device name string.
            String deviceNickName = SPreferences.get(getActivity().getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + fileInfoBean.getDev_uid());
            if (deviceNickName == null) {
                deviceNickName = getResources().getString(R.string.default_device_name);
            }
            fileInfoBean.setDeviceNickName(deviceNickName);

            // createMessageItem may return null, in which case the row is left out of ITEMS.
            MessageContent.MesssageItem messageItem2 = MessageContent.createMessageItem(getActivity().getApplicationContext(), fileInfoBean,
                    getString(R.string.message_all_device), getString(R.string.all_time), getString(R.string.all_type),
                    dateArray, typeArray, deviceIdArray);

            if (messageItem2 != null) {
                MessageContent.addItem(messageItem2);
            }
            urlList.add(fileInfoBean.getUrl());
        }

        // No items at all: the list is hidden and the no-message art and text are shown.
        if (MessageContent.ITEMS.size() == 0) {
            mRecycleView.setVisibility(View.GONE);
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.GONE);
            image_no_msg.setVisibility(View.VISIBLE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getResources().getString(R.string.message_no_msg));
        }
        Logger.ee("AppDownloadReq MessageContent.ITEMS.size(): " + MessageContent.ITEMS.size());

        // selectMsg also records the filter values into the fields used by later refreshes and
        // load-more.
        selectMsg(selectDeviceId, selectDate, selectType, deviceIdArray);
    }

    /**
     * 显示没消息还是没设备界面
     */
    final void showNoMsgOrNoDevice() {
        // Chooses between the no-message and no-device art by whether a device is bound; hiding
        // the list is left to the caller.
        if (mBindDevice != null) {
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.GONE);
            image_no_msg.setVisibility(View.VISIBLE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getResources().getString(R.string.message_no_msg));
        } else {
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.VISIBLE);
            image_no_msg.setVisibility(View.GONE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getResources().getString(R.string.message_no_device));
        }
    }

    //请求服务端文件列表并存入数据库，满500条时继续按时间戳拉取
    final void initDbHttpost(final String app_uid, final String app_envid, final String token, final String app_aid, final String devUid,
                             final Integer timestamp, final String selectDeviceId, final String selectDate, final String selectType,
                             final String[] deviceIdArray, final Boolean isRefresh, final Boolean firstTime) {

        // Builds the request from the given credentials and start timestamp. The reply is handled
        // on the UI thread, so the database and views are touched there.
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance(getContext());
        AppShareDeviceParams appShareDeviceParams = new AppShareDeviceParams();
        appShareDeviceParams.setApp_uid(app_uid);
        appShareDeviceParams.setApp_envid(app_envid);
        appShareDeviceParams.setToken(token);
        appShareDeviceParams.setApp_aid(app_aid);
        appShareDeviceParams.setDev_uid(devUid);
        appShareDeviceParams.setTime_stamp(timestamp);

        Logger.ee("MessageFragment initDbHttpost 0");
        okHttpUtils.post(appShareDeviceParams, "api/v2/AppDownloadFileReq", new OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // A network failure only stops the refresh spinner; no access time is saved, so
                // the next request starts from the same time.
                mSwipRefreshLayout.finishRefresh();
                Logger.ee("MessageFragment initDbHttpost onFailure " + e.toString());
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Returns when the fragment is no longer attached, since there is no activity to
                // post to.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroyView nulls db, so replies arriving after the view is gone stop
                        // here.
                        if (db == null || getActivity() == null) {
                            return;
                        }
                        Logger.ee("MessageFragment initDbHttpost 1");
                        AppDownloadFileEntity appDownloadFileEntity = new AppDownloadFileEntity();
                        try {
                            // Seconds since the epoch, the same unit as the request timestamp.
                            Long lastTime = (new Date().getTime() / 1000);
                            AccessTimeBean accessTimeBean = new AccessTimeBean();
                            accessTimeBean.setDev_uid(devUid);
                            accessTimeBean.setLast_access_time(lastTime);
                            // The access time is saved only once the last page of a reply chain
                            // has been read, so an error reply, a parse failure or a failed chained
                            // page keeps the earlier start. The value is in seconds, the same unit
                            // as the timestamps sent to the server.

                            int errcode = data.getInt("errcode");
                            // A missing key throws JSONException, which the catch below turns into
                            // a log line and a stopped spinner.
                            String errmsg = data.getString("errmsg");
                            JSONObject contentEntity = data.getJSONObject("content");
                            int fileNum = contentEntity.getInt("num");

                            AppDownloadFileEntity.Content content = new AppDownloadFileEntity.Content();
                            content.setNum(fileNum);
                            List<AppDownloadFileEntity.FileInfo> appDownloadFileEntityList = new ArrayList<>();
                            // Cleared here because showFileInfo refills it from initFileInfoList.
                            urlList.clear();

                            appDownloadFileEntity.setErrcode(errcode);
                            appDownloadFileEntity.setErrmsg(errmsg);

                            // An empty reply still records the access time, so the next request
                            // starts from now instead of the older start.
                            if (fileNum == 0) {
                                Logger.ee("MessageFragment initDbHttpost 2");
                                content.setList(appDownloadFileEntityList);
                                appDownloadFileEntity.setContent(content);
                                db.addAccessTime(accessTimeBean);

                                // With no earlier access time there are no stored rows to show, so
                                // the empty state is shown directly.
                                if (firstTime) {
                                    if (mSwipRefreshLayout != null) {
                                        mSwipRefreshLayout.finishRefresh();
                                    }
                                    mRecycleView.setVisibility(View.GONE);
                                    showNoMsgOrNoDevice();
                                } else {
                                    if (mSwipRefreshLayout != null) {
                                        mSwipRefreshLayout.finishRefresh();
                                    }

                                    // A non-refresh call rereads the first page with the current
                                    // filters; a refresh keeps the list already shown.
                                    if (!isRefresh) {
                                        //重新赋值SqlString
                                        initSql(selectDeviceId, selectDate, selectType);
                                        initFileInfoList = db.findNewest50FileInfos(selectDeviceIdSql, dateSql, "" + date_start_stamp,
                                                "" + date_end_stamp, typeSql, deviceIdArrayString.toString());
                                    }

                                    if (initFileInfoList.size() > 0) {
                                        Logger.ee("MessageFragment initDbHttpost fileNum == 0 initFileInfoList:" + initFileInfoList);
                                        // The last row becomes the cursor for the next load-more
                                        // page.
                                        lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
                                        showFileInfo(selectDeviceId, selectDate, selectType, deviceIdArray);
                                    } else {
                                        mRecycleView.setVisibility(View.GONE);
                                        showNoMsgOrNoDevice();
                                    }
                                }
                            } else {
                                Logger.ee("MessageFragment initDbHttpost 3");
                                mNoMessageView.setVisibility(View.GONE);
                                mRecycleView.setVisibility(View.VISIBLE);
                                // The list is a JSON object keyed by file number, and each key is
                                // copied into its record.
                                JSONObject list = contentEntity.getJSONObject("list");
                                Iterator<String> iterator = list.keys();

                                List<FileInfoBean> fileInfoList = new ArrayList<>();

                                while (iterator.hasNext()) {
                                    String fileNumber = iterator.next();
                                    JSONObject jsonObject = list.getJSONObject(fileNumber);
                                    AppDownloadFileEntity.FileInfo fileInfo = GsonUtils.fromJson(jsonObject.toString(), AppDownloadFileEntity.FileInfo.class);
                                    fileInfo.setFileNumber(fileNumber);
                                    // Without a source file name, the last 13 characters of the
                                    // URL are used; for a 40-character URL that is substring(27,
                                    // 40). A URL shorter than that throws, which the catch
                                    // handles.
                                    if (fileInfo.getSrc_filename() == null) {
                                        fileInfo.setSrc_filename(fileInfo.getUrl().substring(fileInfo.getUrl().length() - 13, fileInfo.getUrl().length()));
                                    }

                                    String deviceNickName = SPreferences.get(getActivity().getApplicationContext()).getDeviceNickName(DEVICE_NICK_NAME + fileInfo.getDev_uid());
                                    if (deviceNickName == null) {
                                        deviceNickName = getResources().getString(R.string.default_device_name);
                                    }
                                    fileInfo.setDeviceNickName(deviceNickName);

                                    appDownloadFileEntityList.add(fileInfo);

                                    // Copies the parsed fields into a database bean; has_read "0"
                                    // marks every newly stored row as unread.
                                    FileInfoBean fileInfoBean = new FileInfoBean();
                                    fileInfoBean.setFileNumber(fileInfo.getFileNumber());
                                    fileInfoBean.setDev_uid(fileInfo.getDev_uid());
                                    fileInfoBean.setUpload_date(fileInfo.getUpload_date());
                                    fileInfoBean.setSrc_filename(fileInfo.getSrc_filename());
                                    fileInfoBean.setUrl(fileInfo.getUrl());
                                    fileInfoBean.setMsg_type(fileInfo.getMsg_type());
                                    fileInfoBean.setFile_type(fileInfo.getFile_type());
                                    fileInfoBean.setFrom_where(fileInfo.getFrom_where());
                                    fileInfoBean.setFrom_id(fileInfo.getFrom_id());
                                    fileInfoBean.setHas_read("0");

                                    fileInfoList.add(fileInfoBean);
                                }

                                if (fileInfoList.size() > 0) {
                                    // The whole page is stored in one batch call.
                                    db.addMultiFileInfo(fileInfoList);
                                }

                                if (fileNum == LIMIT_FILE_NUM) {
                                    Logger.ee("MessageFragment initDbHttpost fileNum=" + LIMIT_FILE_NUM);
                                    // The next start is kept in a local, so a later reply cannot
                                    // change it before the new thread reads it.
                                    final int nextTimestamp = contentEntity.getInt("timestamp_end");
                                    // Recorded for reference; the chained request reads
                                    // nextTimestamp.
                                    timestamp_start = nextTimestamp;

                                    // The next page is requested from a new thread with the same
                                    // filters and flags. The access time is not saved in this
                                    // branch, only at the last page.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            final int timestamp = nextTimestamp;
                                            initDbHttpost(app_uid, app_envid, token, app_aid, devUid, timestamp, selectDeviceId, selectDate, selectType, deviceIdArray, isRefresh, firstTime);
                                        }
                                    }.start();
                                } else {
                                    // Last page: the access time is saved and the SQL filters
                                    // rebuilt before any query.
                                    db.addAccessTime(accessTimeBean);
                                    //重新赋值SqlString
                                    initSql(selectDeviceId, selectDate, selectType);

                                    if (!isRefresh) {
                                        initFileInfoList = db.findNewest50FileInfos(selectDeviceIdSql, dateSql, "" + date_start_stamp,
                                                "" + date_end_stamp, typeSql, deviceIdArrayString.toString());
                                    } else {
                                        // Refresh merges rows instead of replacing them. Rows
                                        // found for the start timestamp whose file number is
                                        // already shown are dropped, and the rest go in front. For
                                        // example, shown 5,4,3 and found 7,6,5 give 7,6,5,4,3.
                                        List<FileInfoBean> fileInfoBeanTempList = new ArrayList<>();
                                        fileInfoBeanTempList = db.findRefreshFileInfos(timestamp, selectDeviceIdSql, dateSql,
                                                "" + date_start_stamp, "" + date_end_stamp, typeSql, deviceIdArrayString.toString());
                                        Set<String> shownNumbers = new HashSet<>();
                                        for (FileInfoBean shown : initFileInfoList) {
                                            shownNumbers.add(shown.getFileNumber());
                                        }
                                        List<FileInfoBean> mergedList = new ArrayList<>();
                                        for (FileInfoBean fresh : fileInfoBeanTempList) {
                                            if (!shownNumbers.contains(fresh.getFileNumber())) {
                                                mergedList.add(fresh);
                                            }
                                        }
                                        mergedList.addAll(initFileInfoList);
                                        initFileInfoList = mergedList;
                                    }
                                    Logger.ee("MessageFragment initDbHttpost initFileInfoList.size():" + initFileInfoList.size());
                                    if (mSwipRefreshLayout != null) {
                                        mSwipRefreshLayout.finishRefresh();
                                    }
                                    // An empty result leaves the current view as it is.
                                    if (initFileInfoList.size() > 0) {
                                        lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
                                        showFileInfo(selectDeviceId, selectDate, selectType, deviceIdArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.ee("MessageFragment initDbHttpost JsonReader error " + e.toString() + "");
                            if (mSwipRefreshLayout != null) {
                                mSwipRefreshLayout.finishRefresh();
                            }
                        }
                    }
                });
            }
        });
    }

    //重新赋值SqlString
    final void initSql(String selectDeviceId, String date, String type) {
        // Reads the field deviceIdArray, not a parameter, so setBindDevice or selectMsg must have
        // set it first.
        deviceIdArrayString = new StringBuffer();
        if (selectDeviceId.equals(getResources().getString(R.string.message_all_device))) {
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

        // The first date value means all dates. An empty date changes neither dateSql nor the
        // stamps, so earlier values stay in force.
        if (date.equals(getResources().getStringArray(R.array.message_date_list_values)[0])) {
            dateSql = "all";
        } else if (!date.isEmpty()) {
            dateSql = date;
            // The chosen day gets the current year and the year string prefixed, then is parsed
            // with the resource format. Its 00:00:00 and 23:59:59 times, divided by 1000, give a
            // range 86399 seconds wide.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            String year = formatter.format(new Date());
            String select_date = year + getResources().getString(R.string.year) + dateSql;
            date_start_stamp = getStringToDate(select_date + " 00:00:00", getResources().getString(R.string.date_stamp_format)) / 1000;
            date_end_stamp = getStringToDate(select_date + " 23:59:59", getResources().getString(R.string.date_stamp_format)) / 1000;
            Logger.ee("MessageFragment selectDeviceMsg select_date:" + select_date + " date_start_stamp:" + date_start_stamp + " date_end_stamp:" + date_end_stamp);
        }

        String[] typeArray = getResources().getStringArray(R.array.message_type_list_values);
        // Types are matched by position in the resource array: index 0 is all, 1 alarm, 2 call, 3
        // InnerCall, and any other value maps to others.
        if (type.equals(typeArray[0])) {
            typeSql = "all";
        } else if (type.equals(typeArray[1])) {
            typeSql = "alarm";
        } else if (type.equals(typeArray[2])) {
            typeSql = "call";
        } else if (type.equals(typeArray[3])) {
            typeSql = "InnerCall";
        } else {
            typeSql = "others";
        }
        Logger.ee("MessageFragment selectDeviceMsg selectDeviceIdSql:" + selectDeviceIdSql + " dateSql:" + dateSql + " typeSql:" + typeSql);
    }

    /**
     * 将字符串转为时间戳
     *
     * @param createTime 日期
     * @param fomatter   时间戳类型
     * @return 时间戳
     */
    public static long getStringToDate(String createTime, String fomatter) {
        // If parsing fails, date keeps the current time from new Date(), so the caller receives
        // now in milliseconds.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(fomatter);
        Date date = new Date();
        try {
            date = sdf.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host activities that don't implement the listener fail here with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        preferences = SPreferences.get(context);
        // A second preferences store is keyed by the saved phone number; setBindDevice only
        // requests data once preferences is set here.
        phonePreferences = SPreferences.get(context, preferences.getPhoneNumber());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filter defaults apply only when no value was stored earlier through setBindDevice or
        // selectMsg.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        if (selectDeviceId == null)   //未选择时默认为“所有设备”
            selectDeviceId = getResources().getString(R.string.message_all_device);
        if (selectType == null)
            selectType = getResources().getString(R.string.all_type);
        if (selectDate == null)
            selectDate = getResources().getString(R.string.all_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        // Set the adapter
        mRecycleView = view.findViewById(R.id.list);
        // The layout manager is kept in a field because onScrolled asks it for the last visible
        // position.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecycleView.setLayoutManager(linearLayoutManager);

        //没消息提示界面
        mNoMessageView = view.findViewById(R.id.no_message_view);
        image_no_device = view.findViewById(R.id.image_no_device);
        image_no_msg = view.findViewById(R.id.image_no_msg);
        no_message_view_text = view.findViewById(R.id.no_message_view_text);

        mSwipRefreshLayout = view.findViewById(R.id.swip_refresh_layout);

        // The adapter holds the static SELECT_ITEMS list itself; selectMsg fills it in place and
        // calls notifyDataSetChanged.
        mMessageAdapter = new MymessageRecyclerViewAdapter(MessageContent.SELECT_ITEMS, mListener);
        mRecycleView.setAdapter(mMessageAdapter);

        //监听RecyclerView滑动状态判断是否到底了
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /**
                 * newState 为 0 时表示屏幕停止滚动
                 */
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mMessageAdapter.getItemCount()) {
                    if (!isLoading) {
                        Logger.ee("onScrollStateChanged: 进来了");
                        Logger.ee("onScrollStateChanged all_msg_over: " + all_msg_over);

                        if (!all_msg_over) {
                            isLoading = true;
                            // The footer shows the loading state during the 500 ms delay before
                            // getData runs on the main thread.
                            mMessageAdapter.changeState(MymessageRecyclerViewAdapter.LOADING_MORE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The database may have been closed during the delay;
                                    // isLoading is cleared so later scrolls can try again.
                                    if (db == null) {
                                        isLoading = false;
                                        return;
                                    }
                                    getData();
                                }
                            }, 500);
                        } else {
                            // Once all rows have been read, reaching the end only shows the
                            // no-more footer.
                            mMessageAdapter.changeState(MymessageRecyclerViewAdapter.NO_MORE);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        return view;
    }

    //上拉加载更多数据
    private void getData() {
        Logger.ee("getData: 进来了");
        List<FileInfoBean> upPullFileInfoList = new ArrayList<>();
        // Fetches the rows after the cursor with the filters last set by initSql; fewer than 50
        // rows means there is nothing further to load.
        upPullFileInfoList = db.findBehind50FileInfo(lastShowFileNumber, selectDeviceIdSql, dateSql,
                "" + date_start_stamp, "" + date_end_stamp, typeSql, deviceIdArrayString.toString());

        Logger.ee("getData lastShowFileNumber:" + lastShowFileNumber + " upPullFileInfoList:" + upPullFileInfoList);
        if (upPullFileInfoList.size() < 50) {
            all_msg_over = true;
            mMessageAdapter.changeState(MymessageRecyclerViewAdapter.NO_MORE);
        }
        // Appends the page and moves the cursor to its last row, then rebuilds and refilters the
        // whole list through showFileInfo.
        initFileInfoList.addAll(upPullFileInfoList);

        if (initFileInfoList.size() > 0) {
            lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
            if (mSwipRefreshLayout != null) {
                mSwipRefreshLayout.finishRefresh();
            }
            showFileInfo(selectDeviceId, selectDate, selectType, deviceIdArray);
        }
        // Cleared even when the page was empty, so the next scroll stop can trigger again.
        isLoading = false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The database is closed and the field nulled so pending replies and delayed loads can see
        // it is gone.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    public void initSmartRefreshLayout() {
        // requireNonNull throws if the fragment is not attached to an activity.
        ClassicsHeader mClassicsHeader = new ClassicsHeader(Objects.requireNonNull(getActivity()));
        mClassicsHeader.setPrimaryColor(getActivity().getResources().getColor(R.color.colorPrimary));
        mClassicsHeader.setAccentColor(getActivity().getResources().getColor(R.color.color_update));

        mClassicsHeader.getLastUpdateText().setTextColor(getActivity().getResources().getColor(R.color.color_update));
        mClassicsHeader.setTextSizeTitle(12.0F);
        mClassicsHeader.setTextSizeTime(12.0F);

        mSwipRefreshLayout.setRefreshHeader(mClassicsHeader);
        mSwipRefreshLayout.setOnRefreshListener(this);
        // Enables the load-more mode of the refresh layout; paging itself comes from the scroll
        // listener.
        if (mSwipRefreshLayout != null) {
            mSwipRefreshLayout.setEnableLoadMore(true);//启用加载
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRequestError(String url, String errorMsg) {

    }

    @Override
    public void onRequestSuccess() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh makes load-more possible again.
        all_msg_over = false;

        //下拉后先刷新，再将最新一批未显示数据从数据库中查出，合并后并显示
        mNoMessageView.setVisibility(View.GONE);
        Logger.ee("MessageFragment onRefresh selectDeviceId:" + selectDeviceId + " selectDate:" + selectDate + " selectType:" + selectType + " deviceIdArray.length:" + deviceIdArray.length);
        Logger.ee("mDeviceList.size():" + mDeviceList.size());

        // With no devices, the no-device state is shown and the spinner stopped without any
        // request.
        if (mDeviceList.size() == 0) {
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.VISIBLE);
            image_no_msg.setVisibility(View.GONE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getResources().getString(R.string.message_no_device));

            if (mSwipRefreshLayout != null) {
                mSwipRefreshLayout.finishRefresh();
            }
        } else {
            // One request is sent per device. mBindDevice is set just before each call because
            // requestUrl reads it synchronously, and each reply stops the spinner on its own.
            for (int i = 1; i <= mDeviceList.size(); i++) {
                mBindDevice = mDeviceList.get(i - 1);
                requestUrl(selectDeviceId, selectDate, selectType, deviceIdArray, true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the refresh listener, asks for storage permission, then builds the refresh header.
        mSwipRefreshLayout.setOnRefreshListener(this);
        verifyStoragePermissions(getActivity());
        initSmartRefreshLayout();
    }

    public void verifyStoragePermissions(Activity activity) {
        try {
            // Only the write permission is checked; a missing grant asks for both permissions
            // under REQUEST_EXTERNAL_STORAGE.
            int permission = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                androidx.core.app.ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            } else {
                Logger.dd("has permission.WRITE_EXTERNAL_STORAGE");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results carrying any other request code are ignored.
        Logger.dd("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));

        /**
         * 判断请求请求码，不同申请对应不同的码
         */
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            /**
             * 申请成功
             */
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
            /**
             * 申请拒绝
             */
            else {
                // A refusal only shows a toast; nothing is retried.
                Toast.makeText(getActivity(), getResources().getString(R.string.has_no_storage_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void selectDeviceMsg(String selectDeviceId, String date, String type, String[] deviceIdArray) {
        Logger.ee("MessageFragment selectDeviceMsg selectDeviceId:" + selectDeviceId + " date:" + date + " type:" + type + " deviceIdArray.length:" + deviceIdArray.length + "");
        // A new filter restarts paging; the SQL filters are rebuilt and the list replaced with the
        // first matching page.
        all_msg_over = false;
        initSql(selectDeviceId, date, type);

        List<FileInfoBean> fileInfoBeanTempList = new ArrayList<>();
        fileInfoBeanTempList = db.findSelect50FileInfo(selectDeviceIdSql, dateSql, "" + date_start_stamp,
                "" + date_end_stamp, typeSql, deviceIdArrayString.toString());
        initFileInfoList.clear();
        initFileInfoList.addAll(fileInfoBeanTempList);

        if (initFileInfoList.size() > 0) {
            // The cursor moves only for a non-empty page; otherwise the earlier cursor remains.
            lastShowFileNumber = initFileInfoList.get(initFileInfoList.size() - 1).getFileNumber();
        }
        showFileInfo(selectDeviceId, date, type, deviceIdArray);
    }

    /**
     * 根据不同条件选择对应的消息列表
     *
     * @param selectDeviceId 选择的设备ID
     * @param selectDate     选择的时间
     * @param selectType     选择的消息类型
     * @param deviceIdArray  设备列表
     */
    public void selectMsg(String selectDeviceId, String selectDate, String selectType, String[] deviceIdArray) {
        Logger.ee("MessageFragment selectMsg selectDeviceId:" + selectDeviceId + " date:" + selectDate + " type:" + selectType + " deviceIdArray.length:" + deviceIdArray.length + "");
        //记录本次选择的条件
        this.selectDeviceId = selectDeviceId;
        this.selectDate = selectDate;
        this.selectType = selectType;
        this.deviceIdArray = deviceIdArray;

        // Filters ITEMS into SELECT_ITEMS; selectMessageItem returns null for items that don't
        // match.
        MessageContent.SELECT_ITEMS.clear();
        String[] dateArray = getResources().getStringArray(R.array.message_date_list_values);
        String[] typeArray = getResources().getStringArray(R.array.message_type_list_values);

        for (MessageContent.MesssageItem messageItem : MessageContent.ITEMS) {
            MessageContent.MesssageItem messageItemSelect = MessageContent.selectMessageItem(messageItem, selectDeviceId, selectDate, selectType, dateArray, typeArray, deviceIdArray);
            if (messageItemSelect != null) {
                MessageContent.addSelectItem(messageItemSelect);
            }
        }

        if (MessageContent.SELECT_ITEMS.size() == 0) {
            mRecycleView.setVisibility(View.GONE);
            mNoMessageView.setVisibility(View.VISIBLE);
            image_no_device.setVisibility(View.GONE);
            image_no_msg.setVisibility(View.VISIBLE);
            no_message_view_text.setVisibility(View.VISIBLE);
            no_message_view_text.setText(getResources().getString(R.string.message_no_msg));
        } else {
            mNoMessageView.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.VISIBLE);
            // The pull-up hint is shown only while rows may remain in the database.
            if (!all_msg_over) {
                mMessageAdapter.changeState(MymessageRecyclerViewAdapter.PLEASE_UP_PULL);
            }
        }
        mMessageAdapter.notifyDataSetChanged();
    }

    public void setBindDevice(DBServer db, DeviceEntity device, String selectDeviceId, String selectDate, String selectType, String[] deviceIdArray, List<DeviceEntity> deviceEntityList) {
        // The database is set first, since every later step of this method and each request uses
        // it.
        this.db = db;
        initFileInfoList.clear();
        all_msg_over = false;
        this.deviceIdArray = deviceIdArray;
        mDeviceList = deviceEntityList;

        // A null device with views created clears the lists, shows the no-device state and
        // returns. Before the views exist, the method continues with a null device.
        if (device == null) {
            if (mRecycleView != null && mNoMessageView != null) {
                MessageContent.ITEMS.clear();
                MessageContent.SELECT_ITEMS.clear();
                mMessageAdapter.notifyDataSetChanged();
                mRecycleView.setVisibility(View.GONE);
                mNoMessageView.setVisibility(View.VISIBLE);
                image_no_device.setVisibility(View.VISIBLE);
                image_no_msg.setVisibility(View.GONE);
                no_message_view_text.setVisibility(View.VISIBLE);
                no_message_view_text.setText(getResources().getString(R.string.message_no_device));

                return;
            }
        }
        this.mBindDevice = device;
        this.selectDeviceId = selectDeviceId;
        this.selectDate = selectDate;
        this.selectType = selectType;
        Logger.ii("MessageFragment setBindDevice ... preferences == null ? " + (preferences == null));

        // Rows and access times from before 15 days ago (1296000 seconds) are pruned before any
        // request.
        int timestamp = (int) (new Date().getTime() / 1000) - 1296000;
        db.clearOver15DaysFileInfo(timestamp + "");
        db.clearOver15DaysAccessTime(timestamp + "");
        // preferences is set in onAttach, so data is requested only while the fragment is
        // attached.
        if (preferences != null) {
            requestUrl(selectDeviceId, selectDate, selectType, deviceIdArray, false);
        }
    }

    public void setFileInfoHasRead(final int position, final MessageContent.MesssageItem messsageItem) {
        // The database update runs on a background thread while the in-memory flag is set right
        // away.
        new Thread() {
            @Override
            public void run() {
                db.setFileInfoHasRead(messsageItem.fileNumber);
            }
        }.start();
        // position must index initFileInfoList; the list is rebuilt so the item shows as read.
        initFileInfoList.get(position).setHas_read("1");
        showFileInfo(selectDeviceId, selectDate, selectType, deviceIdArray);
    }
}
