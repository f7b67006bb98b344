/*
 * Shows a list of locks, lets the user select one row, and reacts to relate/unlock events from the
 * event bus. initView reads the current lock from the intent and adds a refresh header to the
 * list. It then attaches the adapter and requests the list from the server, passing a callback
 * that holds this activity. The adapter and the activity share the locks list and
 * selectedPosition. setData refills the list, a row tap moves selectedPosition and redraws, and
 * getView checks only the row at that position. The countdown timer is driven only through
 * startTimer and cancelTimer.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.view.library.event.RelateOrUnLockEvent;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.NetworkUtils;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CatsListActivity extends BaseActivity {
    /**
     * Built with 5000, 1000 and a callback that holds this activity; startTimer restarts it and
     * cancelTimer stops it, and both skip a null timer.
     */
    private TimeoutTimer countDownTimer = new TimeoutTimer(5000, 1000, new CatsListCountdownCallback(this));
    LockListAdapter adapter;
    ListView listView;
    /**
     * Owned by the activity but filled only through the adapter's setData, which keeps the same
     * list object after the first call and only clears and refills it.
     */
    List<Lock> locks;

    /**
     * Holds no data of its own: every method reads the activity's locks list, and the adapter is
     * also the click listener for every row it inflates.
     */
    class LockListAdapter extends BaseAdapter implements View.OnClickListener {
        private LockListAdapter() {
        }

        /**
         * The list reference stays the same across calls; a null argument leaves an empty list.
         * Example: calling with three locks after a list of five leaves exactly three rows before
         * the redraw.
         */
        public void setData(List<Lock> list) {
            if (CatsListActivity.this.locks == null) {
                CatsListActivity.this.locks = new ArrayList<>();
            } else {
                CatsListActivity.this.locks.clear();
            }
            if (list != null) {
                CatsListActivity.this.locks.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // There are zero rows until the first setData call creates the list.
            if (CatsListActivity.this.locks == null) {
                return 0;
            }
            return CatsListActivity.this.locks.size();
        }

        @Override
        public Lock getItem(int i) {
            // Positions map straight onto the locks list, so an index outside its size throws.
            return CatsListActivity.this.locks.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so an id points at a different lock once setData
            // replaces the contents.
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Read first so that a null entry still gets a fresh or recycled row, left without
            // text or check updates.
            Lock lock = CatsListActivity.this.locks.get(i);
            ViewHolder viewHolder;
            // A row is inflated and wired only when no recycled view is offered; the holder cached
            // in the tag avoids repeated lookups, and the row click listener is attached once per
            // inflated row.
            if (view == null) {
                view = View.inflate(CatsListActivity.this, R.layout.item_baogeyan_list, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
                viewHolder.rowLayout = (RelativeLayout) view.findViewById(R.id.row_layout);
                viewHolder.rowLayout.setOnClickListener(this);
                viewHolder.remarkView = (TextView) view.findViewById(R.id.tv_remark);
                viewHolder.snView = (TextView) view.findViewById(R.id.tv_catEye_sn);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (lock != null) {
                viewHolder.remarkView.setText(lock.getRemark());
                viewHolder.snView.setText(lock.getShowSn());
                // The position is stored on the clickable layout so that onClick can tell which
                // row was tapped.
                viewHolder.rowLayout.setTag(i);
                // At most one row is checked, and with selectedPosition at -1 none is. Every
                // recycled row is set either way, so a stale check does not carry over.
                if (i == CatsListActivity.this.selectedPosition) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            // Without a network the tap only shows the no-network message. Tapping the already
            // selected row does nothing. Example: with selectedPosition 2, tapping row 0 sets it
            // to 0 and redraws the whole list to move the check.
            if (view.getId() == R.id.row_layout) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    CatsListActivity.this.showNoNetwork();
                } else if (CatsListActivity.this.selectedPosition != ((Integer) view.getTag()).intValue()) {
                    CatsListActivity.this.selectedPosition = ((Integer) view.getTag()).intValue();
                    notifyDataSetChanged();
                }
            }
        }

        class ViewHolder {
            CheckBox checkBox;
            RelativeLayout rowLayout;
            TextView remarkView;
            TextView snView;

            ViewHolder() {
            }
        }
    }

    View loadingView;

    Lock currentLock;
    /**
     * -1 means nothing is selected; otherwise it equals the adapter position of the checked row.
     */
    int selectedPosition = -1;
    String lockSn;
    private TitleBar titleBar;
    TextView unbindButton;

    /**
     * When offline it shows the message and sends nothing; otherwise it sends a GET with the
     * session token.
     */
    private void requestUnbindList() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        HttpClient.get("/app/pro/unBindCatEyeList", UserSession.getToken(), new CatsListLockCallback(this, this));
    }

    public void cancelTimer() {
        TimeoutTimer timeoutTimer = this.countDownTimer;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    @Override
    public void initView(View view) {
        // If extras exist but hold no lock, the screen closes. If there are no extras at all, it
        // goes on with currentLock left null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.currentLock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (this.currentLock == null) {
                finish();
                return;
            }
        }
        this.titleBar = initTitleBar();
        this.titleBar.setStyle(1);
        this.titleBar.setTitle(R.string.change_bind_cat_eye);
        this.loadingView = findViewById(R.id.view_loading);
        this.listView = (ListView) findViewById(R.id.listView);
        // The header is added before setAdapter, which older Android versions require.
        View inflate = View.inflate(this, R.layout.foot_item_refresh_catseye, null);
        this.listView.addHeaderView(inflate);
        this.adapter = new LockListAdapter();
        this.listView.setAdapter(this.adapter);
        // The request goes out before the unbind button is looked up; the button starts hidden and
        // gets its click listener here.
        requestUnbindList();
        this.unbindButton = (TextView) findViewById(R.id.btn_unbind);
        this.unbindButton.setVisibility(View.GONE);
        this.unbindButton.setOnClickListener(new CatsListRelateClickListener(this));
    }

    @Subscribe
    public void onEventMainThread(RelateOrUnLockEvent relateOrUnLockEvent) {
        // The event is handed, together with this activity, to a runnable posted to the UI thread.
        runOnUiThread(new RelateResultRunnable(this, relateOrUnLockEvent));
    }

    public void startTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.restart();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_choose_catseye, null);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
