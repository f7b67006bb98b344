/*
 * Joins two caller strings with resources from_1, from_2 and from_3 in alternating order, looking
 * the resources up on each build.
 */
package com.bravitor.c01.text;

import android.content.res.Resources;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;

/**
 * Builds a text from two values placed between three string resources.
 */

public class LabelBuilder {

    private Resources resources;

    private String firstValue;

    private String secondValue;

    public LabelBuilder(String firstValue,String secondValue){
        // Resources come from BaseApplication at construction, so the application must be
        // available before any LabelBuilder is created.
        this.resources  = BaseApplication.getApplication().getResources();
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public String buildText() {
        StringBuffer sb = new StringBuffer();
        sb.append(resources.getString(R.string.from_1));
        // A null value is appended as the text null. Example: resources "A", "B", "C" with values
        // "x" and "y" give "AxByC".
        sb.append(firstValue);
        sb.append(resources.getString(R.string.from_2));
        sb.append(secondValue);
        sb.append(resources.getString(R.string.from_3));
        return sb.toString();
    }
}
