package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.AppReceiveShareEntity;
import com.drarolin.net.library.phone.bean.AppReceiveShareNumEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * A shared device received, by QR code (AppReceiveShareReq) or by share number (AppReceiveShareNumReq).
 */
public interface AppReceiveShareReqView extends DrarolinView {
    void onAppReceiveShareReqSuccess(AppReceiveShareEntity entity);

    void onAppReceiveShareNumReqSuccess(AppReceiveShareNumEntity entity);
}
