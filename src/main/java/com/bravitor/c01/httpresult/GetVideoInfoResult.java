/*
 * ApiError response whose data is a Serializable VideoInfo with pwd, sn and uid strings and an int
 * isInitial flag. The setters let callers update the object in place.
 */
package com.bravitor.c01.httpresult;

import com.bravitor.c01.net.ApiError;

import java.io.Serializable;

public class GetVideoInfoResult extends ApiError {
    
    private VideoInfo data;
    
    public VideoInfo getData() {
        return data;
    }

    public static class VideoInfo implements Serializable{

        private String pwd;

        private String sn;

        private String uid;

        private int isInitial;

        public String getPwd() {
            return pwd;
        }

        public String getSn() {
            return sn;
        }

        public String getUid() {
            return uid;
        }

        /**
         * Despite the "is" prefix this returns the raw int, not a boolean; setInitial writes the
         * same field.
         */
        public int isInitial() {
            return isInitial;
        }

        public void setInitial(int initial) {
            isInitial = initial;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

}
