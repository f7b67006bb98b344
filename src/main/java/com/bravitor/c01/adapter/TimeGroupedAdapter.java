/*
 * Turns a flat list of Event or Alarm records into sections for a pinned-header list, one section
 * per run of adjacent records whose times format to the same yyyy-MM-dd HH:mm:ss text. addItems
 * replaces or extends the stored list, then regroups all of it before notifying, so groupKeys
 * (section order) and groupedItems (section contents) are rebuilt together on every change. The
 * section and row lookups read both structures by section index. Header and row drawing is passed
 * to getGroupView and getChildView, which subclasses supply.
 */
package com.bravitor.c01.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravitor.c01.greendao.Alarm;
import com.bravitor.c01.greendao.Event;
import com.bravitor.c01.util.DateUtils2;
import com.handmark.pulltorefresh.library.custom.pinnedheaderlistview.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * SectionedAdapter
 * 按时间分组显示
 *
 * @param <T> item泛型
 */
public abstract class TimeGroupedAdapter<T> extends SectionedBaseAdapter {
    /**
     * Used by groupByTime to format each record's time. Being protected, subclasses can format
     * their headers with the same instance.
     */
    protected DateUtils2 timeUtils = new DateUtils2();
    /**
     * The full ungrouped list. Regrouping always starts from it, so an appended page is merged
     * with the records already shown.
     */
    private ArrayList<T> items;
    // LinkedHashMap实现分类，可以有序输出
    private LinkedHashMap<String, ArrayList<T>> groupedItems;
    // 分组标题
    private ArrayList<String> groupKeys;

    /**
     * append=false replaces the stored list and append=true adds after it. A null items argument
     * throws in addAll.
     */
    public void addItems(ArrayList<T> items, boolean append) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (!append) {
            this.items.clear();
        }
        this.items.addAll(items);
        // 对集合分组
        groupByTime(this.items);
        // 刷新
        this.notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        if (groupKeys != null) {
            return groupKeys.size();
        } else {
            return 0;
        }
    }

    protected ArrayList<String> getGroupKeys() {
        return groupKeys;
    }

    @Override
    public int getCountForSection(int section) {
        if (groupedItems == null || groupedItems.isEmpty()) {
            return 0;
        }
        // groupKeys and groupedItems are filled in the same groupByTime pass, so a section index
        // valid for groupKeys finds its list by key. A key with no stored list counts as zero
        // rows.
        ArrayList<T> items = groupedItems.get(groupKeys.get(section));
        return items == null ? 0 : items.size();
    }

    // 分类工具方法
    private LinkedHashMap groupByTime(ArrayList<T> evts) {
        // 当前list改变时，清空map和key
        if (groupedItems == null) {
            groupedItems = new LinkedHashMap<>();
        } else {
            groupedItems.clear();
        }
        if (groupKeys == null) {
            groupKeys = new ArrayList<>();
        } else {
            groupKeys.clear();
        }
        // A null list leaves both structures empty, which gives zero sections.
        if (evts == null) {
            return groupedItems;
        }
        String lastGroup = "";
        ArrayList<T> lastGroupedItems = null;
        // Walks the list once and opens a new group whenever the formatted time differs from the
        // previous item's, so only adjacent equal keys merge. For example, times formatting to A,
        // A, B give keys [A, B] and the map {A: [1st, 2nd], B: [3rd]}.
        for (int i = 0; i < evts.size(); i++) {
            T data = evts.get(i);
            String group = "";
            if (data instanceof Event) {
                Event e = (Event) data;
                group = timeUtils.formatDateTime(e.getTime(), "yyyy-MM-dd HH:mm:ss");
            } else if (data instanceof Alarm) {
                Alarm a = (Alarm) data;
                group = timeUtils.formatDateTime(a.getTime(), "yyyy-MM-dd HH:mm:ss");
            } else {
                // An item that is neither an Event nor an Alarm stops grouping here. Keys added so
                // far stay, but the group in progress is not put in the map, so its section
                // reports zero rows.
                return groupedItems;
            }
            if (TextUtils.isEmpty(lastGroup)) {
                lastGroupedItems = new ArrayList<>();
                lastGroupedItems.add(data);
                groupKeys.add(group);
                lastGroup = group;
            } else {
                if (group.equals(lastGroup)) {
                    lastGroupedItems.add(data);
                } else {
                    // 当前日期与前一组日期不相同时，将前一组日期作为key,前一组列表作为value存入
                    groupedItems.put(lastGroup, lastGroupedItems);
                    // 重置存储需要的变量
                    lastGroupedItems = new ArrayList<>();
                    lastGroupedItems.add(data);
                    groupKeys.add(group);
                    lastGroup = group;
                }
            }//最后一条数据时特殊处理
            // A group is otherwise stored only when the next key differs, so the final group is
            // stored here after its last item is added. Without this step the last section would
            // have no rows.
            if (i == evts.size() - 1) {
                groupedItems.put(lastGroup, lastGroupedItems);
            }
        }
        return groupedItems;
    }

    @Override
    public T getItem(int section, int position) {
        // An out-of-range section or position returns null instead of throwing.
        if (groupedItems == null || section >= groupedItems.size()) {
            return null;
        }
        ArrayList<T> items = groupedItems.get(groupKeys.get(section));
        if (items == null || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    // The event adapters read and draw their rows under these names.
    public T getChild(int section, int position) {
        return getItem(section, position);
    }

    public T getChildItem(int section, int position) {
        return getItem(section, position);
    }

    public int getChildrenCount(int section) {
        return getCountForSection(section);
    }

    public int getChildItemCount(int section) {
        return getCountForSection(section);
    }

    public int getCount(int section) {
        return getCountForSection(section);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // Headers are drawn by the subclass's getGroupView.
        return getGroupView(section, convertView, parent);
    }

    public abstract View getGroupView(int section, View convertView, ViewGroup parent);

    /**
     * Rows are drawn by getItemView or, in the adapters that override it instead, getChildView.
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        return getChildView(section, position, convertView, parent);
    }

    public View getChildView(int section, int position, View convertView, ViewGroup parent) {
        // This default returns the recycled view unchanged, which can be null. Subclasses that
        // draw rows override this method or getItemView.
        return convertView;
    }
}
