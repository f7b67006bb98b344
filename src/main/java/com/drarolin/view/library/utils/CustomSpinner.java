/*
 * Makes a Spinner report a selection every time an item is picked from its list, including the
 * item that is already selected. Each constructor calls the matching Spinner constructor and then
 * init, which uses reflection to install an internal item-click listener. That listener clears the
 * remembered previous position on each click, so the spinner's next selection check sees a change.
 */
package com.drarolin.view.library.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("AppCompatCustomView")
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context);
        init();
    }

    public CustomSpinner(Context context,int mode) {
        super(context,mode);
        init();
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
        init();
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        init();
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
        init();
    }

    /**
     * Runs after super() so the hook is set on a fully built spinner. If the method or field
     * cannot be found or accessed, the stack trace is printed and the view behaves as an ordinary
     * Spinner.
     */
    @TargetApi(19)
    private void init() {
        Method m = null;
        try {
            // setOnItemClickListenerInt is declared on Spinner itself, so it is looked up there
            // rather than on this subclass.
            m = Spinner.class.getDeclaredMethod("setOnItemClickListenerInt", AdapterView.OnItemClickListener.class);
            m.setAccessible(true); // not public, so we set it Accessible.
            m.invoke(CustomSpinner.this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                        field.setAccessible(true);
                        // -1 matches no real position, so picking the current item again still
                        // differs from the stored old position.
                        field.setInt(CustomSpinner.this, -1); // set mOldSelectedPosition = -1
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
