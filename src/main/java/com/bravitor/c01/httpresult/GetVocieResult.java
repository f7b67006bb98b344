/*
 * ApiError response carrying a list of VoiceInfo entries, read-only through getData.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.VoiceInfo;

import java.util.ArrayList;

public class GetVocieResult extends ApiError {

    private ArrayList<VoiceInfo> data;

    public ArrayList<VoiceInfo> getData() {
        return data;
    }

}
