/*
 * Callback for callers awaiting AppResetPasswordByPhoneReq. It extends DrarolinView with a single
 * success method that receives the reply typed as BaseAppEntity.
 */
package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppResetPasswordByPhoneReq answered (an AppResetPasswordByPhoneEntity).
 */
public interface AppResetPasswordByPhoneReqView extends DrarolinView {
    void onAppResetPasswordByPhoneReqSuccess(BaseAppEntity baseAppEntity);
}
