package com.bravitor.c01.voice.bind;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Confirm button of the dialog shown when recording is not allowed: opens this app's settings
 * page, where the microphone permission can be granted.
 */
class DeleteConfirmListener implements View.OnClickListener {

    private final VoiceRecordFragment fragment;

    DeleteConfirmListener(VoiceRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        fragment.startActivity(intent);
    }
}
