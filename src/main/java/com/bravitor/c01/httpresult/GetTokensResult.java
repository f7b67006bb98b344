/*
 * ApiError response carrying a list of Token entries; getData returns the stored list and setData
 * replaces it.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;
import com.bravitor.c01.greendao.Token;

import java.util.ArrayList;

public class GetTokensResult extends ApiError {

    private ArrayList<Token> data;

    public ArrayList<Token> getData() {
        return data;
    }

    public void setData(ArrayList<Token> data) {
        this.data = data;
    }
}
