package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x Description: the text drawn in a chart's corner.
 */
public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
