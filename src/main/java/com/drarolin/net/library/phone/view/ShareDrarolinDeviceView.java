package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * The YD server answered a share to a user; the code of the answer tells the outcome (1 is success).
 */
public interface ShareDrarolinDeviceView extends DrarolinView {
    void onShareDeviceSucc(YDBase base);
}
