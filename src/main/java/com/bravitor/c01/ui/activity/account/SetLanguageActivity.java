/*
 * Lets the user pick the app language from a list and save it. LanguageAdapter shows the options
 * and ticks the selected one. Tapping a row changes the selection and enables the title bar's
 * right button only when the choice differs from the stored language. That button runs
 * SaveLanguageClickListener, which calls updateLanguageToCloud to send the choice to the server.
 */
package com.bravitor.c01.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;

import java.util.ArrayList;

public class SetLanguageActivity extends BaseActivity {

    private TitleBar titleBar;

    private ListView listView;

    LanguageAdapter adapter;

    @Override
    public View createContentView() {
        View view = View.inflate(this, R.layout.activity_set_language, null);
        return view;
    }

    @Override
    public void initView(View view) {
        titleBar = initTitleBar();
        // 设置标题
        titleBar.setTitle(R.string.set_language);
        titleBar.setRightType(3);
        titleBar.setLeftType(4);
        titleBar.setLeftText(R.string.back);
        titleBar.setLeftTextOnClickListener(new BackClickListener(this));
        titleBar.setRightText(R.string.select);

        listView = (ListView) findViewById(R.id.lv_setlanguage);

        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);

        // Saving starts disabled because the adapter's initial selection is the stored language.
        updateRightButton(false);
    }

    /**
     * Switches the right button between two states: active, with the c_FF206bff colour and a
     * SaveLanguageClickListener, and inactive, with the c_fff6f7f8 colour and no listener. Clicks
     * only save while the button is active.
     */
    private void updateRightButton(boolean enable) {
        if (enable) {
            titleBar.setRightTextColor(getResources().getColor(R.color.c_FF206bff));
            titleBar.setRightOnClickListener(new SaveLanguageClickListener(this));
        } else {
            titleBar.setRightTextColor(getResources().getColor(R.color.c_fff6f7f8));
            titleBar.setRightOnClickListener(null);
        }
        titleBar.setEnableRightText(enable);
    }

    /**
     * Sends the stored language to the server as the last segment of the path. Both "en" and "es"
     * are sent as "en", so a stored "es" posts to /app/app-user/update/language/en. "zh" and other
     * codes pass through unchanged. UpdateLanguageCallback only logs the outcome.
     */
    final void updateLanguageToCloud() {
        String n = UserSession.getLanguage();
        if ("en".equals(n) || "es".equals(n)) {
            n = "en";
        }
        String token = UserSession.getToken();
        String url = "/app/app-user/update/language/" + n;

        HttpClient.post(url, token, new UpdateLanguageCallback(this, this, n));
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Lists a fixed set of language codes and tracks the selected one. The adapter is also the
     * click listener for each row, and it reads the row's code from a view tag.
     */
    class LanguageAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<String> languages;
        /**
         * selectedLanguage：当前选中的语言
         */
        private String selectedLanguage;

        public LanguageAdapter() {
            this.selectedLanguage = UserSession.getLanguage();
            languages = new ArrayList<>();
            languages.add("zh");
            languages.add("es");
        }

        public String getSelectedLanguage() {
            return this.selectedLanguage;
        }

        @Override
        public int getCount() {
            int count = languages == null ? 0 : languages.size();
            return count;
        }

        @Override
        public String getItem(int position) {
            String language = languages == null || languages.isEmpty() ? "" : languages.get(position);
            return language;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageViewHolder holder = null;
            View language;
            if (convertView == null) {
                // The click listener is attached only when a row is first inflated, and recycled
                // rows keep it.
                language = View.inflate(SetLanguageActivity.this, R.layout.layout_lv_language,
                        null);
                language.setOnClickListener(this);

                holder = new LanguageViewHolder();
                holder.label = (TextView) language.findViewById(R.id.tv_language);
                holder.check = (ImageView) language.findViewById(R.id.img_language_check);

                language.setTag(holder);

            } else {
                language = convertView;
                holder = (LanguageViewHolder) language.getTag();
            }
            String l = getItem(position);
            // Both "es" and "en" display the enLanguage label.
            if ("zh".equals(l)) {
                holder.label.setText(R.string.zhLanguage);
            } else if ("es".equals(l) || "en".equals(l)) {
                holder.label.setText(R.string.enLanguage);
            }
            // The tag is set again on every bind, so a recycled row reports its current language
            // when clicked.
            language.setTag(R.id.layout_language, l);

            if (l.equals(selectedLanguage)) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

            return language;
        }

        @Override
        public void onClick(View v) {
            // Only reacts when the clicked view's id is layout_language, so the root of
            // layout_lv_language needs that id for taps to register.
            switch (v.getId()) {
                case R.id.layout_language:
                    // 用户点击某个语言后:
                    // 1. 更新UI;
                    // 2. 点击确定后更新本地语言; 3.更新云端语言; 4.发送消息，刷新首页
                    selectedLanguage = (String) v.getTag(R.id.layout_language);
                    String saved = UserSession.getLanguage();
                    // Choosing the stored language again disables saving. For example, with "zh"
                    // stored, tapping "es" enables the button and tapping "zh" disables it.
                    if (saved.equals(selectedLanguage)) {
                        updateRightButton(false);
                    } else {
                        updateRightButton(true);
                    }
                    notifyDataSetChanged();
                    break;
            }
        }

        class LanguageViewHolder {
            private TextView label;
            private ImageView check;
        }
    }
}
