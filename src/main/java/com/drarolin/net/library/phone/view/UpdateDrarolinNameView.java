package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * The YD server answered a device rename; the code of the answer tells the outcome (1 is success).
 */
public interface UpdateDrarolinNameView extends DrarolinView {
    void onUpdateNameSucc(YDBase base);
}
