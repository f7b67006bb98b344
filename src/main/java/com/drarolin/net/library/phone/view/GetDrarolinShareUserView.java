package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.device.bean.YDBase;
import com.drarolin.net.library.device.bean.YDShareUser;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * The YD server answered the list of users a device is shared with.
 */
public interface GetDrarolinShareUserView extends DrarolinView {
    void onGetDrarolinShareUserSucc(YDBase<YDShareUser[]> base);
}
