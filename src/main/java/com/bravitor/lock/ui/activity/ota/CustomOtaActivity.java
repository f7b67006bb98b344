/*
 * Hosts the OTA update flow for one lock as a pager of two pages that cannot be swiped: a gateway
 * firmware page, then an OTA update page, both built from the Lock passed in the intent. Pages
 * move forward only when a FirmwareListHolder event arrives through EventBus. The shared BLE
 * device from BaseApplication is disconnected on entry, and its scan and connection are stopped
 * again on destroy.
 */
package com.bravitor.lock.ui.activity.ota;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.BleDevice;
import com.bravitor.customview.CustomViewPager;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.FirmwareListHolder;
import com.bravitor.c01.firmware.upgrade.GatewayFirmwareFragment;
import com.bravitor.c01.firmware.upgrade.OtaUpdateFragment;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * ota 更新页
 */
public class CustomOtaActivity extends BaseActivity {

    /**
     * Shared BLE device taken from BaseApplication; kept in a field so onDestroy can stop its scan
     * and disconnect it.
     */
    private BleDevice device;
    /**
     * Lock being updated; read from the EXTRA_LOCK extra and carried across recreation under the
     * same key.
     */
    private Lock lock;
    private CustomViewPager viewPager;
    private OtaPagerAdapter pagerAdapter;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_custom_ota, null);
    }

    @Override
    public void initView(View contentView) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lock = (Lock) bundle.getSerializable("EXTRA_LOCK");
            // When extras exist but hold no lock, the screen closes at once, and the early return
            // keeps the pager from being built.
            if (lock == null) {
                finish();
                return;
            }
        }
        device = BaseApplication.getDevice();
        // Drops any connection the shared device holds before the OTA pages take over.
        device.disconnectByUser();

        // mkdir creates only the last directory level, and its result is not checked.
        File otaDir = new File(FileUtil2.otaDir);
        if (!otaDir.exists()) {
            otaDir.mkdir();
        }

        TitleBar titleBar = initTitleBar();
        titleBar.setTitle(R.string.custom_ota_title);
        titleBar.setStyle(1);
        viewPager = (CustomViewPager) findViewById(R.id.container);
        // Swiping is off, so onEventNextPager is the only way to move forward.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new OtaPagerAdapter(getSupportFragmentManager(), lock);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.info("CustomOtaActivity onDestroy");
        // The device stays null when initView returned early through finish, so this check guards
        // that path.
        if (device != null) {
            device.stopScan();
            device.disconnectByUser();
        }
    }

    @Subscribe
    public void onEventNextPager(FirmwareListHolder holder) {
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            // Moves one page forward and stops at the last one; with the two pages built here, an
            // event on page 0 moves to page 1, and later events do nothing.
            if (currentItem != pagerAdapter.getCount() - 1) {
                currentItem++;
                viewPager.setCurrentItem(currentItem);
            }
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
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
        // Uses the same key as the intent extra so that onRestoreInstanceState reads it back.
        outState.putSerializable("EXTRA_LOCK", lock);
    }

    /**
     * Holds a fixed list of fragments built once in the constructor, so getCount is always the
     * list size.
     */
    private final class OtaPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> pages;

        public OtaPagerAdapter(FragmentManager fm, Lock lock) {
            super(fm);
            pages = new ArrayList<>();
            // The order sets the flow: position 0 is the gateway firmware page and position 1 is
            // the OTA update page.
            BaseFragment fragment = GatewayFirmwareFragment.newInstance(lock);
            BaseFragment fragment2 = OtaUpdateFragment.newInstance(lock);
            pages.add(fragment);
            pages.add(fragment2);
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public BaseFragment getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (pages != null && position < pages.size()) {
                return pages.get(position);
            }
            return null;
        }
    }

}
