package com.drarolin.view.library.iconbutton;

/**
 * What IconUtil centres: the centring mode (CenterInterface), the text's size, the space
 * between icon and text, the icon's size and side.
 */
public class IconConfig {

    final int center;
    final int textWidth;
    final int textHeight;
    final int iconPadding;
    final int drawableWidth;
    final int drawableHeight;
    final DrawablePositions drawablePosition;

    public IconConfig(int center, int textWidth, int textHeight, int iconPadding, int drawableWidth, int drawableHeight,
                      DrawablePositions drawablePosition) {
        this.center = center;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.iconPadding = iconPadding;
        this.drawableWidth = drawableWidth;
        this.drawableHeight = drawableHeight;
        this.drawablePosition = drawablePosition;
    }
}
