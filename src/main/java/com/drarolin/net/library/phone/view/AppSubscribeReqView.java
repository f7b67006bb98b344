package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * Login to the cat-eye cloud answered (an AppSubscribeEntity).
 */
public interface AppSubscribeReqView extends DrarolinView {
    void onSubscribeSuccess(BaseAppEntity baseAppEntity);
}
