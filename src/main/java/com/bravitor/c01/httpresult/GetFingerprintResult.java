package com.bravitor.c01.httpresult;

import com.bravitor.c01.greendao.Fingerprint;
import com.bravitor.c01.net.ApiError;

import java.util.ArrayList;

/**
 * Fingerprint list of a lock from the response; null when absent.
 */
public class GetFingerprintResult extends ApiError {

    private ArrayList<Fingerprint> data;

    public ArrayList<Fingerprint> getData() {
        return data;
    }
}
