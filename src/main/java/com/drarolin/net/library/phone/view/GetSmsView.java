/*
 * Callback for callers awaiting the SMS send request. Its single success method receives the reply
 * typed as BaseAppEntity.
 */
package com.drarolin.net.library.phone.view;

import com.drarolin.net.library.phone.bean.BaseAppEntity;
import com.drarolin.net.library.device.view.DrarolinView;

/**
 * smsToPhone answered (an SmsEntity).
 */
public interface GetSmsView extends DrarolinView {
    void onSendSmsSuccess(BaseAppEntity baseAppEntity);
}
