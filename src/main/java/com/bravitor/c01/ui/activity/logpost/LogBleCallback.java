/*
 * Handles Bluetooth notifications for the log upload screen and routes each one by the device's
 * current mode. Mode 1 goes through handleResponse, which reassembles multi-packet messages, runs
 * the key exchange and login, and passes the time sync and log size replies on to handleCommand.
 * Mode 7 goes through handleGroupResponse, which pulls the log from the device group by group.
 * Both paths read and write state held on LogActivity: uploadState, the pending group counters and
 * the sendData and logData buffers. Results go to its handler as numbered messages, and failure
 * callbacks turn into result screens, with some of them also disconnecting the device.
 */
package com.bravitor.c01.ui.activity.logpost;

import android.util.Log;
import android.view.View;

import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.AbsBleCallback;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDatagram;
import com.bravitor.ble.DatagramAssembler;
import com.bravitor.c01.c.command.BaseCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.ota.request.LogSizeCommand;
import com.bravitor.c01.c.ota.request.OtaDataPacket;
import com.bravitor.c01.c.ota.request.OtaRequestPacket;
import com.bravitor.c01.event.FifthLockHolder;
import com.bravitor.c01.event.LockHolder;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.timer.TimeoutTimer;
import com.bravitor.c01.ui.activity.MainActivity;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 日志页面的蓝牙回调
 */

class LogBleCallback extends AbsBleCallback {
    /**
     * Screen whose fields this callback reads and updates; it is kept apart from the BaseActivity
     * handed to the superclass.
     */
    final LogActivity logActivity;
    LogBleCallback(LogActivity logActivity,BaseActivity activity, TimeoutTimer timer) {
        super(activity, timer);
        this.logActivity = logActivity;
    }

    /**
     * Processes one notification in mode 1. Packets are fed to DatagramAssembler until the last
     * one arrives, and then the whole message is decrypted. While no callback key exists, the seed
     * decrypts it and the key exchange continues; otherwise the stored key decrypts it and the
     * command is decoded and dispatched by op code. Op codes 0 and 1 are handled here and the rest
     * go to handleCommand.
     */
    private void handleResponse(byte[] value, Lock lock) {
        // Shorter values are only logged, so no assembler state changes for them.
        if (value.length < 4) {
            Logger2.error("onBusinessResponse value length = " + value.length);
            return;
        }

        int[] datagram = ByteUtils.bytesToInts(value);
        BleDatagram BLEDatagram = new BleDatagram(datagram);
        boolean decode = BLEDatagram.decode();

        if (!decode) {
            Logger2.error("onBusinessResponse BLEDatagram.decode = " + decode);
            return;
        }

        //类型为2时直接跳转到首页
        if(BLEDatagram.getType() == 2){
            //关闭进度框
            if(activity!=null){
                activity.dismissLoadingDialog();
                activity.openActivity(MainActivity.class);
            }
            // The activity and view fields from the base callback are each handled when set, so
            // either or both hosts close their dialog and move to MainActivity.
            if(view!=null){
                view.dismissProgressDialog();
                view.openActivity(MainActivity.class);
            }

            EventBus.getDefault().post(new FifthLockHolder(lock));
            return;
        }

        int index = BLEDatagram.getIndex();
        int total = BLEDatagram.getTotal();
        Logger2.warn("onNotify receives the index of the package:" + index + " Total number of packages:" + total);
        // Indices start at 0 and the packet whose index equals total closes the message, so a
        // message spans total + 1 packets. For example, total 2 means packets 0, 1 and 2, and
        // packet 0 calls beginPayload(3).
        if (index == 0) {
            DatagramAssembler.beginPayload(total + 1);
        }
        // Every packet, the first and last included, is appended before the completeness check
        // below.
        DatagramAssembler.appendPacket(BLEDatagram);
        // 数据包已接收完成 进行数据校验与解密
        if (index == total) {
            Logger2.warn("The last package");
            // Joins the collected packets into one command whose send data still holds the
            // encrypted bytes; a null result ends processing here.
            BaseCommand command = DatagramAssembler.assemblePackage();
            if (command == null) {
                Logger2.error("OnNotify group package command = null");
                return;
            }
            int[] lastData  = command.getSendData();
            Logger2.warn("Complete encrypted data after grouping:" + ByteUtils.bytesToHex(ByteUtils.intsToBytes(lastData )));
            //拿到最终整包的数据
            byte[] data = ByteUtils.intsToBytes(lastData);
            byte[] key = AesUtils.getCallbackKey();
            //第一次连接时key == null,返回一个密钥,秘钥交互过程秘钥解密用种子
            if (key == null) {
                this.checkRootKey(BLEDatagram, lock);
                Logger2.info("Key interaction process");
                key = AesUtils.decrypt(AesUtils.getSeed(), data);
                if (key == null || key.length == 0) {
                    this.onDecryptFail();
                    return;
                }
                Logger2.warn("After the door lock return key is decrypted, length:" + key.length);
                // The seed-decrypted bytes are the key returned by the lock, and they are passed
                // to exchangeRandomKeys; the answer is handled below as op code 0.
                BleCommands.exchangeRandomKeys(key);
            } else {
                Logger2.info("Take business process");
                // On this path the same variable ends up holding the decrypted message, not a key.
                // That message replaces the command's data and must then pass decode.
                key = AesUtils.decrypt(key, data);
                if (key == null || key.length == 0) {
                    this.onDecryptFail();
                    return;
                }
                Logger2.warn("Decrypted data:" + ByteUtils.bytesToHex(key));

                //校验命令,然后做下一步操作处理
                command.setData(ByteUtils.bytesToInts(key));
                if (!command.decode()) {
                    this.onVerifyFail();
                    return;
                }
                // Only the handshake op codes are handled inline: 0 for the key exchange result
                // and 1 for login.
                switch (command.getOpCode()) {
                    case 0://RandomKeyCommand
                        // On status 1 the countdown starts before the login packet is sent; any
                        // other status is treated as a failed connection.
                        if (command.getStatus() == 1) {
                            Logger2.info("The key interaction is successful, and the login package is sent");
                            //计时交互
                            this.startCountdown();
                            //显示进度框
                            if(shouldShowProgress()){
                                // This class's shouldShowProgress returns false, so the logging
                                // dialog is skipped here.
                                if(activity!=null){
                                    activity.showLoadingDialogWithText(R.string.ble_logging);
                                }
                                if(view!=null){
                                    view.showLoadingDialogWithText(R.string.ble_logging);
                                }
                            }
                            // Logs in as the lock's own user when one is attached, otherwise as
                            // the signed-in account from UserSession.
                            User user = lock.getUser();
                            if(user == null){
                                Logger2.error("When logging in, the user of the current door lock is null. By default, the uid of the current login account is used");
                                BleCommands.login(UserSession.getUid());
                            } else{
                                BleCommands.login(user.getUid());
                            }
                        } else {
                            Logger2.warn("AbsBLECallback onBusinessResponse CONNECTED fail");
                            this.onConnectFail();
                        }
                        break;
                    case 1://LoginCommand
                        // The generic command is decoded again as a LoginCommand over the same
                        // data to reach the login fields.
                        LoginCommand loginCommand = new LoginCommand();
                        loginCommand.setData(command.getData());
                        if (!loginCommand.decode()) {
                            this.onVerifyFail();
                            return;
                        }
                        if (loginCommand.getStatus() == 1) {
                            // On success the timer restarts for the next step. The reply's login
                            // status and serial number are copied into the lock's battery and
                            // Zb_mac fields and broadcast as a LockHolder. The time sync command
                            // then goes out in whole seconds, so 12345678 ms becomes 12345, and
                            // its reply comes back through handleCommand as op code 2.
                            this.restartTimer();
                            lock.setBattery("" + loginCommand.getLoginStatus());
                            lock.setZb_mac(loginCommand.getSerialNumber());
                            EventBus.getDefault().post(new LockHolder(lock));
                            //登陆完,发送设置网络时间同步命令
                            BleCommands.setTime(System.currentTimeMillis() / 1000);
                        } else {
                            // On failure the timer is cancelled and the shared device is
                            // disconnected before any UI change. Error codes 2 and 3 lead back to
                            // MainActivity with a FifthLockHolder event; any other code shows the
                            // message resource from LoginCommand.getErrorRes.
                            this.cancelTimer();
                            //断开设备
                            BaseApplication.getDevice().disconnectByUser();

                            int errorCode = loginCommand.getResult();
                            Logger2.warn("errorCode Login error code："+errorCode);
                            if(errorCode == 2 || errorCode == 3)
                            {
                                if(activity!=null){
                                    activity.dismissLoadingDialog();
                                    activity.openActivity(MainActivity.class);
                                }
                                if(view!=null){
                                    view.dismissProgressDialog();
                                    view.openActivity(MainActivity.class);
                                }
                                EventBus.getDefault().post(new FifthLockHolder(lock));
                            }else{
                                if(activity!=null){
                                    activity.dismissLoadingDialog();
                                    activity.showToastById(LoginCommand.getErrorRes(errorCode));
                                }
                                if(view!=null){
                                    view.dismissProgressDialog();
                                    view.showToastById(LoginCommand.getErrorRes(errorCode));
                                }
                            }
                        }
                        break;

                    default:
                        // Other op codes go to handleCommand, which acts only on 2 and 24.
                        this.handleCommand(command);
                        break;
                }
            }
        } else {
            Logger2.info("In the package...");
        }
    }

    /**
     * Runs the mode 7 log transfer as a state machine on logActivity.uploadState. State 1 expects
     * the device's group header, state 3 collects the data packets of the current group, and state
     * 0 only moves to 1. pendingSize keeps the group index from the header and pendingIndex keeps
     * the header of the latest data packet. A packet with header 0 closes a group, and when the
     * group index is also 0 the whole log is finished.
     */
    private void handleGroupResponse(byte[] value, Lock lock) {
        // Sets the device to mode 7, the value onResponse routes here, on every call before the
        // state switch.
        logActivity.device.setMode(7);
        switch (logActivity.uploadState) {
            //解析设备返回的分组信息并回复
            case 1:
                logActivity.deviceCallback.restartTimer();
                int[] senddata = ByteUtils.bytesToInts(value);
                // The device's group header is parsed and sent back as the reply with type 1,
                // subtype 2 and flag 0. Its index and count are stored before sending, and the
                // state moves to 3 so that the following packets are read as data.
                OtaRequestPacket send = new OtaRequestPacket();
                send.setPacket(senddata);
                send.parse();
                send.setSubtype(2);
                send.setType(1);
                send.setFlag(0);
                byte[] data = ByteUtils.intsToBytes(send.encode());
                logActivity.uploadState = 3;
                // pendingSize holds the group index from the header, not a byte size; the
                // end-of-log check below relies on it being 0 for the final group.
                logActivity.pendingSize = send.getIndex();
                logActivity.pendingCount = send.getCount();
                Log.e("AAAAAAAAAAAAA", "groupId==" + logActivity.pendingSize);
                Log.e("AAAAAAAAAAAAA", "subCount==" + logActivity.pendingCount);
                logActivity.device.sendBytes(data);
                break;
            //接收数据包并拼接，一组结束时校验
            case 3:
                logActivity.deviceCallback.restartTimer();
                int[] temp = ByteUtils.bytesToInts(value);
                OtaDataPacket packet = new OtaDataPacket();
                packet.setPacket(temp);
                packet.parse();
                // sendData holds only the current group until its CRC check. A packet with no
                // parsed data drops that partial buffer, sends a type 2, subtype 1 request and
                // returns the state to 1.
                if (packet.getData() != null && temp != null) {
                    logActivity.sendData = logActivity.mergeArrays(logActivity.sendData, packet.getData());
                } else {
                    //没有数据时结束上传
                    logActivity.sendData = null;
                    OtaRequestPacket pp = new OtaRequestPacket();
                    pp.setSubtype(1);
                    pp.setType(2);
                    pp.setFlag(0);
                    byte[] send1 = ByteUtils.intsToBytes(pp.encode());
                    logActivity.uploadState = 1;
                    Log.e("AAAAAAAAAAAAA", "data==" + logActivity.sendData);
                    logActivity.device.sendBytes(send1);
                    break;
                }
                // The packet header is the sub-index within the group, and 0 marks the group's
                // last packet.
                logActivity.pendingIndex = packet.getHeader();
                logActivity.statusText.setText(R.string.receive_data);
                Log.e("AAAAAAAAAAAAA", logActivity.pendingSize + "====subId==" + logActivity.pendingIndex);
                //一组数据结束
                if (logActivity.pendingIndex == 0 && logActivity.pendingSize != 0) {
                    // Ends a group whose index is non-zero. The collected group joins logData only
                    // when verifyCrc passes, with reply subtype 2 on a pass and 1 otherwise.
                    // sendData is cleared either way and the state returns to 1 for the next
                    // header.
                    OtaRequestPacket p = new OtaRequestPacket();
                    if (logActivity.verifyCrc()) {
                        logActivity.logData = logActivity.mergeArrays(logActivity.logData, logActivity.sendData);
                        p.setSubtype(2);
                    } else {
                        //校验失败
                        p.setSubtype(1);
                    }
                    logActivity.sendData = null;
                    p.setType(2);
                    p.setFlag(0);
                    int[] sendP = p.encode();
                    // The element at offset 19 of the encoded packet is set to 0 after encode, so
                    // that position is sent as 0 whatever encode put there.
                    sendP[19] = 0;
                    byte[] dd = ByteUtils.intsToBytes(sendP);
                    logActivity.uploadState = 1;
                    logActivity.device.setMode(7);
                    Log.e("AAAAAAAAAAAAA", "group==over");
                    logActivity.device.sendBytes(dd);
                }
                //全部数据结束
                if (logActivity.pendingSize == 0&&logActivity.pendingIndex == 0) {
                    // Reached only when pendingSize is 0, so the group branch above was skipped.
                    // CRC handling is the same, but a pass replies with subtype 3, and index,
                    // count, payload and crc are set explicitly. After sending, message 129 is
                    // posted to the activity's handler.
                    OtaRequestPacket p = new OtaRequestPacket();
                    if (logActivity.verifyCrc()) {
                        logActivity.logData = logActivity.mergeArrays(logActivity.logData, logActivity.sendData);
                        p.setSubtype(3);
                    } else {
                        //校验失败
                        p.setSubtype(1);
                    }
                    logActivity.sendData = null;
                    p.setType(2);
                    p.setFlag(0);
                    p.setIndex(logActivity.pendingSize);
                    p.setCount(0);
                    p.setPayload(new int[]{0});
                    p.setCrc(0);
                    int[] sendP = p.encode();
                    sendP[19] = 0;
                    byte[] dd = ByteUtils.intsToBytes(sendP);
                    logActivity.device.sendBytes(dd);
                    Log.e("AAAAAAAAAAAAA", "ALL data==over");
                    logActivity.handler.sendEmptyMessage(129);
                }
                break;
            case 0:
                ByteUtils.bytesToInts(value);
                // In state 0 a notification only advances the state to 1, so the next one is read
                // as a group header.
                logActivity.uploadState = 1;
                break;
        }
    }
    @Override
    public void onResponse(byte[] value, Lock lock) {
        // Mode 1 carries the handshake and commands and mode 7 carries the log groups;
        // notifications in any other mode are ignored.
        int mode = BaseApplication.getDevice().getMode();
        Log.e("AAAAAAAAAAAAA", "currentMode==" + mode);
        Logger2.info("Current Bluetooth mode: " + mode);
        switch (mode) {
            case 1:
                this.handleResponse(value, lock);
                break;
            case 7:
                this.handleGroupResponse(value, lock);
                break;
        }
    }

    @Override
    public void onConnectFail() {
        // Only updates the UI with a toast and the failed result screen; the timer and connection
        // are left as they are.
        logActivity.showToastById(R.string.ble_connect_fail);
        logActivity.showResult(false,logActivity.getResources().getString(R.string.str_log_fail));

    }
    @Override
    public void checkEnvironment() {
        //检测设备当前网络情况
        if (!NetworkUtils.isNetworkAvailable()) {
            //没网络连接
            logActivity.showNoNetwork();

            return;
        }
        // Only reached when a network is available: the status text changes and the loading view
        // replaces the title bar and content.
        logActivity.statusText.setText(R.string.about_new_version);
        logActivity.titleBar.setVisibility(View.GONE);
        logActivity.loadingView.setVisibility(View.VISIBLE);
        logActivity.contentView.setVisibility(View.GONE);

    }

    @Override
    public void onVerifyFail() {
        // The timer is cancelled first so no timeout follows the failure; then the reason is shown
        // and the device, if set, is disconnected.
        this.cancelTimer();
        //失败，提示原因
        logActivity.showResult(false, activity.getString(R.string.ble_verify_fail));
        if (logActivity.device != null) {
            logActivity.device.disconnectByUser();
        }
    }

    @Override
    public void onBusyFail() {
        // Same UI response as onConnectFail.
        logActivity.showToastById(R.string.ble_connect_fail);
        logActivity.showResult(false,logActivity.getResources().getString(R.string.str_log_fail));
    }

    @Override
    public void onTimeout() {

        // Shows the timeout result, then disconnects and stops any scan when a device is set.
        logActivity.showResult(false, activity.getString(R.string.ble_timeout));
        if(logActivity.device!=null){
            logActivity.device.disconnectByUser();
            logActivity.device.stopScan();
        }
    }

    //业务命令处理
    @Override
    public void handleCommand(BaseCommand command) {
        // Null commands are ignored. Op code 2 posts message 0x7a on status 1, or message 5
        // carrying the command otherwise. Op code 24 posts 123 or 124 with the decoded
        // LogSizeCommand. A failed decode in either case goes to onVerifyFail, and other op codes
        // do nothing.
        if(command !=null){
            int opCode = command.getOpCode();
            int[] data = command.getData();
            switch (opCode) {
                //同步网络时间
                case 2:
                    SetNetworkTimeCommand settingCmd = new SetNetworkTimeCommand();
                    settingCmd.setData(data);
                    if (!settingCmd.decode()) {
                        onVerifyFail();
                        return;
                    }
                    if (settingCmd.getStatus() == 1) {
                        logActivity.handler.sendEmptyMessage(0x7a);
                    }else{
                        logActivity.handler.obtainMessage(5, settingCmd).sendToTarget();
                    }
                    break;
                //设备返回获取上传文件长度
                case 24:
                    // The size reply is used only while uploadState is 0, before group transfer
                    // starts; later ones are ignored.
                    if (logActivity.uploadState == 0) {
                        LogSizeCommand logSizeCommand = new LogSizeCommand();
                        logSizeCommand.setData(data);
                        if (!logSizeCommand.decode()) {
                            onVerifyFail();
                            return;
                        }
                        if (logSizeCommand.getStatus() == 1) {
                            logActivity.handler.obtainMessage(123, logSizeCommand).sendToTarget();
                        } else {
                            logActivity.handler.obtainMessage(124, logSizeCommand).sendToTarget();
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public boolean shouldShowProgress() {
        // Keeps handleResponse from showing its logging dialog after the key exchange.
        return false;
    }

    @Override
    public void resetConnection() {

    }
}
