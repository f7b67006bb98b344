/*
 * Hosts a two-page pager for the NB one-step network join: an interaction page, then a
 * registration page built for the lock passed in the launching intent. The activity is the
 * interaction page's callback, and each onTrigger call moves the pager forward one page, wrapping
 * from the last page back to the first. The lock is read in initView from the intent extra and
 * saved and restored under the same key. The adapter is built once in initView with whatever lock
 * is known at that moment, so the pages depend on that lock having been read first.
 */
package com.bravitor.c01.ui.activity.net.nbiot;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitor.customview.CustomViewPager;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.pulllist.Callback;
import com.bravitor.c01.gateway.connect.InteractionFragment;
import com.bravitor.c01.gateway.connect.NbRegisterFragment;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * NB一键入网页面
 */
public class NbIotNetActivity extends BaseActivity implements Callback {

    private NbIotPagerAdapter adapter;
    private Lock lock;

    private TitleBar titleBar;
    private CustomViewPager viewPager;

    @Override
    public void onTrigger() {
        // viewPager stays null if initView finished early because the bundle had no lock, so a
        // trigger then does nothing.
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            // With two pages, index 0 moves to 1 and index 1, the last, wraps back to 0.
            if (index == adapter.getCount() - 1) {
                index = 0;
            } else {
                index += 1;
            }
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_nb_iot_net, null);
    }

    @Override
    public void initView(View contentView) {
        Bundle bundle = getIntent().getExtras();
        // When there is no bundle at all, the check is skipped and the adapter is built with a
        // null lock, which gives it zero pages.
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
        }
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.nb_iot_net_title);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // Paging is turned off on the custom pager; onTrigger is the place in this activity that
        // changes the page.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(1);
        adapter = new NbIotPagerAdapter(getSupportFragmentManager(), lock);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle opryState) {
        super.onRestoreInstanceState(opryState);
        if (opryState != null) {
            lock = (Lock) opryState.getSerializable("EXTRA_LOCK");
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
     * Keeps a fixed list of pages created once in the constructor; FragmentPagerAdapter only asks
     * getItem for positions below getCount.
     */
    private final class NbIotPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public NbIotPagerAdapter(FragmentManager fm, Lock lock) {
            super(fm);
            // With a null lock the list is never created, so getCount returns 0 and getItem() returns
            // null.
            if (lock == null) {
                Logger2.error("Lock = null when initializing FragmentsListAdapter");
                return;
            }
            this.fragments = new ArrayList<>();
            // The interaction page gets this activity as its Callback, and that is how onTrigger
            // is reached.
            InteractionFragment interactionFragment = InteractionFragment.newInstance();
            interactionFragment.setCallback(NbIotNetActivity.this);
            this.fragments.add(interactionFragment);
            this.fragments.add(NbRegisterFragment.newInstance(lock));
        }

        @Override
        public int getCount() {
            return (fragments != null) ? fragments.size() : 0;
        }

        @Override
        public BaseFragment getItem(int position) {
            // Any position past the end of the list, or any position at all when the list was
            // never built, returns null.
            if (fragments != null && position < fragments.size()) {
                return fragments.get(position);
            }
            return null;
        }
    }
}
