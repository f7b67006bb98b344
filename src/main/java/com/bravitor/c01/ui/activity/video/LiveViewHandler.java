/*
 * Applies camera and session events to the live view screen on this handler's thread, keyed by
 * msg.what, with payloads in the Bundle as data bytes or boolean flags. Status codes switch the
 * loading view, the reconnect layout and the controls. One reply sets the audio codec and starts
 * listening, then starts speaking a second later. Others report a saved picture or the listen and
 * speak results. It reads and writes the activity's camera, channel and buttons directly, so those
 * must be set before messages arrive.
 */
package com.bravitor.c01.ui.activity.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tutk.IOTC.Packet;
import com.bravitor.c01.util.Logger2;

import drarolin.com.bravitor.R;

class LiveViewHandler extends Handler {
    final LiveViewActivity activity;
    LiveViewHandler(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 811: {
                byte[] data = bundle.getByteArray("data");
                // The payload is read little-endian, with the channel at offset 0, the audio
                // format at 4 and the sample rate as the single byte at 8, so data needs at least
                // 9 bytes.
                int ch = Packet.byteArrayToInt_Little(data, 0);
                int audioformat = Packet.byteArrayToInt_Little(data, 4);
                byte samplerate = data[8];

                Logger2.warn("==== setAudioInputCodecId ==== ch = " + ch + " audioformat = " + audioformat + " sample = " + samplerate);
                activity.camera.setAudioInputCodecId(activity.channel, audioformat);

                activity.listenButton.setSelected(true);
                activity.startListening();
                // A Handler made with no looper uses this thread's looper, so SelectedRunnable
                // runs here 1000 ms later and selects the speak button and starts speaking.
                new Handler().postDelayed(new SelectedRunnable(this), 1000L);
            }
            break;
            case 1610612737: {
                byte[] data = bundle.getByteArray("data");
                // Only the first little-endian int is used; 0 is logged one way and any other
                // value the other.
                int result = Packet.byteArrayToInt_Little(data, 0);
                Logger2.warn("LiveViewActivity reply voice result = " + (result == 0 ? "成功" : "失败"));
            }
            break;
            // Offline or failed connection states
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
                activity.hideLoading();
                activity.reconnectLayout.setVisibility(View.VISIBLE);
                activity.disableControls();
                Logger2.error("Device status is offline status = " + msg.what);
                activity.soundButton.setVisibility(View.GONE);
                break;
            // Connected
            case 2:
                // The stream starts only when both the session and the channel are connected;
                // otherwise the loading view and reconnect layout stay as they were.
                if (activity.camera.isSessionConnected()) {
                    activity.camera.start(0, activity.camera.getViewAccount(), activity.camera.getViewPassword());
                    if(activity.camera.isChannelConnected(activity.channel) == true) {
                        activity.hideLoading();
                        activity.reconnectLayout.setVisibility(View.GONE);
                        activity.enableControls();
                        activity.camera.startShow(activity.channel, true, LiveViewActivity.isRunSoft, false);
                        Logger2.error("Device status is online");
                    }
                }
                break;
            // Wrong password
            case 5:
                activity.hideLoading();
                activity.reconnectLayout.setVisibility(View.VISIBLE);
                activity.disableControls();
                Logger2.error("wrong password");
                break;
            case 98:
                activity.showToastById(R.string.save_picture_success);
                break;
            case 96: {
                activity.hideLoading();
                // A missing flag defaults to false, which deselects the button.
                Boolean ret = bundle.getBoolean("listenRet", false);
                activity.listenButton.setSelected(ret);
            }
            break;
            case 97: {
                activity.hideLoading();
                Boolean ret = bundle.getBoolean("speakRet", false);
                activity.speakButton.setSelected(ret);
            }
            break;
            case 1:
            default:
                break;
        }
    }
}
