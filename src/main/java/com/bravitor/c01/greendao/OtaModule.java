/*
 * A mutable, Serializable holder for six String fields that describe one module. Each field is
 * read and written only through its own getter and setter pair. Nothing is validated or parsed, so
 * any field may be null until it is set.
 */
package com.bravitor.c01.greendao;

import java.io.Serializable;

/**
 * One upgradable firmware module (name, versions, notes, size, date) shown in the upgrade list.
 */
public class OtaModule implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable; changing it makes
     * Java deserialization of old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4388813571730982061L;
    private String module_name;
    private String module_ver;
    private String module_new_ver;
    private String module_info;
    /**
     * Size and publish time are kept as text exactly as received, so any numeric or date handling
     * happens wherever they are used.
     */
    private String module_file_size;
    private String module_publish_time;

    /**
     * Leaves every field null.
     */
    public OtaModule() {
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getModule_ver() {
        return module_ver;
    }

    public void setModule_ver(String module_ver) {
        this.module_ver = module_ver;
    }

    public String getModule_new_ver() {
        return module_new_ver;
    }

    public void setModule_new_ver(String module_new_ver) {
        this.module_new_ver = module_new_ver;
    }

    public String getModule_info() {
        return module_info;
    }

    public void setModule_info(String module_info) {
        this.module_info = module_info;
    }

    public String getModule_file_size() {
        return module_file_size;
    }

    public void setModule_file_size(String module_file_size) {
        this.module_file_size = module_file_size;
    }

    public String getModule_publish_time() {
        return module_publish_time;
    }

    public void setModule_publish_time(String module_publish_time) {
        this.module_publish_time = module_publish_time;
    }
}
