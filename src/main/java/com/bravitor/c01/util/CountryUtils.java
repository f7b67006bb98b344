/*
 * Builds the fixed list of registration areas from string and flag resources and looks one up by
 * area code.
 */
package com.bravitor.c01.util;

import android.content.Context;

import com.bravitor.c01.R;
import com.bravitor.c01.greendao.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas an account can be registered in (Country.Model): code, name and flag.
 */
public class CountryUtils {

    /**
     * A new list each call, always China, Vietnam, Singapore in that order; index 0 is the lookup
     * fallback.
     */
    public static List<Country> getAllCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        countries.add(country(Country.Model.china, context.getString(R.string.area_china), R.drawable.flag_china));
        countries.add(country(Country.Model.VietNam, context.getString(R.string.area_vietnam), R.drawable.flag_vietnam));
        countries.add(country(Country.Model.Singapore, context.getString(R.string.area_singapore), R.drawable.flag_singapore));
        return countries;
    }

    /**
     * An unknown code gives the first area (China, the default code "+86").
     */
    public static Country getCountryByCode(Context context, String code) {
        // Names are read from the given context's resources on each call.
        List<Country> countries = getAllCountries(context);
        for (Country country : countries) {
            // Exact, case-sensitive match against the stored code; any difference in form misses.
            if (country.getAreacode().equals(code)) {
                return country;
            }
        }
        return countries.get(0);
    }

    private static Country country(String code, String name, int flag) {
        Country country = new Country();
        country.setAreacode(code);
        country.setAreaName(name);
        country.setAreaflg(flag);
        return country;
    }
}
