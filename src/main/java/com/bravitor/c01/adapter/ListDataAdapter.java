/*
 * Keeps its own copy of the list given to setItems and serves it to the swipe-list base adapter. A
 * null list reads as empty, and row views are left to subclasses.
 */
package com.bravitor.c01.adapter;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * SwipeAdapter
 * 不分组
 *
 * @param <T> item泛型
 */
public abstract class ListDataAdapter<T> extends BaseSwipeAdapter {
    protected ArrayList<T> items;

    /**
     * Copies into the adapter's own list instead of keeping the caller's reference, so later
     * changes to the passed list do not reach the adapter. A null argument just clears it.
     */
    public void setItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        if (items.isEmpty()) {
            return null;
        } else {
            // An index outside 0..size-1 throws from ArrayList.get. Only a null or empty list
            // returns null.
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
