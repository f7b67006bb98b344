package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for daimajia's BaseSwipeAdapter: a list adapter whose rows hold a SwipeLayout. It keeps
 * track of the open rows, so that opening one closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    private final List<SwipeLayout> openLayouts = new ArrayList<>();

    private final SwipeLayout.SwipeListener tracker = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            closeAllExcept(layout);
            openLayouts.add(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openLayouts.remove(layout);
        }
    };

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (layout != null) {
                layout.addSwipeListener(tracker);
            }
        } else {
            // A recycled row shows another item, so it starts closed.
            SwipeLayout layout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            if (layout != null) {
                layout.close();
            }
        }
        fillValues(position, view);
        return view;
    }

    /**
     * Closes every open row but the given one (null closes all).
     */
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout open : new ArrayList<>(openLayouts)) {
            if (open != layout) {
                open.close();
            }
        }
    }

    public List<SwipeLayout> getOpenLayouts() {
        return new ArrayList<>(openLayouts);
    }
}
