/*
 * Builds a bottom dialog in two steps. builder() inflates the sheet layout, makes the cancel text
 * dismiss the dialog, and creates the Dialog with its bottom style and animation. addSheetItem
 * only records entries; show() turns each one into a TextView row in the content layout, then
 * shows the dialog. builder() must run before setCancelable, setCanceledOnTouchOutside or show,
 * because they use the dialog and layout it creates.
 */
package drarolin.com.bravitor.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import drarolin.com.bravitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices that slides up from the bottom, with a cancel entry under them:
 * new ActionSheetDialog(context).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout lLayoutContent;
    /**
     * Entries wait here until show() creates their views. The order of addition sets both the
     * order on screen and the position passed to each listener.
     */
    private final List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // Setting the minimum width to the screen width makes the sheet span the whole width
        // instead of the dialog's default window width.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        lLayoutContent = view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // START|BOTTOM anchors the window at the bottom-left; with full-width content, the sheet
        // lies along the bottom edge.
        window.setGravity(Gravity.START | Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Row height is 48 dp converted to pixels. At a density of 3.0 each row is 144 px high,
        // and the cast drops any fraction.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Positions start at 1, so the first entry reports 1 and the second reports 2.
            final int index = i + 1;
            final SheetItem item = sheetItemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            // The color is parsed from the constant's hex text; for example, Black gives #000000.
            textView.setTextColor(Color.parseColor(item.color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dismissal, so the dialog is still showing while
                    // it runs.
                    item.itemClickListener.onClick(index);
                    dialog.dismiss();
                }
            });
            lLayoutContent.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        /** which: the item's position, from 1 */
        void onClick(int which);
    }

    /**
     * Keeps one entry's text, color and listener together until show() builds its row.
     */
    private static class SheetItem {
        final String name;
        final OnSheetItemClickListener itemClickListener;
        final SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Each constant holds its color as a #RRGGBB string that Color.parseColor reads in show().
     */
    public enum SheetItemColor {
        Black("#000000");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
