package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppAidReq answered (an AppAidEntity with the new aid).
 */
public interface AppAidReqView extends DrarolinView {
    void onAppAidReqSuccess(BaseAppEntity baseAppEntity);
}
