/*
 * Serializable description of one firmware package, holding model, model name, type, version,
 * info, MD5 string, download path and timestamps. Both identity and the local file location derive
 * from the last segment of path. Two records are equal when the file names in their paths match,
 * and getLocalPath places that file name under FileUtil2.otaDir.
 */
package com.bravitor.c01.greendao;

import android.text.TextUtils;

import com.bravitor.c01.util.FileUtil2;

import java.io.Serializable;

public class Firmware implements Serializable {

    private static final long serialVersionUID = -6151614154518512080L;

    private int model;//固件对应的设备ID
    private String model_name;
    private int type;//固件版本类型
    private String version;//固件版本号
    private String info;
    private String path;//固件下载路径
    private String md5;
    private String created_at;
    private String updated_at;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Firmware)) {
            return false;
        }
        Firmware firmware = (Firmware) o;
        // Compares only the file name taken from path, so records that differ in version or model
        // but share a file name are equal. Two records whose paths are both null or empty are also
        // equal, since both give "".
        return getFirmware_name().equals(firmware.getFirmware_name());
    }

    @Override
    public int hashCode() {
        // Hashes the same file name that equals compares. A missing path yields "", which hashes
        // to 0.
        return getFirmware_name().hashCode();
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFirmware_name() {
        // A null or empty path returns "" here instead of reaching split.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Splits on '/' and keeps the last piece, so "a/b/fw.bin" gives "fw.bin". For "a/b/" the
        // result is "b", because split drops trailing empty strings.
        String[] split = path.split("\\/");
        return split[split.length - 1];
    }

    public String getInfo() {
        return info;
    }

    public String getLocalPath() {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] split = path.split("\\/");
        // Appends the same last segment to otaDir with a '/' separator, so a path "x/fw.bin"
        // becomes otaDir + "/fw.bin".
        return FileUtil2.otaDir.concat("/").concat(split[split.length - 1]);
    }

    public String getMd5() {
        return md5;
    }

    public int getModel() {
        return model;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getVersion() {
        return version;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Integer codes for the type field. The values are not contiguous: they jump from 2 to 7.
     */
    public static final class Type {
        public static final int MCU = 0;
        public static final int TP = 1;
        public static final int BLE = 2;
        public static final int ZB = 7;
        public static final int SC = 8;
        public static final int WIFI = 9;
        public static final int VIDEO = 10;
    }
}
