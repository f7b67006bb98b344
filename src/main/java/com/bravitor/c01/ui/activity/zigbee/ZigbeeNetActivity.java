/*
 * Runs the Zigbee networking flow for one lock as a sequence of pages in a CustomViewPager. The
 * lock arrives as a serialized intent extra and is saved and restored under the same key. The
 * lock's model decides the pages: any model other than "C1", or none, gets a battery page before
 * the MAC scan page. The battery page is given this activity as its NextStepListener. In this
 * code, page changes come only from switchToNextPage.
 */
package com.bravitor.c01.ui.activity.zigbee;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.customview.CustomViewPager;
import com.bravitor.c01.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.utils.Logger;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.ui.fragment.NextStepListener;
import com.bravitor.c01.ui.fragment.zigbee.ZigbeeBatteryFragment;
import com.bravitor.c01.ui.fragment.zigbee.ZigbeeScanMacFragment;

import java.util.ArrayList;
import java.util.List;

public class ZigbeeNetActivity extends BaseActivity implements NextStepListener {

    private CustomViewPager viewPager;

    private FragmentsAdapter adapter;

    private TitleBar titleBar;

    private Lock lock;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_zigbee_net, null);
    }

    @Override
    public void initView(View rootView) {
        Bundle b = getIntent().getExtras();
        // If extras exist but hold no lock, the screen closes at once. With no extras at all it
        // carries on with a null lock, and the adapter then logs an error and reports zero pages.
        if (b != null) {
            lock = (Lock) b.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
        }
        titleBar = getTitleBar();
        titleBar.setTitle(R.string.zigbee_net);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // setPagingEnabled(false) turns off the pager's own paging, so page moves come from
        // switchToNextPage calls made through the listener.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(1);// 加载到最大个数
        adapter = new FragmentsAdapter(getSupportFragmentManager(), lock);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    public void switchToNextPage() {
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();

            // Wraps around: from the last page it goes back to the first. For example, with two
            // pages index 1 becomes 0, and with the single C1 page the index stays at 0.
            if (index == adapter.getCount() - 1) {
                index = 0;
            } else {
                ++index;
            }
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Builds its page list once, in the constructor, from the lock's model. The list stays null
     * when the lock is null.
     */
    private final class FragmentsAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public FragmentsAdapter(FragmentManager fm, Lock lock) {
            super(fm);
            if (lock == null) {
                Logger.error("初始化FragmentsListAdapter时,lock = null");
            } else {
                String model = lock.getModel();
                fragments = new ArrayList<>();
                // Any model string other than exactly "C1", including null or empty, adds the
                // battery page first. The scan page is therefore index 1 for those models and
                // index 0 for C1.
                if (TextUtils.isEmpty(model) || !model.equals("C1")) {
                    ZigbeeBatteryFragment f1 = ZigbeeBatteryFragment.newInstance();
                    f1.setListener(ZigbeeNetActivity.this);
                    fragments.add(f1);
                }
                fragments.add(ZigbeeScanMacFragment.newInstance(lock));
            }
        }

        @Override
        public Fragment getItem(int position) {

            return getFragment(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        /**
         * Returns null for a position past the list's end, or when the list was never built;
         * getItem passes that null on.
         */
        public BaseFragment getFragment(int position) {
            if (fragments != null) {
                if (position < fragments.size()) {
                    return fragments.get(position);
                }
            }
            return null;
        }

    }

}
