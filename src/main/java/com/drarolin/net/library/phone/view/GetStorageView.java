package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * Upload token for the file storage answered.
 */
public interface GetStorageView extends DrarolinView {
    /** HeaderImageTokenReq answered (a StorageEntity); filePath is the file to upload. */
    void onGetStorageToken(BaseAppEntity baseAppEntity, String filePath);

    /** getStorageToken answered (a StorageEntity), with the request's file data handed back. */
    void onGetStorageToken(BaseAppEntity baseAppEntity, String localFileName, String msgType, String fileType,
                           String fromWhere, String filePath, int state, long timeStamp);
}
