package com.drarolin.view.library.iconbutton;

import android.view.Gravity;
import android.widget.TextView;

/**
 * Centres a text view's text together with its compound icon by padding the icon's side.
 */
public class IconUtil {

    private IconUtil() {
    }

    /**
     * CENTER_ALL centres icon and text as one block, CENTER_WITHOUT_DRAWABLE centres the text with
     * the icon beside it, CENTER_TEXT_ONLY centres the text and leaves the icon at the edge. A view
     * without an icon only centres its text.
     */
    public static void setCenter(TextView view, IconConfig config) {
        view.setGravity(Gravity.CENTER);
        DrawablePositions position = config.drawablePosition;
        if (position == null || position == DrawablePositions.NONE || config.center == CenterInterface.CENTER_TEXT_ONLY) {
            return;
        }
        view.setCompoundDrawablePadding(config.iconPadding);
        boolean vertical = position == DrawablePositions.TOP;
        int space = vertical ? view.getHeight() : view.getWidth();
        int text = vertical ? config.textHeight : config.textWidth;
        int icon = (vertical ? config.drawableHeight : config.drawableWidth) + config.iconPadding;
        int edge = config.center == CenterInterface.CENTER_ALL ? (space - text - icon) / 2 : (space - text) / 2 - icon;
        edge = Math.max(edge, 0);
        if (position == DrawablePositions.LEFT) {
            view.setPadding(edge, view.getPaddingTop(), 0, view.getPaddingBottom());
        } else if (position == DrawablePositions.RIGHT) {
            view.setPadding(0, view.getPaddingTop(), edge, view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), edge, view.getPaddingRight(), 0);
        }
    }
}
