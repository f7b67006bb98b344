package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

import java.util.ArrayList;

/**
 * A wrist band's sport records (one per day) from the response; null when absent.
 */
public class GetWristSportDataResult extends ApiError {

    private ArrayList<SportData> data;

    public ArrayList<SportData> getData() {
        return data;
    }

    /**
     * One day's record: its date (yyyy-MM-dd) and step count.
     */
    public static final class SportData {

        private String time;

        private int step;

        public String getTime() {
            return time;
        }

        public int getStep() {
            return step;
        }
    }
}
