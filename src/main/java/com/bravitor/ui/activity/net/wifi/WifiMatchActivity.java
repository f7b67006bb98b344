/*
 * Drives Wi-Fi setup for a lock as a four-page pager that the user cannot swipe: a Wi-Fi guide, a
 * smart-link page, a lock prompt and a gateway bind page. initView reads the lock and gateway from
 * the intent and asks the server for the gateway's join-network status. WifiMatchStatusCallback
 * answers by installing a WifiMatchFragmentAdapter. The first three pages call onTrigger to move
 * on, and the static pendingJump flag can make the next move skip straight to the bind page. The
 * lock is kept across state saves.
 */
package com.bravitor.ui.activity.net.wifi;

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
import com.bravitor.c01.pairing.GatewayBindFragment;
import com.bravitor.c01.pairing.LockPromptFragment;
import com.bravitor.c01.pairing.SmartLinkFragment;
import com.bravitor.c01.pairing.WifiGuideFragment;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class WifiMatchActivity extends BaseActivity implements Callback {
    private TitleBar titleBar;

    Lock lock;
    CustomViewPager viewPager;
    // 为true时下一步直接跳到第四个页面
    public static boolean pendingJump;

    private Gateway gateway;
    WifiMatchFragmentAdapter adapter;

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
            // A missing lock ends the screen, because the smart-link and bind pages need it.
            if (this.lock == null) {
                this.finish();
                return;
            }
        }

        this.titleBar = this.initTitleBar();
        this.titleBar.setTitle(R.string.wifi_net_config);

        this.viewPager = (CustomViewPager) this.findViewById(R.id.viewpager);
        this.viewPager.setPagingEnabled(false);
        // No adapter is set here; WifiMatchStatusCallback installs one once the status reply
        // arrives.
        this.viewPager.setOffscreenPageLimit(1);

        this.requestJoinNetStatus();
    }

    private void requestJoinNetStatus() {

        StringBuilder path = new StringBuilder();
        path.append("/app/gateway/check/join/net/status/");
        // The path ends with the gateway serial number, the same status endpoint the Zigbee flow
        // uses.
        path.append(this.gateway.getSn());

        this.showDefaultProgress();
        HttpClient.get(path.toString(), UserSession.getToken(), new WifiMatchStatusCallback(this, this));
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

    /**
     * With four pages, count is 3. From any earlier page, a set pendingJump sends the pager to
     * page 3 and clears the flag; otherwise the pager moves forward by one. From page 3, it wraps
     * to page 0. Example: on page 1 with the flag set, the pager goes to 3.
     */
    @Override
    public void onTrigger() {
        if (this.viewPager != null) {
            int current = this.viewPager.getCurrentItem();
            int count = this.adapter.getCount() - 1;
            if (current != count) {
                if (pendingJump) {
                    current = 3;
                    pendingJump = false;
                } else {
                    current = current + 1;
                }
            } else {
                current = 0;
            }
            this.viewPager.setCurrentItem(current);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    final class WifiMatchFragmentAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> pages;

        public WifiMatchFragmentAdapter(FragmentManager fm, Lock lock, int status) {
            super(fm);

            // When the lock is null, pages stays null, so the pager reports 0 pages.
            if (lock == null) {
                Logger2.error("Lock = null when initializing FragmentsListAdapter");
                return;
            }
            this.pages = new ArrayList();

            WifiGuideFragment page21 = WifiGuideFragment.newInstance(gateway);
            // The smart-link and bind pages take the activity's lock field, not the constructor's
            // lock argument.
            SmartLinkFragment page22 = SmartLinkFragment.newInstance(WifiMatchActivity.this.lock, gateway, 8);
            LockPromptFragment page23 = LockPromptFragment.newInstance();
            // Only these three pages report back through onTrigger; the bind page gets no
            // listener.
            page21.setListener(WifiMatchActivity.this);
            page22.setListener(WifiMatchActivity.this);
            page23.setListener(WifiMatchActivity.this);

            this.pages.add(page21);
            this.pages.add(page22);
            this.pages.add(page23);
            // This bind page sits at index 3, the page pendingJump jumps to.
            this.pages.add(GatewayBindFragment.newInstance(WifiMatchActivity.this.lock, gateway));
        }

        @Override
        public int getCount() {
            return this.pages == null ? 0 : this.pages.size();
        }

        @Override
        public BaseFragment getItem(int position) {
            return this.pages != null && position < this.pages.size() ? this.pages.get(position) : null;
        }
    }

}
