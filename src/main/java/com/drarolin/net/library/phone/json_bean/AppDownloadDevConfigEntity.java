package com.drarolin.net.library.phone.json_bean;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.phone.bean.DevConfigEntity;
import java.util.ArrayList;

/**
 * AppDownloadDevConfigReq: the stored configs of a device ({num, list:{key:DevConfigEntity}}).
 */
public class AppDownloadDevConfigEntity extends BaseAppEntity {
    private Content content;

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * The number of configs and their list.
     */
    public static class Content {
        private int bindNum;
        private ArrayList<DevConfigEntity> bindList;

        public void setBindNum(int bindNum) {
            this.bindNum = bindNum;
        }

        public void setBindList(ArrayList<DevConfigEntity> bindList) {
            this.bindList = bindList;
        }
    }
}
