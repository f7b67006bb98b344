/*
 * Callback a presenter uses to hand a screen the BaseAppEntity from a successful partner share
 * request.
 */
package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.device.view.DrarolinView;
import com.drarolin.net.library.phone.bean.BaseAppEntity;

/**
 * @ClassName: PartnerShareDeviceReqView
 * @Description:同意接受分享回调
 */
public interface PartnerShareDeviceReqView extends DrarolinView {
    void onPartnerShareDeviceReqSuccess(BaseAppEntity baseAppEntity);
}
