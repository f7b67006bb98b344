package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppBarcodeReq answered (an AppBarcodeReqEntity with the scan token).
 */
public interface AppBarcodeReqView extends DrarolinView {
    void onAppBarcodeReqSuccess(BaseAppEntity baseAppEntity);
}
