/*
 * ApiError response whose data carries a lock's dev_code, model_image and model_name strings, with
 * UNBIND (0) and BINDED (1) declared on the outer class.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

public class CheckLockBindedResult extends ApiError {

    /**
     * No field in this class holds these values, so callers compare against them themselves.
     */
    public static final int UNBIND = 0, BINDED = 1;

    private CheckResult data;

    public CheckResult getData() {
        return data;
    }

    public void setData(CheckResult data) {
        this.data = data;
    }

    public static final class CheckResult {

        private String dev_code;

        private String model_image;

        private String model_name;

        public String getDev_code() {
            return dev_code;
        }

        public String getModel_image() {
            return model_image;
        }

        public String getModel_name() {
            return model_name;
        }
    }

}
