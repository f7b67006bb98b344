/*
 * Lists all countries with flag, area code and name so the user can pick one, with a Done action
 * in the title bar. The caller passes the current country under "areacode", and it becomes both
 * the reference and the initial selection. Tapping a row moves the selection, redraws the list so
 * the tick moves, and enables Done only when the pick differs from the starting country.
 * AreaConfirmClickListener, given this activity, handles the confirm.
 */
package com.bravitor.c01.ui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.Country;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.CountryUtils;

import java.util.List;

public class SelectAreaActivity extends BaseActivity {

    private ListView countryList;
    private CountryAdapter adapter;

    /**
     * The current pick; it starts as initialCountry and changes on each row tap.
     */
    Country selectedCountry;
    private Country initialCountry;
    private List<Country> countries;

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_region_code, null);
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            initialCountry = (Country) bundle.getSerializable("areacode");
            // A bundle whose "areacode" entry is missing or null closes the screen before the list
            // is set up.
            if(initialCountry == null) {
                finish();
                return;
            }
            selectedCountry = initialCountry;
        }
        countries = CountryUtils.getAllCountries(this);
        titleBar = initTitleBar();
        titleBar.setTitle(R.string.traffic_province_select_address);
        titleBar.setRightType(3);
        titleBar.setRightText(R.string.done);
        countryList = findViewById(R.id.region_code_list);
        adapter = new CountryAdapter();
        countryList.setAdapter(adapter);
        // Done starts disabled because the selection still equals the initial country.
        setRightButtonEnabled(false);
    }

    /**
     * Enabling sets the theme color and attaches a new AreaConfirmClickListener; disabling greys
     * the text and removes the listener, so tapping it does nothing.
     */
    private void setRightButtonEnabled(boolean enabled) {
        if(enabled) {
            titleBar.setRightTextColor(getResources().getColor(R.color.themeColor));
            titleBar.setRightOnClickListener(new AreaConfirmClickListener(this));
        } else {
            titleBar.setRightTextColor(getResources().getColor(R.color.grayColor));
            titleBar.setRightOnClickListener(null);
        }
        titleBar.setEnableRightText(enabled);
    }

    private TitleBar titleBar;
    @Override
    public boolean hasTitleBar() {
        return true;
    }


    private class CountryAdapter extends BaseAdapter implements View.OnClickListener {
        public CountryAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 when the country list is null, so the list then shows no rows.
            return countries == null ? 0 : countries.size();
        }

        @Override
        public Country getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        /**
         * Holds the row's child views in the row's plain tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            private ImageView flagImage;
            private TextView codeText;
            private TextView nameText;
            private ImageView checkIcon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SelectAreaActivity.this, R.layout.activity_region_code_item, null);
                // The adapter listens to every row, and onClick acts only when the row's root view
                // has the id xrefreshview_item_container.
                convertView.setOnClickListener(this);
                holder.flagImage = convertView.findViewById(R.id.area_flag_image);
                holder.codeText = convertView.findViewById(R.id.selection_list_title);
                holder.nameText = convertView.findViewById(R.id.selection_list_code);
                holder.checkIcon = convertView.findViewById(R.id.select_tick_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Country country = getItem(position);
            holder.nameText.setText(country.getAreaName());

            String countryCode = country.getAreacode();
            holder.codeText.setText(countryCode);
            int resId = country.getAreaflg();
            holder.flagImage.setImageResource(resId);
            // The country is kept under a keyed tag, apart from the holder in the plain tag, so
            // onClick can read which country a recycled row now shows.
            convertView.setTag(R.id.xrefreshview_item_container, country);
            // Every row sets the tick's visibility, because a recycled row may still show the tick
            // from the country it held before.
            if(selectedCountry.equals(country)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.xrefreshview_item_container:
                    Country country = (Country) view.getTag(R.id.xrefreshview_item_container);
                    // Done is compared against the starting country, so picking another country
                    // and then the original one again disables it.
                    if(initialCountry.equals(country)) {
                        setRightButtonEnabled(false);
                    } else {
                        setRightButtonEnabled(true);
                    }
                    selectedCountry = country;
                    // Redraws the rows so the tick moves to the new selection.
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
