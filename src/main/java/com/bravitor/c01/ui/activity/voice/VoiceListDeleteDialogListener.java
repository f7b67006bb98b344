/*
 * Dialog button listener bound to one VoiceInfo. Whichever button it is set on, a click calls
 * VoiceListActivity.checkAndDelete for that voice, and the which value is ignored.
 */
package com.bravitor.c01.ui.activity.voice;

import android.content.DialogInterface;

import com.bravitor.c01.greendao.VoiceInfo;

class VoiceListDeleteDialogListener implements DialogInterface.OnClickListener {

    final VoiceListActivity activity;
    final VoiceInfo voiceInfo;

    VoiceListDeleteDialogListener(VoiceListActivity activity, VoiceInfo voiceInfo) {
        this.activity = activity;
        this.voiceInfo = voiceInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which ) {
        activity.checkAndDelete(voiceInfo);
    }
}
