package com.drarolin.net.library.device.bean;

import com.drarolin.net.library.device.utils.GsonUtils;

/**
 * An answer of the YD server: {code, message, data}; code 1 is success.
 */
public class YDBase<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
