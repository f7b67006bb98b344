package com.drarolin.net.library.device.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;

/**
 * DevUploadFileReq answered: the device's uploaded file is recorded by the cloud.
 */
public interface DevUploadFileReqView extends DrarolinView {
    void onDevUploadFileReqSucc(BaseAppEntity baseAppEntity);
}
