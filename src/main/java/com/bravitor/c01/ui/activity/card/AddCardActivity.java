/*
 * Lets the user pick which kind of card to add to a lock, using three tabs over a pager that
 * cannot be swiped. The lock arrives as the EXTRA_LOCK extra and decides both the fragment order
 * in CardPagerAdapter and the tab labels, so the two model checks must stay in step. Each tab
 * click shows that tab's indicator panel, moves the pager and asks that page's fragment to reload.
 * The static instance and the CardChangedEvent subscription let a later page close this one once a
 * card is saved.
 */
package com.bravitor.c01.ui.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.CustomViewPager;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.CardChangedEvent;
import com.bravitor.c01.pulllist.DialogBaseFragment;
import com.bravitor.c01.card.AddCardFragment;
import com.bravitor.c01.card.AddDateCardFragment;
import com.bravitor.c01.card.AddRangeCardFragment;
import com.bravitor.c01.card.AddWeeklyCardFragment;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 添加卡片页面
 *
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pager indices used by the three tabs; index 0 holds AddDateCardFragment in both fragment
     * orders.
     */
    static final int PAGE_VALID = 0;
    static final int PAGE_DATE_RANGE = 1;
    static final int PAGE_WEEKLY = 2;

    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;

    /**
     * Only one panel is visible at a time. Its visibility marks the selected tab and lets onClick
     * ignore a tap on the tab already shown.
     */
    private View panelOne;
    private View panelTwo;
    private View panelThree;

    private View emptyView;

    private Lock lock;

    private CustomViewPager viewPager;

    private CardPagerAdapter pagerAdapter;
    /**
     * Set in initView and cleared in onDestroy only if it still points here, so an older instance
     * being destroyed does not wipe a newer one. AddingCardActivity uses it to close this page.
     */
    public static AddCardActivity instance;

    /**
     * Builds all three fragments in the constructor, and getItem hands out those stored objects
     * rather than creating new ones.
     */
    private static final class CardPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private List<DialogBaseFragment> fragments = new ArrayList<>();

        public CardPagerAdapter(androidx.fragment.app.FragmentManager fm, Lock lock) {
            super(fm);
            // C32, C30, TU1 and E20 get the order date, range, weekly; every other model gets
            // date, weekly, then AddCardFragment.
            if ("C32".equals(lock.getModel()) || "C30".equals(lock.getModel()) || "TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) {
                fragments.add(AddDateCardFragment.newInstance(lock));
                fragments.add(AddRangeCardFragment.newInstance(lock));
                fragments.add(AddWeeklyCardFragment.newInstance(lock));
            } else {
                fragments.add(AddDateCardFragment.newInstance(lock));
                fragments.add(AddWeeklyCardFragment.newInstance(lock));
                fragments.add(AddCardFragment.newInstance(lock));
            }
        }

        @Override
        public int getCount() {
            if (fragments != null) {
                return fragments.size();
            } else {
                return 0;
            }
        }

        @Override
        public DialogBaseFragment getItem(int pos) {
            // Positions at or past the list size give null, which each caller checks before
            // reloading.
            if (fragments != null && pos < fragments.size()) {
                return fragments.get(pos);
            } else {
                return null;
            }
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_add_card, null);
    }

    @Override
    public void initView(View v) {
        instance = this;
        Bundle bundle = getIntent().getExtras();
        // An intent bundle without a lock closes the page before any view is set up.
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
        }

        TitleBar titleBar = initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.new_card);

        tabOne = (TextView) findViewById(R.id.title_one);
        tabOne.setOnClickListener(this);

        tabTwo = (TextView) findViewById(R.id.title_two);
        tabTwo.setOnClickListener(this);

        tabThree = (TextView) findViewById(R.id.title_three);
        tabThree.setOnClickListener(this);

        panelOne = findViewById(R.id.panel_one);
        panelTwo = findViewById(R.id.panel_two);
        panelThree = findViewById(R.id.panel_three);

        // Starts with the first indicator shown to match the pager's initial page 0, which also
        // makes a tap on the first tab do nothing until another tab is picked.
        panelOne.setVisibility(View.VISIBLE);

        emptyView = findViewById(R.id.card_list_empty);
        // Uses the same model list as CardPagerAdapter, relabelling the tabs as date, cycle and
        // valid to match the alternate fragment order.
        if ("C32".equals(lock.getModel()) || "C30".equals(lock.getModel()) || "TU1".equals(lock.getModel()) || "E20".equals(lock.getModel())) {
            tabOne.setText(R.string.date_card);
            tabTwo.setText(R.string.cycle_card);
            tabThree.setText(R.string.valid_card);
        }

        viewPager = (CustomViewPager) findViewById(R.id.add_card_view_pager);
        // Paging is turned off so pages change only through tab taps, and an offscreen limit of 3
        // keeps every one of the three pages alive.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), lock);
        viewPager.setAdapter(pagerAdapter);

        // 第一页需要手动调用一次
        DialogBaseFragment fragment = pagerAdapter.getItem(PAGE_VALID);
        // The first page is never reached through a tab click at start, so its fragment is
        // reloaded here once.
        if (fragment != null) {
            fragment.onReload();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_one: {
                // Returning when the panel is already visible avoids reloading the page the user
                // is already on; the other two cases use the same guard.
                if (panelOne.getVisibility() == View.VISIBLE) {
                    return;
                }

                panelOne.setVisibility(View.VISIBLE);
                panelTwo.setVisibility(View.GONE);
                panelThree.setVisibility(View.GONE);
                viewPager.setCurrentItem(PAGE_VALID);

                DialogBaseFragment fragment = pagerAdapter.getItem(PAGE_VALID);
                if (fragment != null) {
                    fragment.onReload();
                }
                break;
            }

            case R.id.title_two: {
                if (panelTwo.getVisibility() == View.VISIBLE) {
                    return;
                }

                panelOne.setVisibility(View.GONE);
                panelTwo.setVisibility(View.VISIBLE);
                panelThree.setVisibility(View.GONE);
                viewPager.setCurrentItem(PAGE_DATE_RANGE);

                DialogBaseFragment fragment = pagerAdapter.getItem(PAGE_DATE_RANGE);
                if (fragment != null) {
                    fragment.onReload();
                }
                break;
            }

            case R.id.title_three: {
                if (panelThree.getVisibility() == View.VISIBLE) {
                    return;
                }

                panelOne.setVisibility(View.GONE);
                panelTwo.setVisibility(View.GONE);
                panelThree.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(PAGE_WEEKLY);

                DialogBaseFragment fragment = pagerAdapter.getItem(PAGE_WEEKLY);
                if (fragment != null) {
                    fragment.onReload();
                }
                break;
            }
        }
    }

    /**
     * AddingCardActivity posts this event after storing a new card, so this card-type page closes
     * along with it.
     */
    @Subscribe
    public void onEvent(CardChangedEvent event) {
        finish();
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
        // Saved under the intent's key so onRestoreInstanceState reads it back the same way.
        outState.putSerializable("EXTRA_LOCK", lock);
    }
}
