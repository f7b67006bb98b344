/*
 * Callback for callers awaiting AppRemoveAidReq. It adds one success hook to DrarolinView, and
 * that hook hands over the reply typed as the base entity.
 */
package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppRemoveAidReq answered (an AppRemoveAidEntity).
 */
public interface AppRemoveAidReqView extends DrarolinView {
    void onAppRemoveAidReqSuccess(BaseAppEntity baseAppEntity);
}
