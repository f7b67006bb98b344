package com.bravitor.c01.httpresult;

import com.bravitor.c01.greendao.Event;
import com.bravitor.c01.net.ApiError;

import java.util.ArrayList;

/**
 * One page of a lock's events from the response; null when absent.
 */
public class GetEventsResult extends ApiError {

    private Pager data;

    public Pager getData() {
        return data;
    }

    /**
     * One page: its number, the page count and the page's items.
     */
    public static final class Pager {

        private int current;

        private int pages;

        private ArrayList<Event> data;

        public int getCurrent() {
            return current;
        }

        public int getPages() {
            return pages;
        }

        public ArrayList<Event> getData() {
            return data;
        }
    }
}
