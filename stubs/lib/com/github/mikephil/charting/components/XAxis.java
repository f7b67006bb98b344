package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.0.x XAxis.
 */
public class XAxis extends AxisBase {

    /**
     * MPAndroidChart also offers BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE, absent here.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setLabelRotationAngle(float angle) {
        this.labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
