package com.drarolin.net.library.phone.bean;

import com.drarolin.net.library.device.utils.GsonUtils;
import java.io.Serializable;

/**
 * An answer of the cat-eye App/Partner API: {errcode, errmsg, content}; errcode 0 is success.
 */
public class BaseAppEntity implements Serializable {
    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
