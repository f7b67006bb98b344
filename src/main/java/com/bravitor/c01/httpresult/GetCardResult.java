package com.bravitor.c01.httpresult;

import com.bravitor.c01.greendao.Card;
import com.bravitor.c01.net.ApiError;

import java.util.ArrayList;

/**
 * Card list of a lock from the response; null when absent.
 */
public class GetCardResult extends ApiError {

    private ArrayList<Card> data;

    public ArrayList<Card> getData() {
        return data;
    }
}
