/*
 * Static helpers that show long-duration Toasty toasts. There are plain, error, success and
 * custom-icon styles, and all but the plain one are centred on screen. config_Toast only touches
 * the Toasty shared Config singleton and shows nothing.
 */
package com.drarolin.view.library.customToast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

/**
 * @ClassName: ToastUtils
 * @Description:Toasty工具类
 */
public class ToastUtils {

    /**
     * 基本用法
     */
    public static void config_Toast(Context context, String str){
        // Builder calls on the process-wide Toasty Config; apply() pushes these values into that
        // shared state.
        Toasty.Config.getInstance()
                .setErrorColor(Color.RED)
                .setInfoColor(Color.GREEN)
                .setSuccessColor(Color.GREEN)
                .setWarningColor(Color.YELLOW)
                .setTextColor(Color.WHITE)
                .tintIcon(true)
                .setTextSize(15)
                .apply();

       Toasty.Config.reset();
    }


    /**
     * 普通样式
     */
    public static void Toast(Context context, String str){
        // The null icon and false withIcon give a text-only toast; Toasty's default position is
        // kept because no gravity is set.
        Toasty.normal(context, str, Toast.LENGTH_LONG, null, false).show();

    }

    /**
     * 错误类型
     */
    public static void error_Toast(Context context, String str){
        // The final true asks Toasty to draw its error icon; the toast is built first so gravity
        // can be changed before show.
        Toast toast = Toasty.error(context, str, Toast.LENGTH_LONG, true);
        // Zero x and y offsets place the toast dead centre, replacing Toasty's bottom position;
        // this has to happen before show().
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
    }

    /**
     * 成功类型
     */
    public static void success_Toast(Context context, String str){
        Toast toast = Toasty.success(context, str, Toast.LENGTH_LONG, true);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
    }



    /**
     * Shows the caller's drawable as the icon, with true turning icon display on, and centres it
     * like the error and success styles.
     */
    public static void drawable_Toast(Context context, String str, Drawable drawable){
        // Custom toast
        Toast toast = Toasty.custom(context, str, drawable, Toast.LENGTH_LONG, true);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
    }


}
