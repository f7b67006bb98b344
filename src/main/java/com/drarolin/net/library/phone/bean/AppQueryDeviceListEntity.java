package com.drarolin.net.library.phone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * PartnerQueryDeviceListReq: the devices bound to the account ({num, list:{key:BindDeviceData}}).
 */
public class AppQueryDeviceListEntity extends BaseAppEntity {
    private Content content;

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * The number of bound devices and their list.
     */
    public static class Content {
        private int bindNum;
        private ArrayList<DeviceEntity> bindList;

        public void setBindNum(int bindNum) {
            this.bindNum = bindNum;
        }

        public void setBindList(ArrayList<DeviceEntity> bindList) {
            this.bindList = bindList;
        }
    }

    /**
     * One binding: device uid and sn, the aid it is bound under and the owner's app uid.
     */
    public static class BindDeviceData implements Serializable {
        private String dev_uid;
        private String sn;
        private String app_aid;
        private String app_uid;

        public String getDev_uid() {
            return dev_uid;
        }

        public String getSn() {
            return sn;
        }

        public String getApp_aid() {
            return app_aid;
        }

        public String getApp_uid() {
            return app_uid;
        }
    }
}
