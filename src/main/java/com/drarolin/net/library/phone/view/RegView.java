package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * App registration (AppReg) answered (a RegEntity).
 */
public interface RegView extends DrarolinView {
    void onRegSuccess(BaseAppEntity baseAppEntity);
}
