/*
 * Hands the recorded voice file to the fragment's transmitter, prepares the OTA packets, and then
 * either starts the exchange with the lock or discards the recording. After a successful prepare
 * it sends message 91 to the UI handler when the device is already connected, and message 0
 * otherwise. On any other result it deletes the voice file and the raw file, shows a failure toast
 * and finishes the activity.
 */
package com.bravitor.c01.voice.bind;

import android.app.Activity;

import com.bravitor.c01.R;
import com.bravitor.c01.audio.AudioFileHelper;
import com.bravitor.c01.audio.OtaVoiceTransmitter.PrepareResult;
import com.bravitor.c01.util.Logger2;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传声音任务
 */
class VoiceUploadTask implements Runnable {
        final String voiceName;
        final File voiceFile;
        final VoiceRecordFragment outerFragment;//持有外部类对象的引用

        VoiceUploadTask(VoiceRecordFragment outerFragment, String voiceName, File voiceFile) {
            this.outerFragment = outerFragment;
            this.voiceName = voiceName;
            this.voiceFile = voiceFile;
        }

        @Override
        public void run() {
            // The transmitter takes a list of names; this task always passes exactly one.
            ArrayList<String> files = new ArrayList<String>();
            files.add(voiceName);
            outerFragment.audioRecorder.setVoiceFiles(outerFragment.voiceInfo, files);
            Logger2.warn("Family voice：" + outerFragment.voiceInfo.getApp_md5());
            // 准备OTA数据包
            PrepareResult result = outerFragment.audioRecorder.prepare();
            // The upload that follows a Bluetooth transfer reports transfer_type 0, whatever the
            // result.
            outerFragment.mode = false;
            if (result == PrepareResult.PREPARE_FILE_PREPARE) {
                // 连接状态直接准备发送OTA命令
                if (outerFragment.device.isConnected()) {
                    outerFragment.uiHandler.sendEmptyMessage(91);
                    // 非连接状态进行连接
                } else {
                    outerFragment.uiHandler.sendEmptyMessage(0);
                }
                // 音频文件准备失败
            } else {
                voiceFile.delete();
                String rawPath = AudioFileHelper.getRawPath(outerFragment.lock, outerFragment.voiceInfo.getVoice_name());
                File rawFile = new File(rawPath);
                // The raw file is deleted only if it exists, while the voice file is deleted
                // without that check.
                if (rawFile.exists()) {
                    rawFile.delete();
                }
                outerFragment.showToastById(R.string.audio_get_failed);
                Activity activity = outerFragment.getActivity();
                if (activity != null)
                    activity.finish();
            }
        }
    };
