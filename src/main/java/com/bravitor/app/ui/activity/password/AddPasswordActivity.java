/*
 * Shows the screen for adding a password to a lock: three tab labels sit above a pager whose pages
 * are password-setup fragments. initView reads the Lock from the intent extras, relabels the tabs
 * for four lock models and builds a PasswordPagerAdapter with the matching fragment set, then
 * reloads the first page. Tabs are the only way to change page; onClick moves the pager, marks the
 * chosen tab and panel, and asks that fragment to reload. The screen closes itself when a
 * PasswordChangedEvent arrives, and it keeps the lock across state saves under the "EXTRA_LOCK"
 * key.
 */
package com.bravitor.app.ui.activity.password;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitor.customview.CustomViewPager;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.PasswordChangedEvent;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.pulllist.DialogBaseFragment;
import com.bravitor.c01.aging.password.AgingPasswordFragment;
import com.bravitor.c01.aging.password.AgingPasswordFragment2;
import com.bravitor.c01.aging.password.CyclePasswordFragment;
import com.bravitor.c01.aging.password.TimesPasswordFragment;
import com.bravitor.c01.ui.base.BaseActivity;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AddPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the most recently initialised screen in initView and never cleared here, so it can
     * point at a finished activity.
     */
    public static AddPasswordActivity instance;

    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;

    private View firstPanel;
    private View secondPanel;
    private View thirdPanel;

    private View bottomBar;

    private CustomViewPager viewPager;
    private PasswordPagerAdapter pagerAdapter;

    /**
     * Lock the passwords are added to, read from the intent and written back in
     * onSaveInstanceState; the tab labels and the adapter's pages both depend on its model.
     */
    private Lock lock;

    @Override
    public void initView(View containerView) {
        instance = this;
        Bundle extras = getIntent().getExtras();
        // The screen is closed early only when extras exist but carry no lock; with no extras at
        // all, lock stays null and the model checks below dereference it.
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            if (lock == null) {
                finish();
                return;
            }
        }

        // 标题栏
        TitleBar titleBar = initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.title_add_password);

        firstTab = (TextView) findViewById(R.id.txt_period);
        firstTab.setOnClickListener(this);

        secondTab = (TextView) findViewById(R.id.txt_cycle);
        secondTab.setOnClickListener(this);

        thirdTab = (TextView) findViewById(R.id.txt_times);
        thirdTab.setOnClickListener(this);

        firstPanel = findViewById(R.id.layout_period);
        secondPanel = findViewById(R.id.layout_cycle);
        thirdPanel = findViewById(R.id.layout_times);
        // The first panel starts visible, which makes the first onClick on the first tab return at
        // once without reloading.
        firstPanel.setVisibility(View.VISIBLE);

        bottomBar = findViewById(R.id.layout_bottom_bar);


        // This model list must match the one in PasswordPagerAdapter so each tab label names the
        // fragment at the same pager index; for these four models, index 1 is
        // AgingPasswordFragment2 rather than CyclePasswordFragment.
        if ("C32".equals(lock.getModel())|| "C30".equals(lock.getModel())||"TU1".equals(lock.getModel())||"E20".equals(lock.getModel())) {
            firstTab.setText(R.string.forever_password_tab);
            secondTab.setText(R.string.aging_password_tab);
            thirdTab.setText(R.string.cycle_password_tab);
        }

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Swiping is off, so the pager and the tab highlight can only change together through
        // onClick.
        viewPager.setPagingEnabled(false);
        // With three pages, a limit of 3 keeps every fragment attached once created, so switching
        // tabs does not rebuild pages.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new PasswordPagerAdapter(getSupportFragmentManager(), lock);
        viewPager.setAdapter(pagerAdapter);
        // 初始化第一页
        DialogBaseFragment fragment = pagerAdapter.getItem(0);
        if (fragment != null) {
            fragment.onReload();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_period:
                // Tapping the tab that is already showing returns without resetting colours or
                // reloading, which avoids reloading the current page.
                if (firstPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                firstTab.setTextColor(getResources().getColor(R.color.title_text));
                secondTab.setTextColor(getResources().getColor(R.color.gray_99));
                thirdTab.setTextColor(getResources().getColor(R.color.gray_99));
                firstPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.GONE);
                viewPager.setCurrentItem(0);
                // Each case reloads the page it just switched to, so a page refreshes every time
                // it becomes visible.
                DialogBaseFragment f = pagerAdapter.getItem(0);
                if (f != null) {
                    f.onReload();
                }
                break;
            case R.id.txt_cycle:
                if (secondPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                secondTab.setTextColor(getResources().getColor(R.color.title_text));
                firstTab.setTextColor(getResources().getColor(R.color.gray_99));
                thirdTab.setTextColor(getResources().getColor(R.color.gray_99));
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.VISIBLE);
                thirdPanel.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                DialogBaseFragment f2 = pagerAdapter.getItem(1);
                if (f2 != null) {
                    f2.onReload();
                }
                break;
            case R.id.txt_times:
                if (thirdPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                thirdTab.setTextColor(getResources().getColor(R.color.title_text));
                secondTab.setTextColor(getResources().getColor(R.color.gray_99));
                firstTab.setTextColor(getResources().getColor(R.color.gray_99));
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.GONE);
                thirdPanel.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2);
                DialogBaseFragment f3 = pagerAdapter.getItem(2);
                if (f3 != null) {
                    f3.onReload();
                }
                break;
        }
    }

    /**
     * 添加方式页面
     */
    private final static class PasswordPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled once in the constructor with exactly three fragments, so getCount is always 3 for
         * a given lock.
         */
        private List<DialogBaseFragment> fragments = new ArrayList<DialogBaseFragment>();

        public PasswordPagerAdapter(FragmentManager fm, Lock lock) {
            super(fm);
            // Chooses the page set by lock model: the four listed models get two aging pages and a
            // cycle page, and every other model gets aging, cycle and times pages.
            if ("C32".equals(lock.getModel())|| "C30".equals(lock.getModel())||"TU1".equals(lock.getModel())||"E20".equals(lock.getModel())) {
                fragments.add(AgingPasswordFragment.newInstance(lock));
                fragments.add(AgingPasswordFragment2.newInstance(lock));
                fragments.add(CyclePasswordFragment.newInstance(lock));
            } else {
                fragments.add(AgingPasswordFragment.newInstance(lock));
                fragments.add(CyclePasswordFragment.newInstance(lock));
                fragments.add(TimesPasswordFragment.newInstance(lock));
            }

        }

        @Override
        public int getCount() {
            if (fragments != null) {
                return fragments.size();
            }
            return 0;
        }

        @Override
        public DialogBaseFragment getItem(int index) {
            // Indexes at or past the list size yield null rather than an exception, which is why
            // every caller checks the result for null.
            if (fragments == null || index >= fragments.size()) {
                return null;
            }
            return fragments.get(index);
        }

    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_add_password, null);
    }

    /**
     * 收到密码变更事件后关闭页面
     */
    @Subscribe
    public void onEvent(PasswordChangedEvent f) {
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the lock is restored; the adapter and tab labels were already built from the
            // lock read in initView.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra so the lock round-trips through saved state.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    @Override
    protected boolean isBottomLineVisible() {
        return false;
    }
}
