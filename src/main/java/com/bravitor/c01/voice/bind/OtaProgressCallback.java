/*
 * Drives the Bluetooth transfer of a recorded voice file to the lock as a series of control and
 * data packets, and reacts to each reply the lock sends back. handleCommand deals with the
 * LoginCommand and AudioCommand replies. A successful audio reply in the SEND_OTA_AUDIO_COMMAND
 * state sends the first control packet. From then on handlePayload parses each OTA ack and routes
 * it to handleOtaControlAck or handleOtaDataAck, which alternate data packets and control packets,
 * resend a group, or finish. All shared state lives on the outer VoiceRecordFragment. Failure
 * branches cancel the transfer or disconnect the device, usually after cancelling the timer.
 */
package com.bravitor.c01.voice.bind;

import android.os.Message;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.audio.OtaVoiceTransmitter;
import com.bravitor.c01.audio.OtaVoiceTransmitter.TransmitState;
import com.bravitor.ble.LockBleCallback;
import com.bravitor.c01.c.command.AudioCommand;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.SetFirmwareCommand;
import com.bravitor.c01.c.ota.response.OtaAckPacket;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.ui.base.BaseFragment;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * OTA升级时的回调
 */
class OtaProgressCallback extends LockBleCallback {

        final VoiceRecordFragment outerFragment;//持有外部类对象的引用
        OtaProgressCallback(VoiceRecordFragment outerFragment, BaseFragment fragment, OtaVoiceTransmitter otaManager) {
            super(fragment, otaManager);
            this.outerFragment = outerFragment;
        }

        @Override
        protected void handlePayload(final byte[] payload) {
            // 转换ota应答数据包
            int[] ackData = ByteUtils.bytesToInts(payload);
            OtaAckPacket ackPacket = new OtaAckPacket();
            ackPacket.setPacket(ackData);
            ackPacket.parse();
            // 根据应答命令类型/序号重发、继续发送、完成或者MD5校验
            int type = ackPacket.getType();
            // The packet's subtype is the result code that both ack handlers switch on; it is
            // passed to them as subType.
            int seqNum = ackPacket.getSubtype();
            switch (type) {
                // OTA数据
                case 2:
                    handleOtaDataAck(seqNum);
                    break;
                // OTA控制
                case 1:
                    handleOtaControlAck(seqNum);
                    break;
                // Acks of any other type are ignored without touching the timer, the recorder or
                // the connection.
                default:
                    break;
            }
        }

        /**
         * Acts on the ack for a group of data packets. Subtype 3 finishes the transfer, 2 moves on
         * to the next control packet, and 1 resends the group. Any other value is treated as the
         * MD5 failure and aborts.
         */
        private void handleOtaDataAck(int subType) {
            // 声音文件发送完成
            if (subType == 3) {
                Logger2.info("Voice file sent");
                // Completion order: the dialog closes and the panels switch back, the recorder is
                // told the file was sent and is then released, the timer stops, the device
                // disconnects, and only then does uploadVoice start.
                outerFragment.progressDialog.dismiss();
                outerFragment.contentPanel.setVisibility(View.VISIBLE);
                outerFragment.recordPanel.setVisibility(View.VISIBLE);
                outerFragment.resultPanel.setVisibility(View.GONE);
                outerFragment.audioRecorder.onFileSent();
                outerFragment.audioRecorder.release();
                cancelTimer();
                // 断开蓝牙
                BaseApplication.getDevice().disconnect();
                //上传声音信息
                outerFragment.uploadVoice();
                // 继续发送下一包数据
            } else if (subType == 2) {
                // The timer is restarted before each further send, so every ack gets a fresh wait.
                restartTimer();
                Logger2.info("After a group of data packets is sent, start sending the next control packet");
                if (outerFragment.audioRecorder != null) {
                    outerFragment.audioRecorder.sendControlPacket();
                } else {
                    Logger2.info("After a group of data packets is sent, otaManager=null starts when the next control packet is sent.");
                    cancelTimer();
                    BaseApplication.getDevice().disconnect();
                }
                // 重新传输
            } else if (subType == 1) {
                if (outerFragment.audioRecorder != null) {
                    // 超出重传次数
                    if (outerFragment.audioRecorder.getRetryCount() >= 3) {
                        Logger2.error("Continuous retransmission 3 times failed, disconnected Bluetooth, upgrade failed");
                        cancelTimer();
                        BaseApplication.getDevice().disconnect();
                        // 继续重传
                    } else {
                        restartTimer();
                        Logger2.error("Need to resend the large package");
                        outerFragment.audioRecorder.resendLargePackage();
                    }
                    // otaManager为空
                } else {
                    Logger2.info("Need to resend the large component package when otaManager=null");
                    cancelTimer();
                    BaseApplication.getDevice().disconnect();
                }
                // MD5匹配错误
            } else {
                Logger2.error("MD5 check failed");
                cancelTimer();
                BaseApplication.getDevice().disconnect();
            }
        }

        /**
         * Subtype 1 means the lock accepted the control packet, so the data packets follow. Any
         * other subtype stops the timer and disconnects.
         */
        private void handleOtaControlAck(int subType) {
            // 收到控制包应答，发送数据包
            if (subType == 1) {
                restartTimer();
                Logger2.info("Receive control packet reply, send data packet");
                if (outerFragment.audioRecorder != null) {
                    outerFragment.audioRecorder.sendDataPacket();
                } else {
                    Logger2.info("Receive control packet reply, otaManager=null when sending data packet");
                    cancelTimer();
                    BaseApplication.getDevice().disconnect();
                }
            } else {
                cancelTimer();
                BaseApplication.getDevice().disconnect();
            }
        }

        @Override
        public void onConnectFail() {
            cancelTimer();
            outerFragment.showToastById(R.string.firmware_update_failed);
            if (outerFragment.audioRecorder != null) {
                outerFragment.audioRecorder.cancelTransfer();
            }
        }

        /**
         * Runs the base check first and only then restarts the timer.
         */
        @Override
        public void checkEnvironment() {
            super.checkEnvironment();
            restartTimer();
        }

        @Override
        public void onVerifyFail() {
            cancelTimer();
            if (outerFragment.audioRecorder != null) {
                outerFragment.audioRecorder.cancelTransfer();
            }
            if (outerFragment.device != null)
                outerFragment.device.disconnect();
        }

        /**
         * On a reset the stored callback key is cleared. A transfer that has left UNSTART is
         * cancelled, and one that never started is left as is.
         */
        @Override
        public void resetConnection() {
            AesUtils.clearCallbackKey();
            if (outerFragment.audioRecorder != null && outerFragment.audioRecorder.getState() != TransmitState.UNSTART) {
                outerFragment.audioRecorder.cancelTransfer();
            }
        }

        @Override
        public void onBusyFail() {
            cancelTimer();
            outerFragment.showToastById(R.string.firmware_update_failed);
            if (outerFragment.audioRecorder != null) {
                outerFragment.audioRecorder.cancelTransfer();
            }
        }

        @Override
        public void onTimeout() {
            // A timeout cancels the transfer and disconnects the fragment's device, each only when
            // present.
            if (outerFragment.audioRecorder != null) {
                outerFragment.audioRecorder.cancelTransfer();
            }
            if (outerFragment.device != null) {
                outerFragment.device.disconnect();
            }
        }

        /**
         * Opcode 1 is parsed as a LoginCommand and opcode 12 as an AudioCommand; any other opcode
         * is ignored. Each reply is decoded before its status is read, and a failed decode is
         * handled as onVerifyFail.
         */
        @Override
        public void handleCommand(BaseCommand command) {
            int opcode = command.getOpCode();
            int[] data = command.getData();
            int status = command.getStatus();
            if (opcode == 1) {
                LoginCommand loginCommand = new LoginCommand();
                loginCommand.setData(data);
                // 解密失败，验证不通过
                if (!loginCommand.decode()) {
                    onVerifyFail();
                    return;
                }
                // 登录验证通过
                if (status == 1) {
                    // On login success the login status is stored as the lock's battery text (a
                    // value of 85 becomes "85") and the serial number as zb_mac. The updated lock
                    // is then broadcast on EventBus, the timer restarts, and message 91 goes to
                    // the UI handler.
                    int lockBattery = loginCommand.getLoginStatus();
                    outerFragment.lock.setBattery("" + lockBattery);
                    outerFragment.lock.setZb_mac(loginCommand.getSerialNumber());
                    EventBus.getDefault().post(new LockHolder(outerFragment.lock));
                    restartTimer();
                    outerFragment.uiHandler.sendEmptyMessage(91);
                } else {
                    // Any other login status reaches the UI handler as message 2, carrying the
                    // LoginCommand.
                    Message message = outerFragment.uiHandler.obtainMessage(2, loginCommand);
                    message.sendToTarget();
                }
            } else if (opcode == 12) {
                AudioCommand audioCommand = new AudioCommand();
                audioCommand.setData(data);
                // 解密失败，验证不通过
                if (!audioCommand.decode()) {
                    onVerifyFail();
                    return;
                }
                if (status == 1) {
                    // The serial from encodeWithSerial becomes the voice id on the fragment's
                    // VoiceInfo.
                    int serial = audioCommand.encodeWithSerial();
                    outerFragment.voiceInfo.setVoice_id(serial);
                    TransmitState state = outerFragment.audioRecorder.getState();
                    // Only the SEND_OTA_AUDIO_COMMAND state sends the first control packet. In any
                    // other state the reply just updates the voice id.
                    switch (state) {
                        case SEND_OTA_AUDIO_COMMAND:
                            // 发送控制数据包
                            outerFragment.audioRecorder.sendControlPacket();
                            break;
                    }
                } else {
                    // A rejected audio command stops the timer and cancels the transfer. It then
                    // shows the message that SetFirmwareCommand maps from the result code.
                    int resultCode = audioCommand.getResult();
                    cancelTimer();
                    if (outerFragment.audioRecorder != null) {
                        outerFragment.audioRecorder.cancelTransfer();
                    }
                    outerFragment.showToastById(SetFirmwareCommand.
                            getMessageResId(resultCode));
                }
            }
        }

        // 展示进度
        @Override
        public boolean shouldShowProgress() {
            return true;
        }
    };
