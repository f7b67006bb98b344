/*
 * Sizes a ListView to show all its rows at once by measuring each adapter view and setting the
 * layout height to their sum plus the dividers.
 */
package com.bravitor.c01.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHeightUtil {
    public static void fitListViewHeight(ListView listView){
        ListAdapter listAdapter=listView.getAdapter();
        if (listAdapter==null){
            return;
        }
        int totalHeight=0;
        for (int i=0;i<listAdapter.getCount();i++){
            View listItem=listAdapter.getView(i,null,listView);
            // 0,0 is an unspecified measure spec on both axes, so each row reports its natural
            // size.
            listItem.measure(0,0);
            totalHeight+=listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams=listView.getLayoutParams();
        // For example, three 100-pixel rows with a 2-pixel divider give 304, since only the gaps
        // between rows get a divider. The params must be MarginLayoutParams, or the cast throws.
        layoutParams.height=totalHeight+(listView.getDividerHeight()*Math.max(0,listAdapter.getCount()-1));
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(10,10,10,10);
        listView.setLayoutParams(layoutParams);
    }
}
