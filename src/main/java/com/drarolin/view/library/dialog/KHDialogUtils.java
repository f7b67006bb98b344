/*
 * Builds three kinds of dialog from a layout resource the caller passes in: a prompt with OK and
 * cancel buttons, a text input with an OK button, and a bottom-anchored single-choice list capped
 * at 55% of screen height. Each getDialog reads the Context that the last get(context) stored, so
 * call get right before building. The dialog comes back unshown. Buttons only forward to the
 * callback, which owns dismissing, except that the list dialog dismisses itself when OK is pressed
 * with no selection. Two helpers report whether a navigation bar exists and its height.
 */
package com.drarolin.view.library.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolin.view.library.R;
import drarolin.com.bravitor.adapter.DialogListAdapter;
import drarolin.com.bravitor.utils.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * @ClassName: KHDialogUtils
 * @Description:自定义Dialog工具类
 */
public class KHDialogUtils {

    /**
     * Created lazily inside get and then reused; it holds no per-dialog state.
     */
    private static KHDialogUtils mInstance;
    /**
     * Replaced on every get(), so each dialog uses the Context from the most recent get() call.
     * Held weakly, so a closed screen is not kept.
     */
    private static WeakReference<Context> sContextRef;

    private KHDialogUtils() {
    }

    /**
     * One shared instance; only the context changes between calls.
     */
    public static KHDialogUtils get(Context context) {
        sContextRef = new WeakReference<>(context);
        if (mInstance == null) {
            synchronized (KHDialogUtils.class) {
                if (mInstance == null) {
                    mInstance = new KHDialogUtils();
                }
            }
        }
        return mInstance;
    }


    /**
     *  ###提示框###
     */
    public Dialog getDialog(int resId, String str, int animationStyle, final DialogCallback callback) {
        // If get has never run, sContextRef is null and this throws; if the Context has been
        // collected, get() yields null and inflating fails.
        final Context mContext = sContextRef.get();
        LayoutInflater factory = LayoutInflater.from(mContext);
        //载入布局
        final View view = factory.inflate(resId, null);
        // The layout at resId must contain dialog_tip_tx_view, dialog_ok and dialog_cancel, or
        // findViewById returns null and the following calls throw.
        final TextView tip = (TextView) view.findViewById(R.id.dialog_tip_tx_view);
        tip.setText(str);//默认Dialog页面显示

        Button okBtn = (Button) view.findViewById(R.id.dialog_ok);//确定按钮
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);//取消按钮
        //创建窗口
        final AlertDialog dialog = new AlertDialog.Builder(mContext,animationStyle).create();

        dialog.setView(view);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Neither button dismisses the dialog; the callback must do so, and with a null
                // callback clicks do nothing and the dialog stays open.
                if (null != callback) {
                    callback.onOkPress(dialog);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != callback) {
                    callback.onCancelPress(dialog);
                }
            }
        });

        return dialog;
    }

    /**
     * 输入框
     */
    public Dialog getDialog(int resId, String dialogTitle_str, String dialogInput_str, final DialogInputCallback callback) {
        final Context mContext = sContextRef.get();

        LayoutInflater factory = LayoutInflater.from(mContext);
        //载入布局
        final View view = factory.inflate(resId, null);

        // The layout must provide dialog_title, dialog_input_edit_view and dialog_ok.
        final TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        final EditText dialogInput = (EditText) view.findViewById(R.id.dialog_input_edit_view);
        dialogInput.setText(dialogInput_str);
        // Puts the cursor after the prefilled text; a null dialogInput_str throws here on
        // length().
        dialogInput.setSelection(dialogInput_str.length());
        dialogTitle.setText(dialogTitle_str);

        Button okBtn = (Button) view.findViewById(R.id.dialog_ok);//确定按钮

        //创建窗口
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setView(view);

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != callback) {
                    // Surrounding blanks are stripped before reporting, e.g. "  Porch  " becomes
                    // "Porch".
                    String name = dialogInput.getText().toString().trim();
                    callback.onOkPress(dialog, name);
                }
            }
        });
        return dialog;
    }


    /**
     * 列表style
     * @param resId 布局layout
     * @param title 标题
     * @param items 数组选项
     * @param checkItem 选择的位置
     * @param callback 回调
     */
    public Dialog getDialog(int resId, String title, final String[] items, int checkItem, final DialogListCallback callback) {
        final Context mContext = sContextRef.get();
        // Copies the array into a list for the adapter; a null items array throws in addAll.
        final ArrayList<String> itemList = new ArrayList<>();
        Collections.addAll(itemList, items);

        LayoutInflater factory = LayoutInflater.from(mContext);
        //载入布局
        final View view = factory.inflate(resId, null);
        final TextView mContentTitle = (TextView) view.findViewById(R.id.dialog_title);
        final ListView contentListView = (ListView) view.findViewById(R.id.dialog_list_view);
        final DialogListAdapter adapter = new DialogListAdapter(mContext, itemList);
        // Initial selection; the index returned on OK refers to the same position in items because
        // the list keeps the array order.
        adapter.setSelectItemPosition(checkItem);
        contentListView.setAdapter(adapter);
        // Each row tap moves the adapter's selection and redraws all rows, so only the tapped row
        // shows as chosen.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ListAdapter adapter = contentListView.getAdapter();
                DialogListAdapter simpleAdapter = (DialogListAdapter) adapter;
                simpleAdapter.setSelectItemPosition(position);
                simpleAdapter.notifyDataSetChanged();
            }
        });


        // Only null hides the title; an empty string still leaves an empty title view taking
        // space.
        if (title != null) {   // 如果没有设置标题则 Gone调
            mContentTitle.setText(title);
        } else {
            mContentTitle.setVisibility(View.GONE);
        }


        Button okBtn = (Button) view.findViewById(R.id.dialog_ok);//确定按钮

        //创建窗口
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(view);

        // This cast works only after setContentView, which attaches the view to the window's
        // content frame and gives it FrameLayout params; the inflated view had none before.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Stretches the content to the full screen width in pixels.
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        //自适应高度
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = view.getHeight();
                //屏幕高度的0.55
                //获取屏幕信息
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                int mScreenHeight = dm.heightPixels;
                // The int cast truncates, e.g. 1999 * 0.55 = 1099.45 becomes 1099.
                if(height > (int) (mScreenHeight * 0.55)){
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.55)));
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != callback) {
                    // The selection is read from the adapter at click time, so it reflects the
                    // last row tapped or checkItem if none was tapped.
                    DialogListAdapter adapter = (DialogListAdapter) contentListView.getAdapter();
                    int selectItemPosition = adapter.getSelectItemPosition();
                    // A position of -1 means nothing is selected: the dialog closes and the
                    // callback is not told.
                    if (selectItemPosition == -1) {
                        // 关闭dialog
                        dialog.dismiss();
                        return;
                    }
                    callback.onOkPress(dialog, selectItemPosition);
                }
            }
        });
        return dialog;
    }

    /**
     * Returns 0 when checkDeviceHasNavigationBar says there is no bar; otherwise it reads the
     * framework dimen navigation_bar_height by name, and if that name is absent the id is 0 and
     * getDimensionPixelSize throws.
     */
    public int getNavigationBarHeight(Context context) {
        if(!checkDeviceHasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Logger.dd("Navi height:" + height);
        return height;
    }

    /**
     * 检查是否存在虚拟按键栏
     */

    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Starts false, so a platform without the config_showNavigationBar resource (id 0) reports
        // no bar unless the property below says otherwise.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // android.os.SystemProperties is a hidden platform class, so it is reached by reflection;
        // the class object is passed as receiver only because get is static and the receiver is
        // ignored.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // The qemu.hw.mainkeys property overrides the resource: "1" means hardware keys and no
            // bar, "0" forces a bar, and any other value keeps the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar =  false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar =  true;
            }
        } catch (Exception e) {

        }
        Logger.dd("hasNavigationBar:" + hasNavigationBar);
        return hasNavigationBar;
    }

}
