package com.drariro.air.ble;

/**
 * What code data the band holds (common, personal) and from when to when it is valid.
 */
public class MathCodeConfig {

    private boolean hasCommonData;
    private boolean hasPersonalData;
    private String validFrom;
    private String validTo;

    public void setHasCommonData(boolean hasCommonData) {
        this.hasCommonData = hasCommonData;
    }

    public void setHasPersonalData(boolean hasPersonalData) {
        this.hasPersonalData = hasPersonalData;
    }

    public void setVaildDate(String from, String to) {
        this.validFrom = from;
        this.validTo = to;
    }
}
