/*
 * Builds preconfigured Android Dialog objects: plain and custom-label confirm dialogs, a
 * text-input dialog, a fixed-position dialog that cannot be cancelled, a vertical date picker, a
 * titled confirm dialog and a single-choice list. A caller first calls get(context), which stores
 * that context in a shared weak reference and returns the one shared instance. Every builder then
 * reads that reference, so it works with the context from the latest get call. Each builder
 * inflates a layout, fills it, sizes the window, wires its buttons to the supplied callback and
 * returns the dialog without showing it. Listeners hand the dialog to the callback instead of
 * dismissing it, except in the calendar and in the list's no-selection case.
 */
package drarolin.com.bravitor.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolin.view.library.dialog.DialogCallback;
import com.drarolin.view.library.dialog.DialogInputCallback;
import com.drarolin.view.library.dialog.DialogListCallback;
import com.drarolin.view.library.dialog.OnItemClickListener;
import com.maning.calendarlibrary.MNCalendarVertical;
import com.maning.calendarlibrary.listeners.OnCalendarRangeChooseListener;
import com.maning.calendarlibrary.model.MNCalendarVerticalConfig;

import drarolin.com.bravitor.R;
import drarolin.com.bravitor.adapter.DialogListAdapter;
import drarolin.com.bravitor.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class DialogUtil {

    /**
     * Created on the first get call and never reset in the shown code, so all callers share one
     * instance.
     */
    private static DialogUtil mInstance;
    /**
     * Replaced on every get call; being weak, this static field does not by itself keep the
     * Context alive.
     */
    private static WeakReference<Context> sContextRef;

    /**
     * Always overwrites sContextRef before returning, even when the instance already exists, so
     * the next builder call uses this context. The double null check creates the instance at most
     * once when threads race: the check inside the lock catches a thread that created it while
     * this one waited.
     */
    public static DialogUtil get(Context context) {
        sContextRef = new WeakReference<>(context);
        if (mInstance == null) {
            synchronized (DialogUtil.class) {
                if (mInstance == null) {
                    mInstance = new DialogUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so instances come only from get.
     */
    private DialogUtil(){};


    /**
     * Full-width confirm dialog anchored at the bottom, built from kh_remove_account_dialog. When
     * is_show_cancel is false, the cancel button and its divider become GONE and take no space.
     * The OK text is then set to 14 in scaled pixels, the default unit of setTextSize, which
     * leaves a single button.
     */
    public  Dialog getDialog(String dialog_content,Boolean is_show_cancel,final DialogCallback callback) {
        final Context mContext = sContextRef.get();
        // Logs the current locale's language and, below, the message text before building.
        Logger.ee("DialogUtil getDialog currentLanguage:" + LocaleLanguageUtils.getLanguageLocale(mContext).getLanguage());
        // Every builder here uses the BottomDialog style.
        final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.kh_remove_account_dialog, null);
        TextView content = view.findViewById(R.id.dialog_input_text_view);
        Logger.ee("DialogUtil getDialog dialog_content:" + dialog_content);
        content.setText(dialog_content);
        Button dialog_ok = view.findViewById(R.id.dialog_ok);
        Button dialog_cancel = view.findViewById(R.id.dialog_cancel);
        LinearLayout dividing_line = view.findViewById(R.id.dividing_line);
        if (is_show_cancel) {
            dialog_cancel.setVisibility(View.VISIBLE);
            dividing_line.setVisibility(View.VISIBLE);
        } else {
            dialog_ok.setTextSize(14);
            dialog_cancel.setVisibility(View.GONE);
            dividing_line.setVisibility(View.GONE);
        }
        // Must run before getLayoutParams below. The view was inflated with a null root, so it has
        // no layout params until the dialog's content frame adds it and assigns FrameLayout
        // params. Those are MarginLayoutParams, which makes the cast valid.
        dialog.setContentView(view);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Matches the full screen width in pixels, for example 1080 on a 1080x1920 display.
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Neither button dismisses the dialog; the callback receives it and decides. With a null
        // callback, the buttons do nothing.
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOkPress(dialog);
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancelPress(dialog);
                }
            }
        });
        return dialog;
    }

    /**
     * 显示键盘
     *
     * @param context 上下文对象
     * @param editText 输入框
     */
    private void showKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the soft keyboard with no extra show flags.
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * dialog_content must not be null, because its length is read to put the cursor after the
     * existing text.
     */
    public  Dialog getInputDialog(String title,String dialog_content,Boolean is_show_cancel,final DialogInputCallback callback){
        final Context mContext = sContextRef.get();
        final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.kh_input_dialog, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        final EditText content = view.findViewById(R.id.dialog_input_edit_view);
        content.setText(dialog_content);
        content.setSelection(dialog_content.length());
        dialog_title.setText(title);
        Button dialog_ok = view.findViewById(R.id.dialog_ok);
        Button dialog_cancel = view.findViewById(R.id.dialog_cancel);
        LinearLayout dividing_line = view.findViewById(R.id.dividing_line);
        if(is_show_cancel){
            dialog_cancel.setVisibility(View.VISIBLE);
            dividing_line.setVisibility(View.VISIBLE);
        }else {
            dialog_ok.setTextSize(14);
            dialog_cancel.setVisibility(View.GONE);
            dividing_line.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Trimmed, so "  abc " reaches the callback as "abc" and input of only
                    // whitespace arrives as an empty string.
                    String input_content = content.getText().toString().trim();
                    callback.onOkPress(dialog,input_content);
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancelPress(dialog);
                }
            }
        });
        return dialog;
    }



    /**
     * Places a window of fixed pixel size at coordinates the caller supplies. Unlike the other
     * builders, it sets the size through window attributes instead of the content view's layout
     * params, and it sets no window animation.
     */
    public  Dialog getVideoDialog(int mWidth, int mHeight, int x, int y,String dialog_content, final DialogCallback callback) {
        final Context mContext = sContextRef.get();
        final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.continue_video_dialog, null);
        TextView content = view.findViewById(R.id.dialog_input_text_view);
        content.setText(dialog_content);
        Button dialog_ok = view.findViewById(R.id.dialog_ok);
        Button dialog_cancel = view.findViewById(R.id.dialog_cancel);
        dialog.setContentView(view);
        // The back key and outside taps cannot close it; only code holding the dialog, such as the
        // callback, can dismiss it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow(); // 得到对话框的窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        // With TOP gravity, wl.y is an offset measured down from the top edge.
        window.setGravity(Gravity.TOP);
        //设置在屏幕中的位置
        wl.x = x;
        wl.y = y;
        // 设置窗口大小
        wl.width =mWidth;
        wl.height =mHeight;
        // The changes made to wl take effect through this call.
        window.setAttributes(wl);

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOkPress(dialog);
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancelPress(dialog);
                }
            }
        });
        return dialog;
    }

    /**
     * Vertical date picker that shows three months, highlights the given date and reports one
     * tapped date.
     */
    public Dialog getYdCalendarDialog(Date date, final OnCalendarRangeChooseListener callback){
        final Context mContext = sContextRef.get();

        View calendarView = LayoutInflater.from(mContext).inflate(R.layout.yd_calendar_dialog, null);
        MNCalendarVertical mnCalendarVertical = calendarView.findViewById(R.id.mnCalendarVertical); //竖滑的日历控件
        final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        dialog.setContentView(calendarView);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Two thirds of the screen height. Multiplying before dividing keeps precision: 1001*2/3
        // gives 667, while 1001/3*2 would give 666.
        layoutParams.height = mContext.getResources().getDisplayMetrics().heightPixels*2/3;
        calendarView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);



        //日历控件基本视图设置
        mnCalendarVertical.setConfig(
                new MNCalendarVerticalConfig.Builder()
                        .setMnCalendar_showWeek(true)           //是否显示星期标题
                        .setMnCalendar_showLunar(false)         //是否显示农历
                        .setMnCalendar_colorWeek("#5F646E")     //星期标题颜色
                        .setMnCalendar_titleFormat(mContext.getResources().getString(R.string.date_stamp_format2)) //标题格式化
                        .setMnCalendar_colorTitle("#5F646E")    //标题显示颜色
                        .setMnCalendar_countMonth(3)            //显示多少个月
                        .setMnCalendar_colorSelectDate(date)  //如果想有默认选中的日期，请设置这个
                        .build()
        );

        //日历选择、已选日历改变的监听
        mnCalendarVertical.setOnCalendarRangeChooseListener(new OnCalendarRangeChooseListener() {
            @Override
            public void onChooseDate(Date date) {

                // Dismissed first, so the picker closes on every date tap whether or not a
                // callback was given.
                dialog.dismiss();
                if(callback!=null){
                    callback.onChooseDate(date);
                }
            }
            // Range selections are ignored; only single dates reach the callback.
            @Override
            public void onRangeDate(Date startDate, Date endDate) {

            }
        });
        return dialog;
    }

    /**
     * Titled confirm dialog built from kh_yd_dialog, with the same single-button rule as
     * getDialog. Its width is the screen width less DensityUtil.dp2px(mContext, 48*2f). No gravity
     * is set, so its position comes from the BottomDialog style and the window defaults rather
     * than the bottom edge.
     */
    public  Dialog getYdDialog(String title, String dialog_content, Boolean is_show_cancel,final DialogCallback callback) {
        final Context mContext = sContextRef.get();
        final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.kh_yd_dialog, null);
        TextView dialog_title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.dialog_input_text_view);
        dialog_title.setText(title);
        content.setText(dialog_content);
        Button dialog_ok = view.findViewById(R.id.dialog_ok);
        Button dialog_cancel = view.findViewById(R.id.dialog_cancel);
        LinearLayout dividing_line = view.findViewById(R.id.dividing_line);
        if(is_show_cancel){
            dialog_cancel.setVisibility(View.VISIBLE);
            dividing_line.setVisibility(View.VISIBLE);
        }else {
            dialog_ok.setTextSize(14);
            dialog_cancel.setVisibility(View.GONE);
            dividing_line.setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels-DensityUtil.dp2px(mContext,48*2f);
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOkPress(dialog);
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancelPress(dialog);
                }
            }
        });
        return dialog;
    }

    //显示列表dialog
    public Dialog getDialog(int layoutId, String title, String[] array, int selectIndex, final DialogListCallback callback) {
        final Context mContext = sContextRef.get();

        // The layout named by layoutId must contain dialog_title, dialog_list_view and dialog_ok,
        // which are looked up below. The array is copied into a new list for the adapter, and a
        // null array throws here.
        ArrayList<String> data_list = new ArrayList<>();
        Collections.addAll(data_list, array);


        final View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        final ListView dialog_list_view = view.findViewById(R.id.dialog_list_view);
        final DialogListAdapter adapter = new DialogListAdapter(mContext, data_list);
        // Highlights the starting row. The OK handler treats -1 as no choice.
        adapter.setSelectItemPosition(selectIndex);
        dialog_list_view.setAdapter(adapter);

        // A null title hides the title view completely instead of showing empty text.
        if (title != null) {
            dialog_title.setText(title);
        } else {
            dialog_title.setVisibility(View.GONE);
        }

        Button dialog_ok = view.findViewById(R.id.dialog_ok);
        final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels-DensityUtil.dp2px(mContext,48*2f);
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Tapping a row marks it selected, redraws the list and reports it at once through
        // onOkPress, so a tap confirms without pressing OK. An item value of -1 only dismisses the
        // dialog.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                DialogListAdapter result_adapter = (DialogListAdapter) dialog_list_view.getAdapter();
                result_adapter.setSelectItemPosition(item);
                result_adapter.notifyDataSetChanged();

                if (item==-1) {
                    dialog.dismiss();
                    return;
                }
                callback.onOkPress(dialog, item);

            }
        });

        //列表dialog的高度不超过屏幕高度的55%
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs after every layout pass. If the height exceeds 55% of the screen height,
                // the view gets new FrameLayout params with its current width and the capped
                // height: on a 2000 px screen, a 1300 px list becomes 1100 px. The relayout that
                // follows gives exactly 1100, which is not above the cap, so the resize does not
                // repeat.
                int height = view.getHeight();
                int width = view.getWidth();
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                int screenHeight = dm.heightPixels;
                if (height > (int) (screenHeight * 0.55)) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (screenHeight * 0.55));
                    view.setLayoutParams(params);
                }
            }
        });

        // Confirms the row currently selected in the adapter, whether it was tapped or
        // preselected. A value of -1 closes the dialog without calling back.
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    DialogListAdapter adapter = (DialogListAdapter) dialog_list_view.getAdapter();
                    int selectItemPosition = adapter.getSelectItemPosition();

                    if (selectItemPosition==-1) {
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
     * The same bottom confirm dialog as the three-argument getDialog, with custom button labels.
     * ok_text is applied in both branches, but cancel_text only when the cancel button is shown.
     */
    public  Dialog getDialog(String dialog_content,Boolean is_show_cancel,String ok_text,String cancel_text,final DialogCallback callback) {
        final Context mContext = sContextRef.get();
        final Dialog dialog = new Dialog(mContext, R.style.BottomDialog);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.kh_remove_account_dialog, null);
        TextView content = view.findViewById(R.id.dialog_input_text_view);
        content.setText(dialog_content);
        Button dialog_ok = view.findViewById(R.id.dialog_ok);
        Button dialog_cancel = view.findViewById(R.id.dialog_cancel);
        LinearLayout dividing_line = view.findViewById(R.id.dividing_line);
        if (is_show_cancel) {
            dialog_cancel.setVisibility(View.VISIBLE);
            dividing_line.setVisibility(View.VISIBLE);
            dialog_ok.setText(ok_text);
            dialog_cancel.setText(cancel_text);
        } else {
            dialog_ok.setText(ok_text);
            dialog_ok.setTextSize(14);
            dialog_cancel.setVisibility(View.GONE);
            dividing_line.setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOkPress(dialog);
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancelPress(dialog);
                }
            }
        });
        return dialog;
    }


}
