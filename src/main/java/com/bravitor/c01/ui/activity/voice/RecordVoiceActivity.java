/*
 * Hosts a non-swipeable pager of recording steps for one lock, with the pages chosen by the
 * integer voice type passed in the intent. Types 2, 3 and 4 get a setup page followed by a
 * recording page. Type 1 gets a single recording page with a prefilled default entry, and any
 * other value gets no pages. A VoiceInfoHolder event advances the pager one page, stopping at the
 * last page. The lock and type are saved and restored under the intent keys.
 */
package com.bravitor.c01.ui.activity.voice;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravitor.customview.CustomViewPager;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.event.VoiceInfoHolder;
import com.bravitor.c01.voice.bind.VoiceNameFragment;
import com.bravitor.c01.voice.bind.VoiceRecordFragment;
import com.bravitor.c01.voice.bind.VoiceTimedBindFragment;
import com.bravitor.c01.voice.bind.VoiceWeeklyBindFragment;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.VoiceInfo;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.ui.base.BaseFragment;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RecordVoiceActivity extends BaseActivity {

    private Lock lock;
    /**
     * Stays -1 when there are no extras or no VOICE_TYPE key, which gives an empty pager.
     */
    private int voiceType = -1;
    private CustomViewPager viewPager;
    private RecordVoiceActivity.RecordVoicePagerAdapter pagerAdapter;
    private TitleBar titleBar;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_record_voice, null);
    }

    @Override
    public void initView(View view) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");
            voiceType = extras.getInt("VOICE_TYPE", -1);
        }
        titleBar = initTitleBar();
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.voice_record);
        viewPager = (CustomViewPager) findViewById(R.id.voice_viewpager);
        // Swiping is turned off, so pages change only through onEventNextPager.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(1);
        // Must come after voiceType is read, because the adapter's constructor chooses its pages
        // from that field.
        pagerAdapter = new RecordVoiceActivity.RecordVoicePagerAdapter(getSupportFragmentManager(), lock);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * For example, on page 0 of a two-page type, the event moves to page 1. A further event, or
     * any event on a one-page type 1 pager, leaves the pager where it is.
     */
    @Subscribe
    public void onEventNextPager(VoiceInfoHolder holder) {
        if (null != viewPager) {
            int pos = viewPager.getCurrentItem();
            if (pos != pagerAdapter.getCount() - 1) {
                viewPager.setCurrentItem(++pos);
            }
        }
    }

    /**
     * Builds all pages once, in the constructor, and keeps them in a fixed list; getItem only
     * hands them out by position.
     */
    private final class RecordVoicePagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments = new ArrayList<>();

        public RecordVoicePagerAdapter(FragmentManager fm, Lock lock) {
            super(fm);
            switch (voiceType) {
                // In each two-page type, the recording page is created with a null entry and the
                // setup page is first.
                case 2:
                    fragments.add(VoiceTimedBindFragment.newInstance(lock));
                    fragments.add(VoiceRecordFragment.newInstance(lock, null));
                    break;
                case 3:
                    fragments.add(VoiceWeeklyBindFragment.newInstance(lock));
                    fragments.add(VoiceRecordFragment.newInstance(lock, null));
                    break;
                case 4:
                    fragments.add(VoiceNameFragment.newInstance(lock));
                    fragments.add(VoiceRecordFragment.newInstance(lock, null));
                    break;
                // Reads the activity's lock field rather than the constructor argument; both hold
                // the same value when initView builds the adapter. lock must be non-null here, or
                // getUid throws.
                case 1:
                    VoiceInfo voiceInfo = new VoiceInfo();
                    voiceInfo.setVoice_uid(RecordVoiceActivity.this.lock.getUid());
                    voiceInfo.setOwer_uid(UserSession.getUserId());
                    voiceInfo.setSn(RecordVoiceActivity.this.lock.getSn());
                    voiceInfo.setVoice_name(getResources().getString(R.string.voice_defaultvoice));
                    voiceInfo.setFinger_id(255);
                    voiceInfo.setVoice_start("1970-01-01 08:00:00");
                    voiceInfo.setVoice_end("2100-12-31 23:59:59");
                    fragments.add(VoiceRecordFragment.newInstance(lock, voiceInfo));
                    break;
            }
        }

        @Override
        public int getCount() {
            // Returns the number of pages built: 2 for types 2 to 4, 1 for type 1, 0 otherwise.
            if (null != fragments) {
                return fragments.size();
            }
            return 0;
        }

        @Override
        public BaseFragment getItem(int item) {
            // Positions outside the list yield null instead of throwing.
            if (null != fragments && item < fragments.size()) {
                return fragments.get(item);
            }
            return null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");
            voiceType = savedInstanceState.getInt("VOICE_TYPE", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_LOCK", lock);
        // voiceType is saved boxed as an Integer and read back with getInt under the same key.
        outState.putSerializable("VOICE_TYPE", voiceType);
    }
}
