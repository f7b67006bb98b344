/*
 * Drives Zigbee pairing for a lock as a two-page pager that the user cannot swipe. initView reads
 * the lock and gateway from the intent and then asks the server for the gateway's join-network
 * status. ZigbeeMatchStatusCallback answers by installing a ZigbeeFragmentAdapter. Its first page
 * is chosen by that status, and the bind page always comes second. Fragments given this activity
 * as listener call onTrigger to move on. The lock is kept across state saves so the pages can be
 * rebuilt with it.
 */
package com.bravitor.c01.ui.activity.net.zigbee;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitor.c01.R;
import com.bravitor.customview.CustomViewPager;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Gateway;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.c01.gateway.GatewayInfoFragment;
import com.bravitor.c01.lock.zigbee.ui.LockInfoFragment;
import com.bravitor.c01.lock.zigbee.ui.ZigbeeBindFragment;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ZigbeeNetActivity extends BaseActivity implements Callback {
    private TitleBar titleBar;
    /**
     * Package-visible so the status callback can pass it into the adapter; it is also saved and
     * restored with the instance state.
     */
    Lock lock;
    private Gateway gateway;
    /**
     * Null until ZigbeeMatchStatusCallback succeeds; onTrigger reads it.
     */
    ZigbeeNetActivity.ZigbeeFragmentAdapter adapter;
    CustomViewPager viewPager;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_net_match, null);
    }

    @Override
    public void initView(View view) {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            this.gateway = (Gateway) bundle.getSerializable("EXTRA_GATEWAY");
            // A missing lock ends the screen, because every page is built around it.
            if (this.lock == null) {
                this.finish();
                return;
            }
        }
        this.titleBar = this.initTitleBar();
        this.titleBar.setTitle(R.string.pairing);

        this.viewPager = (CustomViewPager) this.findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through onTrigger.
        this.viewPager.setPagingEnabled(false);
        this.viewPager.setOffscreenPageLimit(1);
        // The adapter is still null at this point; the status reply installs the real one.
        this.viewPager.setAdapter(this.adapter);

        requestJoinNetStatus();
    }

    private void requestJoinNetStatus() {

        StringBuilder path = new StringBuilder();
        path.append("/app/gateway/check/join/net/status/");
        // The gateway serial number ends the path, for example
        // "/app/gateway/check/join/net/status/" plus the serial.
        path.append(this.gateway.getSn());

        this.showDefaultProgress();
        HttpClient.get(path.toString(), UserSession.getToken(), new ZigbeeMatchStatusCallback(this, this));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Moves to the next page and wraps after the last one. With two pages, count is 1: page 0 goes
     * to 1, and page 1 goes back to 0.
     */
    @Override
    public void onTrigger() {
        if (this.viewPager != null) {
            int current = this.viewPager.getCurrentItem();
            int count = this.adapter.getCount() - 1;
            if (current != count) {
                current = current + 1;
            } else {
                current = 0;
            }

            this.viewPager.setCurrentItem(current);
        }
    }

    /**
     * Holds the pager's fragments, built once in the constructor: a status-dependent info page
     * followed by the bind page.
     */
    final class ZigbeeFragmentAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> pages;

        public ZigbeeFragmentAdapter(FragmentManager fm, Lock lock, int joinNetStatus) {
            super(fm);

            // When the lock is null, pages stays null, so getCount reports 0 and the pager shows
            // nothing.
            if (lock == null) {
                Logger2.error("Lock = null when initializing FragmentsListAdapter");
                return;
            }
            lock.getModel();
            pages = new ArrayList();
            // A status of 0 puts the lock info page first; any other value puts the gateway info
            // page first. Either one reports back through onTrigger.
            if (joinNetStatus == 0) {
                LockInfoFragment page21 = LockInfoFragment.newInstance(gateway);
                page21.setListener(ZigbeeNetActivity.this);
                pages.add(page21);
            } else {
                GatewayInfoFragment page21 = GatewayInfoFragment.newInstance(gateway);
                page21.setListener(ZigbeeNetActivity.this);
                pages.add(page21);
            }
            // The bind page gets no listener, so it does not call onTrigger itself.
            pages.add(ZigbeeBindFragment.newInstance(lock, gateway));
        }

        @Override
        public int getCount() {
            return this.pages != null ? this.pages.size() : 0;
        }

        @Override
        public BaseFragment getItem(int position) {
            // Positions past the end return null instead of throwing.
            return this.pages != null && position < this.pages.size() ? this.pages.get(position) : null;
        }
    }
}
