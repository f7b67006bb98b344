package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppShareDeviceReq answered (an AppShareDeviceEntity with share token and number).
 */
public interface AppShareDeviceReqView extends DrarolinView {
    void onAppShareDeviceReqSuccess(BaseAppEntity baseAppEntity);
}
