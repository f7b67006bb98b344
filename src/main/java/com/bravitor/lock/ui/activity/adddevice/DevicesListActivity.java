/*
 * Lists found locks sorted by signal strength and lets the user pick one to bind. The list arrives
 * as a sticky LockListHolder over EventBus. It is delivered when initView registers, and the
 * handler sets the title from the code and hands the locks to LockAdapter. The adapter copies the
 * locks, sorts them strongest first, and shows each with a name, a signal icon, nearby text and a
 * display form of its serial number. Tapping a row opens AddLockActivity with that Lock and closes
 * the list.
 */
package com.bravitor.lock.ui.activity.adddevice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.LockListHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.activity.addlock.AddLockActivity;
import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DevicesListActivity extends BaseActivity {
    private TitleBar titleBar;
    private ListView deviceListView;
    private LockAdapter adapter;
    /**
     * Shared by every setLocks call; it orders locks strongest signal first.
     */
    Comparator<Lock> rssiComparator=new RssiComparator(this);
    @Override
    public boolean hasTitleBar() {
        return true;
    }
    @Override
    public View createContentView() {
        return  View.inflate(this, R.layout.activity_device_list,null);
    }
    @Override
    public void initView(View fragmentContentView) {
        titleBar=initTitleBar();
        titleBar.setStyle(1);
        // Unregistering first leaves at most one registration when register runs below.
        EventBus.getDefault().unregister(this);
        deviceListView=findViewById(R.id.list_view);
        adapter=new LockAdapter();
        deviceListView.setAdapter(adapter);
        // Must come after titleBar and adapter are set, because EventBus delivers the sticky
        // LockListHolder during register and onEvent uses both.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        // Removes every sticky event, not only LockListHolder, so a screen that registers later
        // does not receive this list again.
        EventBus.getDefault().removeAllStickyEvents();
        super.onDestroy();
    }
    private class LockAdapter extends BaseAdapter implements View.OnClickListener{
        List<Lock> locks;
        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not alter
         * the rows. Null input gives an empty list. The sort and notifyDataSetChanged then refresh
         * the ListView.
         */
        public void setLocks(List<Lock> locks) {
            if(this.locks==null){
                this.locks=new ArrayList<>();
            }else{
                this.locks.clear();
            }
            if(locks!=null){
                this.locks.addAll(locks);
            }
            Collections.sort(this.locks,rssiComparator);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Returns zero until setLocks first runs, because locks stays null until then.
            return locks == null ? 0 : locks.size();
        }
        @Override
        public Lock getItem(int position) {
            return locks.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a view is inflated only when the given view is null, and the
            // ViewHolder in its tag holds the child views. The container's click listener is set
            // once, when the row is inflated.
            final Lock lock = locks.get(i);
            ViewHolder viewHolder; //使用ViewHolder显示复用
            if (view == null) {
                //如果ListView的item为空时（第一页时）createView
                view=View.inflate(DevicesListActivity.this,R.layout.listitem_unbind,null);
                viewHolder=new ViewHolder();
                viewHolder.container=view.findViewById(R.id.container);
                viewHolder.container.setOnClickListener(this);
                viewHolder.nameText=view.findViewById(R.id.lock_name);
                viewHolder.snText=view.findViewById(R.id.lock_sn);
                viewHolder.signalIcon=view.findViewById(R.id.ic_signal);
                viewHolder.statusText=view.findViewById(R.id.online_status);
                view.setTag(viewHolder);
            }else {
                //如果存在缓存
                viewHolder= (ViewHolder) view.getTag();
            }
            // device_type is looked up on every call because ViewHolder has no field for it.
            // Device type 1 shows the BLE icon; any other type, or a null lock, shows the Wi-Fi
            // icon.
            ImageView deviceType = view.findViewById(R.id.device_type);
            if(lock!=null&&lock.getDevice_type()==1){
                deviceType.setImageResource(R.drawable.ble_icon);
            }else{
                deviceType.setImageResource(R.drawable.wifi_icon);
            }
            if (lock != null) {
                // The Lock is stored on the container so that onClick can read back which row was
                // tapped, even after the row is reused.
                viewHolder.container.setTag(lock);//绑定数据
                viewHolder.nameText.setText(lock.getRemark());
                // Each bound is strictly greater-than. For example, -65 fails > -60 but passes >
                // -70, giving signal_strong2 and nearby. -85 gives signal_strong3 and not_nearby,
                // and -90 or lower falls through to not_online.
                if(lock.getRssi()>-60){  //都接近
                    viewHolder.signalIcon.setImageResource(R.drawable.signal_strong1);
                    viewHolder.statusText.setText(getResources().getString(R.string.nearby));
                }else if(lock.getRssi()>-70){ //都比较接近
                    viewHolder.signalIcon.setImageResource(R.drawable.signal_strong2);
                    viewHolder.statusText.setText(getResources().getString(R.string.nearby));
                }else if(lock.getRssi()>-80){
                    viewHolder.statusText.setText(getResources().getString(R.string.not_nearby));
                    viewHolder.signalIcon.setImageResource(R.drawable.signal_strong);
                }else if(lock.getRssi()>-90) {
                    viewHolder.statusText.setText(getResources().getString(R.string.not_nearby));
                    viewHolder.signalIcon.setImageResource(R.drawable.signal_strong3);
                }else{   //距离较远
                    viewHolder.statusText.setText(getResources().getString(R.string.not_online));
                    viewHolder.signalIcon.setImageResource(R.drawable.signal_strong4);
                }
                // Type 1 shows the serial unchanged; other types rewrite it for display.
                if(lock.getDevice_type()==1){
                    viewHolder.snText.setText(lock.getShowSn());  //显示SN编号
                } else {
                    String showSn = lock.getShowSn();
                    // Characters at indexes 3 to 6 choose the rule, so showSn needs at least seven
                    // characters. The first matching branch wins, and replace changes every
                    // occurrence in the whole string: XYZ5301234 has the window 5301, matches 530
                    // and becomes XYZ5031234. The 531 to 534 rules only change the string where
                    // the code is followed by three spaces.
                    String type = showSn.substring(3, 7);//SN编号第四位到第七位。
                    if (type.contains("530")) {
                        showSn = showSn.replace("530", "503");  //重命名
                    } else if (type.contains("531")) {
                        showSn = showSn.replace("531   ", "503-NB");
                    } else if (type.contains("532")) {
                        showSn = showSn.replace("532   ", "503-NT");
                    } else if (type.contains("533")) {
                        showSn = showSn.replace("533   ", "503-NM");
                    } else if (type.contains("534")) {
                        showSn = showSn.replace("534   ", "503-NU");
                    } else if (type.contains("C30")) {
                        showSn = showSn.replace("C30", "C3");
                    } else if (type.contains("C32")) {
                        showSn = showSn.replace("C32", "C3");
                    } else if (type.contains("E20")) {
                        showSn = showSn.replace("E20", "E2");
                    }
                    viewHolder.snText.setText(showSn);
                }
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.container:  //点击关联
                    Object object=view.getTag();
                    // Opens AddLockActivity with the tapped Lock as EXTRA_LOCK, then finishes this
                    // list so that Back does not return to it.
                    if(object!=null&&object instanceof Lock){
                        Lock lock= (Lock) object;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EXTRA_LOCK", lock);
                        openActivity(AddLockActivity.class, bundle);
                        finish();
                    }
                    break;
            }
        }
        /**
         * 列表每个model（存放绑定信息）
         */
        class ViewHolder{
            RelativeLayout container;
            TextView nameText;
            TextView snText;
            TextView statusText;
            ImageView signalIcon;
        }
    }
    @Subscribe(sticky = true)
    public void onEvent(LockListHolder lockListHolder){
        // Ignores events while titleBar is not yet set.
        if(titleBar==null){
            return;
        }
        // Code 0 titles the list as unbound devices and code 1 as the devices list. Both load the
        // locks the same way, and other codes change nothing.
        switch (lockListHolder.getCode()){
            case 0:
                titleBar.setTitle(getResources().getString(R.string.unbind_devices_list));
                adapter.setLocks(lockListHolder.getLocks());
                break;
            case 1:
                titleBar.setTitle(getResources().getString(R.string.title_devices_list));
                adapter.setLocks(lockListHolder.getLocks());
                break;
            default:
                break;
        }
    }
}
