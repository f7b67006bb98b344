/*
 * Maps a recorder result code to a string resource and shows it as a short toast. Any code not
 * listed, SUCCESS included, falls to the generic unknown-error text.
 */
package com.bravitor.c01.audio;

import android.content.Context;
import android.widget.Toast;

import com.bravitor.c01.R;

/**
 * Turns the result codes of VoiceRecorder.start into a toast.
 */
public class VoiceMessages {

    public static void show(Context context, int code) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        int resId;
        switch (code) {
            case VoiceRecorder.E_NO_STORAGE:
                resId = R.string.voice_error_no_storage;
                break;
            case VoiceRecorder.E_RECORDING:
                resId = R.string.voice_error_recording;
                break;
            case VoiceRecorder.E_RECORDER:
                resId = R.string.voice_error_recorder;
                break;
            default:
                resId = R.string.voice_error_unknown;
                break;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
