/*
 * Callback for callers awaiting the logout request. It adds one success hook to DrarolinView,
 * passing the reply as BaseAppEntity.
 */
package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * Logout (AppUnSubscribeReq) answered.
 */
public interface AppUnSubscribeReqView extends DrarolinView {
    void onUnSubscribeSuccess(BaseAppEntity baseAppEntity);
}
