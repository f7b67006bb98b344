/*
 * Each public toast method ends in the private custom builder, which reads the static colours,
 * text size and tint flag. A Config copies those statics when it is made, so its setters change
 * nothing until apply writes them back; reset restores the starting values.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for Toasty (es.dmoral:toasty, not served by any registry): toasts with a coloured
 * rounded background, an optional icon and the message; Config sets the colours and text size
 * (apply) or restores the defaults (reset).
 */
public class Toasty {

    private static int errorColor = Color.parseColor("#D50000");
    private static int successColor = Color.parseColor("#388E3C");
    private static int normalColor = Color.parseColor("#353A3E");
    private static int textColor = Color.WHITE;
    private static int textSize = 16;
    private static boolean tintIcon = true;

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message, int duration, Drawable icon, boolean withIcon) {
        return custom(context, message, icon, normalColor, duration, withIcon);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        // The error and success toasts show the platform's alert and info drawables here, where
        // Toasty draws its own icons.
        return custom(context, message, context.getResources().getDrawable(android.R.drawable.ic_dialog_alert), errorColor, duration, withIcon);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, context.getResources().getDrawable(android.R.drawable.ic_dialog_info), successColor, duration, withIcon);
    }

    public static Toast custom(Context context, CharSequence message, Drawable icon, int duration, boolean withIcon) {
        return custom(context, message, icon, normalColor, duration, withIcon);
    }

    private static Toast custom(Context context, CharSequence message, Drawable icon, int color, int duration, boolean withIcon) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(24, 16, 24, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24);
        layout.setBackground(background);
        if (withIcon && icon != null) {
            ImageView image = new ImageView(context);
            if (tintIcon) {
                icon.mutate().setTint(textColor);
            }
            image.setImageDrawable(icon);
            layout.addView(image);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(textColor);
        text.setTextSize(textSize);
        text.setPadding(12, 0, 0, 0);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        return toast;
    }

    public static class Config {
        private int errorColor = Toasty.errorColor;
        private int infoColor = Toasty.normalColor;
        private int successColor = Toasty.successColor;
        private int textColor = Toasty.textColor;
        private int textSize = Toasty.textSize;
        private boolean tintIcon = Toasty.tintIcon;

        public static Config getInstance() {
            return new Config();
        }

        public static void reset() {
            Toasty.errorColor = Color.parseColor("#D50000");
            Toasty.successColor = Color.parseColor("#388E3C");
            Toasty.normalColor = Color.parseColor("#353A3E");
            Toasty.textColor = Color.WHITE;
            Toasty.textSize = 16;
            Toasty.tintIcon = true;
        }

        public Config setErrorColor(int color) {
            errorColor = color;
            return this;
        }

        public Config setInfoColor(int color) {
            infoColor = color;
            return this;
        }

        public Config setSuccessColor(int color) {
            successColor = color;
            return this;
        }

        /** No warning toast is shown here, so its colour is not kept. */
        public Config setWarningColor(int color) {
            return this;
        }

        public Config setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Config tintIcon(boolean tint) {
            tintIcon = tint;
            return this;
        }

        public Config setTextSize(int size) {
            textSize = size;
            return this;
        }

        public void apply() {
            Toasty.errorColor = errorColor;
            Toasty.normalColor = infoColor;
            Toasty.successColor = successColor;
            Toasty.textColor = textColor;
            Toasty.textSize = textSize;
            Toasty.tintIcon = tintIcon;
        }
    }
}
