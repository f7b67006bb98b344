/*
 * Callback a screen implements to get the changed account, beside DrarolinView's loading and error
 * calls.
 */
package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * AppChangeAccountInfoReq answered (an AppChangeAccountInfoEntity).
 */
public interface AppChangeAccountInfoReqView extends DrarolinView {
    void onAppChangeAccountInfoReqSuccess(BaseAppEntity baseAppEntity);
}
