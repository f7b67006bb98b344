package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppQueryAidBindReq answered (an AppQueryAidBindEntity with the bind status).
 */
public interface AppQueryAidBindRquView extends DrarolinView {
    void onAppQueryAidBindReqSuccess(BaseAppEntity baseAppEntity);
}
