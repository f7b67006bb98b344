/*
 * Serializable country entry keyed by its area code, with a display name and an int flag. Equality
 * and hashing use the area code alone, and Model lists dial-code string constants.
 */
package com.bravitor.c01.greendao;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description: 国家
 */

public class Country implements Serializable {
    private String areacode;
    private String areaName;
    private int areaflg;

    /**
     * Only areacode is compared, and the comparison is null-safe. Two entries with "+86" but
     * different names are equal, so a HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Country))
            return false;
        return TextUtils.equals(areacode, ((Country) obj).getAreacode());
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAreacode() {
        return areacode;
    }

    public int getAreaflg() {
        return areaflg;
    }

    @Override
    public int hashCode() {
        // Null and empty codes both hash to 0. Equal codes always give equal hashes, so the equals
        // contract holds.
        if (TextUtils.isEmpty(areacode))
            return 0;
        return areacode.hashCode();
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public void setAreaflg(int areaflg) {
        this.areaflg = areaflg;
    }

    @Override
    public String toString() {
        return "Country{" +
                "areacode='" + areacode + '\'' +
                ", areaName='" + areaName + '\'' +
                ", areaflg=" + areaflg +
                '}';
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Model {
        String china = "+86";
        String VietNam = "+84";
        String Singapore = "+65";
    }
}
