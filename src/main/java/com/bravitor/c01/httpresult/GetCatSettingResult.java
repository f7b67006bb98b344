/*
 * ApiError response whose data is a single CatSetting, read-only through getData.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.CatSetting;

public class GetCatSettingResult extends ApiError {

    private CatSetting data;

    public CatSetting getData() {
        return data;
    }

}
