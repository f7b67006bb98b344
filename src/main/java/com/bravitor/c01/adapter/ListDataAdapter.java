package com.bravitor.c01.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bravitor.c01.R;
import com.daimajia.swipe.SwipeLayout;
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
    /**
     * Null until the first setItems call; getCount and getItem treat null as an empty list.
     */
    protected ArrayList<T> items;

    /**
     * Reuses one internal list and copies the given items into it, so later changes to the
     * caller's list are not seen. Null clears the adapter.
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
        // An empty list yields null; otherwise position must be within the list range.
        if (items.isEmpty()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    public void setData(List<T> items) {
        setItems(items);
    }

    /**
     * Leaves only the given row open; null closes every open row.
     */
    public void setSelectedCard(SwipeLayout layout) {
        closeAllExcept(layout);
    }

    public void closeSwipeLayout(SwipeLayout layout) {
        closeAllExcept(layout);
    }

    // The subclasses name the swipe adapter's three hooks in several ways; each overrides one
    // name of each hook, and the defaults below hand the call on to the next name.
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return getSwipeLayoutId(position);
    }

    public int getSwipeLayoutId(int position) {
        return getItemLayoutId(position);
    }

    public int getItemLayoutId(int position) {
        return getSwipeViewId(position);
    }

    public int getSwipeViewId(int position) {
        return R.id.swipeLayout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return createItemView(position, parent);
    }

    public View createItemView(int position, ViewGroup parent) {
        return createView(position, parent);
    }

    public View createView(int position, ViewGroup parent) {
        return null;
    }

    @Override
    public void fillValues(int position, View convertView) {
        bindItemView(position, convertView);
    }

    public void bindItemView(int position, View itemView) {
        bindItem(position, itemView);
    }

    public void bindItem(int position, View itemView) {
        bindView(position, itemView);
    }

    public void bindView(int position, View itemView) {
    }
}
