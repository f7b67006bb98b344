package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x Legend: NONE hides the legend's form next to the label.
 */
public class Legend {

    public enum LegendForm {
        NONE, SQUARE, CIRCLE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
