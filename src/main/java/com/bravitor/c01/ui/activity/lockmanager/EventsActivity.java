/*
 * Presents a lock's events as three tabs over a pager that cannot be swiped, so the tab labels are
 * the only way to change page. initView reads the lock from the "EXTRA_LOCK" extra before building
 * the adapter, which hands that lock to each of the three fragments it creates. A tab tap moves
 * the pager, recolours the labels, swaps the indicator bars and calls onReload on that page's
 * fragment. The visible indicator is the only record of the current tab, and the lock is saved to
 * and read back from instance state under the same key.
 */
package com.bravitor.c01.ui.activity.lockmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitor.c01.R;
import com.bravitor.customview.CustomViewPager;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.pulllist.DialogBaseFragment;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.fragment.event.AlarmFragment;
import com.bravitor.c01.ui.fragment.event.EventFragment;
import com.bravitor.c01.ui.fragment.event.EventListFragment;

import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private CustomViewPager viewPager;
    private EventsPagerAdapter pagerAdapter;

    /**
     * Labels and indicator bars pair by position with pager pages 0, 1 and 2; exactly one
     * indicator is VISIBLE at a time, and onClick reads that to tell which tab is current.
     */
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private View firstIndicator;
    private View secondIndicator;
    private View thirdIndicator;

    /**
     * Stays null when the intent carries no extras, and the fragments are then created with a null
     * lock.
     */
    private Lock lock;

    @Override
    public View createContentView() {
        View layout = View.inflate(this, R.layout.activity_events_list, null);
        return layout;
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
        }

        titleBar =initTitleBar();
        titleBar.setTitle(R.string.header_title_log);
        titleBar.setStyle(1);

        viewPager = (CustomViewPager) findViewById(R.id.history_pager);
        // With swiping off, page changes happen only through onClick; one page on each side is
        // kept alive.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(1);
        // Must follow reading the lock, because the adapter builds all its fragments in its
        // constructor from the lock passed here.
        pagerAdapter = new EventsPagerAdapter(getSupportFragmentManager(), lock);
        viewPager.setAdapter(pagerAdapter);

        firstTab = (TextView) findViewById(R.id.nav_unlock_text);
        firstTab.setOnClickListener(this);

        secondTab = (TextView) findViewById(R.id.nav_alarm_text);
        secondTab.setOnClickListener(this);

        thirdTab = (TextView) findViewById(R.id.nav_other_text);
        thirdTab.setOnClickListener(this);

        firstIndicator = findViewById(R.id.nav_unlock_indicator);
        secondIndicator = findViewById(R.id.nav_alarm_indicator);
        thirdIndicator = findViewById(R.id.nav_other_indicator);

        // Starts on the first tab, matching the pager's initial item 0.
        firstIndicator.setVisibility(View.VISIBLE);
        secondIndicator.setVisibility(View.GONE);
        thirdIndicator.setVisibility(View.GONE);
        // getItem returns the adapter's own instance from its list, so this reload reaches the
        // fragment the pager was given; the null check covers an out-of-range position.
        DialogBaseFragment fragment = pagerAdapter.getItem(0);
        if (fragment != null) {
            fragment.onReload();
        }
    }

    @Override
    public void onClick(View view) {
        // All three cases take the same steps for positions 0, 1 and 2; tapping the tab whose
        // indicator is already visible returns early, so the current page is not reloaded again.
        switch (view.getId()) {
            case R.id.nav_unlock_text: {
                if (firstIndicator.getVisibility() == View.VISIBLE) {
                    return;
                }

                firstTab.setTextColor(getResources().getColor(R.color.theme_color));

                secondTab.setTextColor(getResources().getColor(R.color.default_font_color));
                thirdTab.setTextColor(getResources().getColor(R.color.default_font_color));


                DialogBaseFragment fragment = pagerAdapter.getItem(0);
                // The page is switched before onReload is called on that page's fragment.
                viewPager.setCurrentItem(0);
                if (fragment != null) {
                    fragment.onReload();
                }

                firstIndicator.setVisibility(View.VISIBLE);
                secondIndicator.setVisibility(View.GONE);
                thirdIndicator.setVisibility(View.GONE);
            }
            break;
            case R.id.nav_alarm_text: {
                if (secondIndicator.getVisibility() == View.VISIBLE) {
                    return;
                }

                secondTab.setTextColor(getResources().getColor(R.color.theme_color));

                firstTab.setTextColor(getResources().getColor(R.color.default_font_color));
                thirdTab.setTextColor(getResources().getColor(R.color.default_font_color));

                DialogBaseFragment fragment = pagerAdapter.getItem(1);
                viewPager.setCurrentItem(1);
                if (fragment != null) {
                    fragment.onReload();
                }

                firstIndicator.setVisibility(View.GONE);
                secondIndicator.setVisibility(View.VISIBLE);
                thirdIndicator.setVisibility(View.GONE);
            }
            break;
            case R.id.nav_other_text: {
                if (thirdIndicator.getVisibility() == View.VISIBLE) {
                    return;
                }

                thirdTab.setTextColor(getResources().getColor(R.color.theme_color));
                firstTab.setTextColor(getResources().getColor(R.color.default_font_color));
                secondTab.setTextColor(getResources().getColor(R.color.default_font_color));

                DialogBaseFragment fragment = pagerAdapter.getItem(2);
                viewPager.setCurrentItem(2);
                if (fragment != null) {
                    fragment.onReload();
                }

                firstIndicator.setVisibility(View.GONE);
                secondIndicator.setVisibility(View.GONE);
                thirdIndicator.setVisibility(View.VISIBLE);

            }
            break;
        }
    }

    /**
     * Brings back the lock stored by onSaveInstanceState when the activity is recreated; a null
     * bundle keeps the current value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * Holds a fixed list of three fragments built once in the constructor; list order is page
     * order, so EventFragment is page 0, AlarmFragment page 1 and EventListFragment page 2.
     */
    private static final class EventsPagerAdapter extends FragmentPagerAdapter {

        private List<DialogBaseFragment> fragments = new ArrayList<DialogBaseFragment>();

        public EventsPagerAdapter(FragmentManager fm, Lock lock) {
            super(fm);
            fragments.add(EventFragment.newInstance(lock));
            fragments.add(AlarmFragment.newInstance(lock));
            fragments.add(EventListFragment.newInstance(lock));
        }

        @Override
        public int getCount() {
            // The list is created at declaration and never reassigned, so this returns 3.
            if (fragments != null) {
                return fragments.size();
            }
            return 0;
        }

        @Override
        public DialogBaseFragment getItem(int pos) {
            // A position at or beyond the list size gets null rather than an exception.
            if (fragments != null && pos < fragments.size()) {
                return fragments.get(pos);
            }
            return null;
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }
}
