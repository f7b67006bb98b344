/*
 * Callback for callers awaiting AppRemoveSharedDeviceReq. It adds one success hook to what
 * DrarolinView declares, passing the reply as a BaseAppEntity.
 */
package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppRemoveSharedDeviceReq answered (an AppRemoveSharedDeviceEntity).
 */
public interface AppRemoveSharedDeviceReqView extends DrarolinView {
    void onAppRemoveSharedDeviceSuccess(BaseAppEntity baseAppEntity);
}
