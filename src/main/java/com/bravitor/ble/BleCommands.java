/*
 * Builds binary commands for a lock, encrypts most of them and hands them to the application's
 * device for transmission over BLE. Each public method fills a command object with a type value,
 * an opcode and fields, then calls encode() to get an int array with one value per byte. Ordinary
 * commands then go through encryptPacket, which uses the AES callback key, and through sendPacket,
 * which splits them into datagrams marked 0x01. Handshake messages go through sendPacketOfType
 * with marker 0x02, either unencrypted or, in exchangeRandomKeys, encrypted with the seed key.
 * exchangeRandomKeys is the only method here that stores a callback key in AesUtils, and
 * encryptPacket reads that key back, so the encrypted path depends on this shared state.
 */
package com.bravitor.ble;

import android.text.TextUtils;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.c.command.AlarmCommand;
import com.bravitor.c01.c.command.DeviceInfoCommand;
import com.bravitor.c01.c.command.EventCommand;
import com.bravitor.c01.c.command.FingerprintCommand;
import com.bravitor.c01.c.command.LoginCommand;
import com.bravitor.c01.c.command.NetworkCommand;
import com.bravitor.c01.c.command.NfcCommand;
import com.bravitor.c01.c.command.PasswordCommand;
import com.bravitor.c01.c.command.SetFingerprintCommand;
import com.bravitor.c01.c.command.SetFirmwareCommand;
import com.bravitor.c01.c.command.SetKeyCommand;
import com.bravitor.c01.c.command.SetLockCommand;
import com.bravitor.c01.c.command.SetNFCCommand;
import com.bravitor.c01.c.command.SetNetworkTimeCommand;
import com.bravitor.c01.c.command.SetPasswordCommand;
import com.bravitor.c01.c.command.SetStatusCommand;
import com.bravitor.c01.c.command.SettingsCommand;
import com.bravitor.c01.c.command.UidCommand;
import com.bravitor.c01.c.command.VideoInfoCommand;
import com.bravitor.c01.c.command2.KeyAgreementCommand;
import com.bravitor.c01.c.command2.QueryCommand;
import com.bravitor.c01.c.command2.SignCommand;
import com.bravitor.c01.c.command2.TwoWayAuthenticationCommand;
import com.bravitor.c01.c.command2.ValueCommand;
import com.bravitor.c01.c.ota.request.LogSizeCommand;
import com.bravitor.c01.util.AesUtils;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.DateUtils2;
import com.bravitor.c01.util.HexUtils;
import com.bravitor.c01.util.Logger2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * BLE 指令组包、加密与发送
 */
public class BleCommands {

    /**
     * Splits an encrypted packet into datagrams and sends them through BaseApplication's device.
     * plainSize is the length before encryption, which can differ from pkt.length when the cipher
     * pads. Every caller passes commandBytes.length here.
     */
    private static void sendPacket(int[] pkt, int plainSize) {
        // encryptPacket returns an empty array when AES fails. This check stops a failed
        // encryption from going out as a zero-length send, so the failure only shows in the log.
        if (pkt.length == 0) {
            Logger2.error("BLEApi sendPacket skipped: no encrypted data");
            return;
        }
        // Every caller of sendPacket gets marker 0x01. The handshake methods use sendPacketOfType
        // with 0x02 instead.
        ArrayList<BleDatagram> datagrams = DatagramAssembler.splitPackets(pkt,plainSize, 0x01);
        BaseApplication.getDevice().sendPackets(datagrams);
    }

    /**
     * Requests NFC data for one card. The hex uid is decoded into one int per byte and placed in
     * the command's key field, under type 0x01 and opcode 0x06.
     */
    public static void syncNfc(String uid){
        NfcCommand command = new NfcCommand();
        command.setType(0x01);
        command.setOpCode(0x06);
        command.setKey(ByteUtils.bytesToInts(ByteUtils.hexToBytes(uid)));
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Synchronous NFC package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * Same shape as syncNfc, with opcode 0x04 and the hex mask decoded into the key field. This
     * method logs the ciphertext, not the plaintext.
     */
    public static void syncPassword(String mask){
        PasswordCommand command = new PasswordCommand();
        command.setType(0x01);
        command.setOpCode(0x04);
        command.setKey(ByteUtils.bytesToInts(ByteUtils.hexToBytes(mask)));
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Synchronization password package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 登陆包调用
     */
    public static void login(String uid){
        // Login is a type 0x01, opcode 0x01 request carrying the hex user id as bytes. It goes out
        // on the encrypted path, so it uses whatever callback key AesUtils holds when it runs.
        LoginCommand command = new LoginCommand();
        command.setType(0x01);
        command.setOpCode(0x01);
        command.setUid(ByteUtils.bytesToInts(ByteUtils.hexToBytes(uid)));
        int[] commandBytes = command.encode();
        Logger2.info("Login package:"+ Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);//用密钥对传入的消息进行加密
        Logger2.info("Send encrypted login package:"+ Arrays.toString(ciphertext));
        // The plaintext length, not ciphertext.length, is passed as the size. This matches every
        // other encrypted sender in this class.
        sendPacket(ciphertext, commandBytes.length);//根据chart\size和命令发包
    }

    /**
     * 开锁包
     */
    public static void openDoor(String uid){
        // Type 0x02 is used in this class by commands that change lock state. Opcode 0x0b carries
        // the hex uid decoded to bytes.
        UidCommand command = new UidCommand();
        command.setType(0x02);
        command.setOpCode(0x0b);
        command.setUid(ByteUtils.bytesToInts(ByteUtils.hexToBytes(uid)));
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Open door package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 同步告警事件包
     */
    public static void syncAlert(){
        // The type 0x01 sync requests carry no fields and differ only in command class and opcode:
        // alerts use 0x08, device info 0x0a, events 0x07 and time 0x02.
        AlarmCommand command = new AlarmCommand();
        command.setType(0x01);
        command.setOpCode(0x08);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Synchronization alert package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 同步设备包
     */
    public static void syncDeviceInfo(){
        // Like syncAlert, there is no payload. Only the command class and opcode 0x0a change.
        DeviceInfoCommand command = new DeviceInfoCommand();
        command.setType(0x01);
        command.setOpCode(0x0a);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Sync device information package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 同步事件包
     */
    public static void syncEvent(){
        // Uses opcode 0x07 and no payload. It is encrypted and sent like every other sync request.
        EventCommand command = new EventCommand();
        command.setType(0x01);
        command.setOpCode(0x07);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Synchronization event package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 同步时间包
     */
    public static void syncTime(){
        // Opcode 0x02 is shared with setTime. The type value, 0x01 here and 0x02 there, tells the
        // two commands apart.
        NetworkCommand command = new NetworkCommand();
        command.setType(0x01);
        command.setOpCode(0x02);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Synchronization time package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置人体侦测开关
     */
    public static void setPirFeatures(int[] value){
        // Most settings share SetKeyCommand with type 0x02 and opcode 0x09. The sequence field
        // selects which setting is meant, here 0x15, and value goes in as the payload unchanged.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x15);//21
        command.setPayload(value);//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.warn("设置人体侦测开关 value = "+ Arrays.toString(value));
        Logger2.info("Set the pir features package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 恢复出厂设置
     */
    public static void sendResetLock(){
        // Sequence 0x11 with a null payload, so the request carries nothing beyond its selector.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x11);//17
        command.setPayload(null);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Door lock recovery factory settings package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 重启升级
     */
    public static void restartUpgrade(){
        // Sequence 0x12 with a null payload. This is the same construction as sendResetLock apart
        // from the selector.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x12);//18
        command.setPayload(null);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Door lock restart upgrade package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置硬件音量
     */
    public static void setVolume(int[] value){
        // Sequence 0x10. The caller's array becomes the payload as given, with no range check
        // here.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x10);
        command.setPayload(value);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set the volume package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * Narrows the encoded ints to bytes, encrypts them with the callback key and widens the result
     * back to ints. If AesUtils.encrypt returns null, it returns an empty array, and sendPacket
     * then refuses to send it.
     */
    private static int[] encryptPacket(int[] commandBytes) {
        // In this class, only exchangeRandomKeys supplies a callback key, through
        // AesUtils.saveCallbackKey. That exchange therefore sets the key that these commands are
        // encrypted with.
        byte[] aesKey = AesUtils.getCallbackKey();
        byte[] original = ByteUtils.intsToBytes(commandBytes);
        byte[] ciphertextB = AesUtils.encrypt(aesKey, original);
        if (ciphertextB == null) {
            Logger2.error("BLEApi encrypt AES.encrypt return null");
            return new int[0];
        }
        return ByteUtils.bytesToInts(ciphertextB);
    }

    /**
     * 发送入包指令
     */
    public static void sendUnencryptedIncoming() {
        // Sequence 0x09. No payload is set, so encode() works with whatever the command holds by
        // default. It takes the same callback-key encrypted path as the other settings.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x09);
        int[] commandBytes = command.encode();
        Logger2.info("Incoming packet is not encrypted:"+ Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * The NB and Zigbee heartbeat setters share sequence 0x0A. They differ only in their single
     * payload value, 0x2d here and 0x01 in setZigbeeHeartbeat.
     */
    public static void setNbHeartbeat(){
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x0A);
        command.setPayload(new int[]{0x2d});
        int[] commandBytes = command.encode();
        Logger2.info("Set nb heartbeat package:"+ Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * This is identical to setNbHeartbeat except that the payload value is 0x01.
     */
    public static void setZigbeeHeartbeat(){
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x0A);
        command.setPayload(new int[]{0x01});
        int[] commandBytes = command.encode();
        Logger2.info("Set zigbee heartbeat package:"+ Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }


    /**
     * Works like sendPacket but takes the marker from the caller and has no empty-array check.
     * Callers pass 0x02, with either raw command bytes or seed-encrypted data.
     */
    private static void sendPacketOfType(int[] pkt, int plainSize, int chart) {
        ArrayList<BleDatagram> datagrams = DatagramAssembler.splitPackets(pkt, plainSize, chart);
        BaseApplication.getDevice().sendPackets(datagrams);
    }

    /**
     * 发送随机数A/B ==>用种子加密随机数A+随机数B
     */
    public static void exchangeRandomKeys(byte[] randomDataA) {
        // 1. 生成app随机数B，取随机数A与随机数B的前半部分保存为回调密钥
        byte[] randomDataB = AesUtils.generateRandomKey();
        // The callback key is half the combined length. For two 16-byte random numbers,
        // totalLength is 32, keyLength is 16 and halfKeyLength is 8. Bytes 0 to 7 of the key then
        // come from A and bytes 8 to 15 from B.
        int totalLength = randomDataA.length + randomDataB.length;
        int keyLength = totalLength / 2;
        byte[] AESKeyCallback = new byte[keyLength];
        int halfKeyLength = keyLength / 2;
        System.arraycopy(randomDataA, 0, AESKeyCallback, 0, halfKeyLength);
        // The copy from B has length randomDataB.length / 2, while A's share is sized from the
        // combined length. The key is therefore filled exactly only when A and B have the same
        // length.
        System.arraycopy(randomDataB, 0, AESKeyCallback, halfKeyLength, randomDataB.length / 2);
        // The key is stored before anything is sent. Any encryptPacket call after this point
        // therefore finds it through getCallbackKey.
        AesUtils.saveCallbackKey(AESKeyCallback);

        // 2. 装包：
        byte[] clearData = new byte[totalLength];
        // random number A + random number B
        System.arraycopy(randomDataA, 0, clearData, 0, randomDataA.length);
        // The lock receives all of A followed by all of B. This is encrypted with the seed key
        // from AesUtils.getSeed, not with the callback key just built.
        System.arraycopy(randomDataB, 0, clearData, randomDataA.length, randomDataB.length);
        byte[] AESKey = AesUtils.getSeed();
        byte[] secretCiphertext = AesUtils.encrypt(AESKey, clearData);
        Logger2.warn("Clear text of random number A + random number B: " + ByteUtils.bytesToHex(secretCiphertext));

        int[] ciphertext = ByteUtils.bytesToInts(secretCiphertext);
        // The plaintext length goes along with the ciphertext, as on the callback-key path. Marker
        // 0x02 places this message with the other handshake messages.
        sendPacketOfType(ciphertext, clearData.length, 0x02);
    }

    /**
     * 发送Netout包
     */
    public static void sendClearNetwork() {
        // Sequence 0x08 with no payload set. It is encrypted and sent on the ordinary 0x01 path.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x08);
        int[] commandBytes = command.encode();
        Logger2.info("Netout package is not encrypted:"+ Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 发送app公钥
     */
    public static void sendKeyNegotiation(String appPublicKeyModulus) {
        // The app public key modulus arrives as hex and is carried in the sign-data field as one
        // int per byte. The message is sent unencrypted with opcode 0x13.
        int[] ciphertext = ByteUtils.bytesToInts(ByteUtils.hexToBytes(appPublicKeyModulus));
        KeyAgreementCommand command = new KeyAgreementCommand();
        command.setType(0x01);
        command.setOpCode(0x13);//19
        command.setSignData(ciphertext);
        int[] commandBytes = command.encode();
        Logger2.warn("Send key negotiation command:" + Arrays.toString(commandBytes));
        // Because nothing is encrypted, the size argument and the length of the array sent are the
        // same.
        sendPacketOfType(commandBytes, commandBytes.length, 0x02);
    }

    /**
     * 设置语言包
     */
    public static void setVoiceType(int[] value) {
        // Sequence 0x0F. The caller's array is the payload and is sent without validation.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x0F);
        command.setPayload(value);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set language pack"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置勿打扰
     */
    public static void setNotDisturbMode(int[] value) {
        // Sequence 0x19. The log prints the ciphertext, not the plain payload.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x19);
        command.setPayload(value);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set the not disturb package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置拍摄时间间隔
     */
    public static void setPhotoInterval(int[] value){
        // Sequence 0x29. The payload is passed through unchanged, and both value and ciphertext
        // are logged.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x29);
        command.setPayload(value);//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.warn("设置拍摄时间间隔 value = "+ Arrays.toString(value));
        Logger2.info("Set the Photo Interval package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }



    /**
     * 空事件包
     */
    public static void sendEmptyEvent(){
        // Sequence 0x04 with a null payload, so only the selector is sent.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x04);
        command.setPayload(null);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Empty event package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 清空指纹
     */
    public static void clearFingerprint(){
        // Sequence 0x03 with a null payload.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x03);
        command.setPayload(null);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Clear fingerprint package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 清空密码
     */
    public static void clearPassword(){
        // Sequence 0x00 is a real selector here, not an unset value. The payload is null.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x00);
        command.setPayload(null);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Clear password package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置逗留告警时间
     */
    public static void setSensitivity(int[] value){
        // Sequence 0x1E. The value array is the payload as given.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x1E);
        command.setPayload(value);//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.warn("设置逗留告警时间 value = "+ Arrays.toString(value));
        Logger2.info("Set the Sensitivity package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置逗留报警音
     */
    public static void setStayAlarmTone(int[] value){
        // Sequence 0x26. The payload is passed through unchanged.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x26);
        command.setPayload(value);//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.warn("设置逗留报警音 value = "+ Arrays.toString(value));
        Logger2.info("Set the Stay Alarm Tone package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 请求锁端临时会话密钥
     */
    public static void sendTempSessionKey() {
        // A type 0x01 query with opcode 0x11 and no fields, sent unencrypted with marker 0x02.
        // This method, sendKeyNegotiation, sendCheckInstruction, sendSaveKeyNegotiation,
        // sendCertificates and exchangeRandomKeys all bypass encryptPacket.
        QueryCommand command = new QueryCommand();
        command.setType(0x01);
        command.setOpCode(0x11);//17
        int[] commandBytes = command.encode();
        Logger2.warn("Send temporary session key command:" + Arrays.toString(commandBytes));
        sendPacketOfType(commandBytes, commandBytes.length, 0x02);
    }


    /**
     * 向锁发送空NFC请求
     */
    public static void emptyNfc(){
        // Sequence 0x02 with a null payload, sent on the encrypted path.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x02);
        command.setPayload(null);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Empty the NFC package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     *同步视频版信息包
     */
    public static void syncVideoInfo(){
        // The opcode is written in decimal: 25 is 0x19. There are no other fields.
        VideoInfoCommand command = new VideoInfoCommand();
        command.setType(0x01);
        command.setOpCode(25);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("同步视频版信息包" + Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置红外夜视
     */
    public static void setInfraredMode(int[] value){
        // Sequence 0x27. The caller's array becomes the payload.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x27);
        command.setPayload(value);//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.warn("设置红外夜视 value = "+ Arrays.toString(value));
        Logger2.info("Set the Infrared night vision package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 向锁发送校验指令
     */
    public static void sendCheckInstruction(int[] encryLoginUuid) {
        // The signature data arrives already as ints, unlike the hex-string inputs elsewhere. It
        // goes out unencrypted under opcode 0x12 with marker 0x02.
        SignCommand command = new SignCommand();
        command.setType(0x01);
        command.setOpCode(0x12);// 签名 18
        command.setSignData(encryLoginUuid);
        int[] commandBytes = command.encode();
        Logger2.warn("Send a check instruction:" + Arrays.toString(commandBytes));
        sendPacketOfType(commandBytes, commandBytes.length, 0x02);
    }

    /**
     * 设置门磁状态指令
     */
    public static void setDoorMagnetStatus(int value){
        // The single int is wrapped in a one-element payload under sequence 0x13.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x13);
        command.setPayload(new int[]{value});//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set the door magnetic status command" + Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置防洪警报状态指令
     */
    public static void setFloodAlarmStatus(int value){
        // The same construction as setDoorMagnetStatus, with sequence 0x14.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x14);
        command.setPayload(new int[]{value});//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set the flood prevention alarm status command" + Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置办公模式
     */
    public static void setOfficeMode(int value) {
        // Sequence 0x0B with the single value wrapped in a one-element array.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x0B);
        command.setPayload(new int[]{value});
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set office mode package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置时间
     * @param currentTimeMillis 时间 毫秒数
     */
    public static void setTime(long currentTimeMillis){
        // Here the sequence field carries the time zone offset from DateUtils2, not a selector.
        // The millisecond time is converted by DateUtils2.timeMillisToBytes into the unix-time
        // field.
        SetNetworkTimeCommand command = new SetNetworkTimeCommand();
        command.setType(0x02);
        command.setOpCode(0x02);
        int timezoneOffset = DateUtils2.getTimeZoneOffset();
        Logger2.info("Set time package, time zone=" + timezoneOffset);
        command.setSequence(timezoneOffset);
        int[] unixTime = DateUtils2.timeMillisToBytes(currentTimeMillis);
        Logger2.info("Set time package, time="+ Arrays.toString(unixTime) + " Long type:"+ currentTimeMillis);
        command.setUnixTime(unixTime);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set time package:" + ByteUtils.bytesToHex(ByteUtils.intsToBytes(commandBytes)));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 发送保存协商包
     */
    public static void sendSaveKeyNegotiation(int optionSave) {
        // A type 0x01, opcode 0x14 command carrying one value. It is sent unencrypted with marker
        // 0x02, like the other key-negotiation messages.
        ValueCommand command = new ValueCommand();
        command.setType(0x01);
        command.setOpCode(0x14);//20
        command.setValue(optionSave);
        int[] commandBytes = command.encode();
        Logger2.warn("Send save key negotiation command:"+Arrays.toString(commandBytes));
        sendPacketOfType(commandBytes, commandBytes.length, 0x02);
    }

    /**
     * Sequence 0x21. The payload is passed through, and only the ciphertext is logged.
     */
    public static void setAntiTailing(int[] value){
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x21);
        command.setPayload(value);//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set the AntiTailing package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置家庭模式
     */
    public static void setFamilyMode(int[] value){
        // Sequence 0x22. The payload is the caller's array unchanged.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x22);
        command.setPayload(value);//incoming payload
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.warn("设置家庭模式 value = "+ Arrays.toString(value));
        Logger2.info("Set the Family package"+ Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置双重验证
     */
    public static void setDoubleVerify(int[] value){
        // Sequence 0x1C. The caller's array becomes the payload.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x1C);
        command.setPayload(value);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set the double Verify package" + Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置授权
     * @param userID1              -用户的id
     * @param authenticationType   -授权类型
     * @param flag                 -用户标识
     * @param startTime            -临时授权的开始日期
     * @param endTime              -临时授权结束时间
     * @param adminCode            -管理码
     */
    public static void sendPermission(int userID, String userID1, int authenticationType, int flag, String startTime,
                                     String endTime, String adminCode){
        // Permission command with type 0x02 and opcode 0x03. The numeric userID goes in the index
        // field and the hex userID1 is decoded into the payload. startTime and endTime are both
        // converted with DateUtils2.dateTimeToBytes.
        SetLockCommand command = new SetLockCommand();
        command.setType(0x02);
        command.setOpCode(0x03);
        command.setIndex(userID);
        command.setPayload(ByteUtils.bytesToInts(ByteUtils.hexToBytes(userID1)));
        command.setMode(authenticationType);
        command.setFlags(flag);
        command.setKeyA(DateUtils2.dateTimeToBytes(startTime));
        command.setKeyB(DateUtils2.dateTimeToBytes(endTime));
        //用户ID为1且flag=63（授予最高管理员权限）时需要携带管理码，每个字符转为一个数字
        if (userID == 1 && flag== 63 && !TextUtils.isEmpty(adminCode)){
            // Each admin-code character is parsed as one decimal digit, so "123" becomes {1,2,3}.
            // A shorter code leaves trailing zeros, so "12" becomes {1,2,0}. A non-digit character
            // makes Integer.valueOf throw NumberFormatException before anything is sent.
            int[] intAdminCode = new int[3];
            for (int i = 0; i < adminCode.length(); i++) {
                intAdminCode[i] = Integer.valueOf(String.valueOf(adminCode.charAt(i)));
            }
            command.setExtra(intAdminCode);
        }

        // When the admin-code branch is skipped, extra is never set, so encode() uses the
        // command's default for it.
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set permission package" + Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * sendPermissionCommand, sendUserPermission and activateLock all pass every argument straight
     * to sendPermission. Any change there affects all three.
     */
    public static void sendPermissionCommand(int userID, String userID1, int authenticationType, int flag, String startTime, String endTime, String adminCode) {
        sendPermission(userID, userID1, authenticationType, flag, startTime, endTime, adminCode);
    }

    public static void sendUserPermission(int userID, String userID1, int authenticationType, int flag, String startTime, String endTime, String adminCode) {
        sendPermission(userID, userID1, authenticationType, flag, startTime, endTime, adminCode);
    }

    public static void activateLock(int userID, String userID1, int authenticationType, int flag, String startTime, String endTime, String adminCode) {
        sendPermission(userID, userID1, authenticationType, flag, startTime, endTime, adminCode);
    }

    /**
     * 设置密码
     * @param index    位置
     * @param password 密钥
     * @param result   结果
     * @param mask     掩码
     * @param flagA    标识码
     * @param status   标志状态
     * @param flagC    标志码
     * @param token    令牌 开始时间
     * @param secret   秘钥 终止时间
     * @param flagB    标识码
     * @param extra    备注名称
     */
    public static void setPassword(int index, String password, int result, String mask, int flagA, int status, int flagC, String token, String secret, int flagB, String extra) {
        // Password command with type 0x02 and opcode 0x04. The password is a hex string decoded
        // into one int per byte.
        SetPasswordCommand command = new SetPasswordCommand();
        command.setType(0x02);
        command.setOpCode(0x04);
        command.setIndex(index);
        command.setPassword(ByteUtils.bytesToInts(ByteUtils.hexToBytes(password)));
        command.setResult(result);
        // Only index 1 carries the mask, flagA, status and the token and secret window. Other
        // indexes send a null mask, token and secret and a zero flagA and status, keeping only
        // flagB and the shared flagC.
        if (index == 1) {
            //用F补齐到12个十六进制字符，即6个字节
            int offset = 12 - mask.length();
            // When mask has 12 or more characters, offset is zero or negative and the loop does
            // not run, so the mask passes unchanged. For example, "1234" gets eight F's and
            // becomes "1234FFFFFFFF". mask must be non-null on this branch, or length() throws.
            for (int i=0;i<offset;i++){
                mask = mask.concat("F");
            }
            command.setMask(ByteUtils.bytesToInts(ByteUtils.hexToBytes(mask)));
            command.setFlagA(flagA);
            command.setStatus(status);

            int[] tokenBytes ;
            int[] secretBytes ;
            // flagA equal to 2 selects DateUtils2.timeToBytes for token and secret. Every other
            // value parses them as full date-times.
            if (flagA == 2){
                tokenBytes = DateUtils2.timeToBytes(token);
                secretBytes = DateUtils2.timeToBytes(secret);
            }else {
                tokenBytes = DateUtils2.dateTimeToBytes(token);
                secretBytes = DateUtils2.dateTimeToBytes(secret);
            }
            command.setToken(tokenBytes);
            command.setSecret(secretBytes);
            command.setFlagB(flagB);
        } else {
            command.setMask(null);
            command.setFlagA(0x00);
            command.setStatus(0x00);
            command.setToken(null);
            command.setSecret(null);
            command.setFlagB(flagB);
        }
        command.setFlagC(flagC);

        // A null or empty note leaves extra unset. Otherwise HexUtils.stringToHex turns the note
        // into a hex string, which is then decoded into one int per byte.
        if (!(extra == null || "".equals(extra))) {
            String unicode = HexUtils.stringToHex(extra);
            int[] extras = ByteUtils.bytesToInts(ByteUtils.hexToBytes(unicode));
            Logger2.warn("Lst : " + "备注名称 : " + extra +", unicode类型 : " + unicode+", int[]类型 : " + extras);
            command.setExtra(extras);
        }

        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set password packet ciphertext:" + Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置指纹
     * @param index    位置
     * @param template 指纹开锁ID
     * @param result   结果
     * @param mode     指纹 模式
     * @param flags    指纹 标识
     * @param extra    指纹备注名称
     */
    public static void setFingerprint(int index, String template, int result, int mode, int flags, String extra){
        // Fingerprint setter with type 0x02 and opcode 0x05. Unlike setPassword, it sets every
        // field regardless of index.
        SetFingerprintCommand command = new SetFingerprintCommand();
        command.setType(0x02);
        command.setOpCode(0x05);
        command.setIndex(index);
        command.setTemplate(ByteUtils.bytesToInts(ByteUtils.hexToBytes(template)));
        command.setResult(result);
        command.setMode(mode);
        command.setFlags(flags);

        // The note handling matches setPassword: null or empty skips setExtra, and anything else
        // goes through stringToHex and then hex decoding.
        if (!(extra == null || "".equals(extra))) {
            String unicode = HexUtils.stringToHex(extra);
            int[] extras = ByteUtils.bytesToInts(ByteUtils.hexToBytes(unicode));
            Logger2.warn("Lst : " + "指纹备注名称 : " + extra +", unicode类型 : " + unicode+", int[]类型 : " + extras);
            command.setExtra(extras);
        }

        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set fingerprint package" + Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * Uses the same opcode 0x05 as setFingerprint but type 0x01. The type value separates this
     * sync from the setter.
     */
    public static void syncFingerprint(String fingerprintId) {
        FingerprintCommand command = new FingerprintCommand();
        command.setType(0x01);
        command.setOpCode(0x05);
        command.setTemplate(ByteUtils.bytesToInts(ByteUtils.hexToBytes(fingerprintId)));
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Synchronous fingerprint package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 设置NFC
     * @param index    位置
     * @param uid      NFC ID号
     * @param result   结果
     * @param key      密码
     * @param mode     NFC 模式
     * @param status   NFC 状态
     * @param type     NFC 标识
     * @param token    令牌 有效开始时间
     * @param secret   秘密 有效截止时间
     * @param count    NFC 次数
     */
    public static void setupNfc(int index, String uid, int result, String key, int mode, int status, int type, String token, String secret, int count) {
        // NFC setter with type 0x02 and opcode 0x06. It follows the structure of setPassword, with
        // the NFC uid as a hex string decoded to bytes.
        SetNFCCommand command = new SetNFCCommand();
        command.setType(0x02);
        command.setOpCode(0x06);
        command.setIndex(index);
        command.setUid(ByteUtils.bytesToInts(ByteUtils.hexToBytes(uid)));
        command.setResult(result);
        // Only index 1 sends the key, mode, status and validity window. count is set on both
        // branches, and other indexes send a null key, token and secret.
        if (index == 1) {
            //用F补齐到12个十六进制字符，即6个字节
            int offset = 12 - key.length();
            // Pads key with F to 12 hex characters, so "AB" becomes "ABFFFFFFFFFF". Longer keys
            // pass unchanged, and a null key throws at length().
            for (int i=0;i<offset;i++){
                key = key.concat("F");
            }
            command.setKey(ByteUtils.bytesToInts(ByteUtils.hexToBytes(key)));
            command.setMode(mode);
            command.setStatus(status);

            int[] tokenBytes ;
            int[] secretBytes ;
            // Mode 2 converts token and secret with timeToBytes. Every other mode uses
            // dateTimeToBytes.
            if (mode == 2){
                tokenBytes = DateUtils2.timeToBytes(token);
                secretBytes = DateUtils2.timeToBytes(secret);
            }else {
                tokenBytes = DateUtils2.dateTimeToBytes(token);
                secretBytes = DateUtils2.dateTimeToBytes(secret);
            }

            command.setToken(tokenBytes);
            command.setSecret(secretBytes);
            command.setCount(count);
        } else {
            command.setKey(null);
            command.setMode(0x00);
            command.setStatus(0x00);
            command.setToken(null);
            command.setSecret(null);
            command.setCount(count);
        }
        // The type parameter goes into type3. The command type set above stays 0x02.
        command.setType3(type);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set up NFC package" + Arrays.toString(ciphertext));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 清空权限
     * @param permissionIds 权限ID号
     */
    public static void clearPermission(int[] permissionIds){
        // Sequence 0x06 with the caller's ids as the payload. The ids are passed to the command
        // unmodified.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x06);
        command.setPayload(permissionIds);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Clear permission package" + Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    public static void clearAlert() {
        // Sequence 0x05 with a null payload.
        SetKeyCommand command = new SetKeyCommand();
        command.setType(0x02);
        command.setOpCode(0x09);
        command.setSequence(0x05);
        command.setPayload(null);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Clear the alert package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * OTA 发送升级指令
     *
     * @param ver  版本类型
     * @param size 大小
     * @param crc  crc校验
     * @param path 升级包名称
     */
    public static void sendOtaUpgrade(int ver, long size, String crc, String path) {
        // Firmware upgrade with opcode 0x0C. ver goes to type2, size into the timestamp field, crc
        // into version and path into key, following SetFirmwareCommand's field layout.
        SetFirmwareCommand command = new SetFirmwareCommand();
        command.setType(0x02);
        command.setOpCode(0x0C);
        command.setType2(ver);
        command.setTimestamp(size);
        command.setVersion(crc);
        command.setKey(path);
        int[] commandBytes = command.encode();
        Logger2.info("Send OTA upgrade package" + Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * OTA 发送升级语音包
     *
     * @param ver       版本类型
     * @param total     总量
     * @param index     序号
     * @param service   服务器
     * @param apiUrl    服务器URL
     * @param crc       crc校验
     * @param timestamp 升级包的创建时间
     * @param mark      标记
     */
    public static void sendOtaVoicePacket(int ver, String total, int index, int service, int callingCode, String apiUrl, String crc, long timestamp, String mark) {
        // Uses the same opcode 0x0C as sendOtaUpgrade. The hex total is decoded into serial, index
        // goes to mode, service to level and callingCode to ttl.
        SetFirmwareCommand command = new SetFirmwareCommand();
        command.setType(0x02);
        command.setOpCode(0x0C);
        command.setType2(ver);
        command.setSerial(ByteUtils.bytesToInts(ByteUtils.hexToBytes(total)));
        command.setMode(index);
        command.setLevel(service);
        command.setTtl(callingCode);
        int[] url = null;
        int[] crcB = null;
        // Service 3 converts apiUrl and crc with timeToBytes, and service 2 with dateTimeToBytes.
        // Any other value leaves both null, and setSign and setHash then receive null.
        if (service == 3) {
            url = DateUtils2.timeToBytes(apiUrl);
            crcB = DateUtils2.timeToBytes(crc);
        } else if (service == 2) {
            url = DateUtils2.dateTimeToBytes(apiUrl);
            crcB = DateUtils2.dateTimeToBytes(crc);
        }
        command.setSign(url);
        command.setHash(crcB);
        command.setTimestamp(timestamp);
        command.setKey(mark);
        int[] commandBytes = command.encode();
        Logger2.info("Send OTA voice packet" + Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 删除语音
     *
     * @param index 语言编码
     * @param total 大小
     */
    public static void sendDeleteVoice(int index, int total) {
        // Opcode 0x0D. index goes in the index field and total in the value field, both as plain
        // ints.
        SettingsCommand command = new SettingsCommand();
        command.setType(0x02);
        command.setOpCode(0x0D);
        command.setIndex(index);
        command.setValue(total);
        int[] commandBytes = command.encode();
        Logger2.info("Send delete voice packet" + Arrays.toString(commandBytes));
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 发送双向认证的证书，分两组发送：前256个与其余部分
     */
    public static void sendCertificates(int[] sign, int[] token){
        // Certificate command with type 0x01 and opcode 0x10, carrying the signature and the
        // token.
        TwoWayAuthenticationCommand command = new TwoWayAuthenticationCommand();
        command.setType(0x01);
        command.setOpCode(0x10);// 证书 16
        command.setSignData(sign);//签名
        command.setAuthKey(token);//token
        int[] commandBytes = command.encode();
        // The encoded command is split into a first chunk of 256 values and a second chunk with
        // the rest, each sent separately with marker 0x02. A 300-value command goes out as 256
        // plus 44. encode() must return at least 256 values, or arraycopy throws
        // IndexOutOfBoundsException.
        int[] firstBytes = new int[256];
        System.arraycopy(commandBytes, 0, firstBytes, 0, firstBytes.length);
        Logger2.warn("Send the first set of certificates:"+ Arrays.toString(firstBytes));
        sendPacketOfType(firstBytes, firstBytes.length, 0x02);
        int[] secondBytes = new int[commandBytes.length - firstBytes.length];
        System.arraycopy(commandBytes, firstBytes.length, secondBytes, 0, secondBytes.length);
        Logger2.warn("Send a second set of certificates:"+ Arrays.toString(secondBytes));
        sendPacketOfType(secondBytes, secondBytes.length, 0x02);
    }

    /**
     * 发送wifi账号和密码
     */
    public static void sendWifiConfig(String wifiName, String wifiPwd) {
        // An empty wifiName sends nothing. Both strings must be non-null, since length() is called
        // on each.
        if (wifiName.length() > 0) {
            SetStatusCommand command = new SetStatusCommand();
            command.setType(0x02);
            command.setOpCode(0x16);
            // An empty password selects type4 0x00 and subtype 0x00, and any other password
            // selects 0x03 and 0x04. The password bytes, possibly empty, are still placed in
            // extra.
            if (wifiPwd.length() == 0) {
                Logger2.warn("Wifi_pwd 为 " + wifiPwd);
                command.setType4(0x00);
                command.setSubtype(0x00);
            } else {
                Logger2.warn("Wifi_pwd 不为 null");
                command.setType4(0x03);
                command.setSubtype(0x04);
            }
            // getBytes() here uses the platform default charset. sendOtaUpgradeFile names UTF-8
            // explicitly.
            command.setPayload(ByteUtils.bytesToInts(wifiName.getBytes()));
            command.setExtra(ByteUtils.bytesToInts(wifiPwd.getBytes()));
            int[] commandBytes = command.encode();
            final int[] ciphertext = encryptPacket(commandBytes);
            Logger2.info("入包加密:" + Arrays.toString(ciphertext));
            sendPacket(ciphertext, commandBytes.length);
        }

    }

    /**
     * @param crc  crc校验
     * @param size 大小
     * @param path 升级包名称
     */
    public static void sendOtaUpgradeFile(int ver, String crc, String size, String path) {
        // size and path are sent as UTF-8 text, not as numbers: size "1024" becomes four values,
        // 0x31 0x30 0x32 0x34. crc goes in through setVersion.
        SetFirmwareCommand command = new SetFirmwareCommand();
        command.setType(0x02);
        command.setOpCode(0x0C);
        command.setType2(ver);
        command.setData2(ByteUtils.bytesToInts(size.getBytes(StandardCharsets.UTF_8)));
        command.setVersion(crc);
        command.setName(ByteUtils.bytesToInts(path.getBytes(StandardCharsets.UTF_8)));
        int[] commandBytes = command.encode();
        Logger2.info("发送OTA升级包" + Arrays.toString(commandBytes));
        Logger2.info("size = " + commandBytes.length);
        int[] ciphertext = encryptPacket(commandBytes);
        sendPacket(ciphertext, commandBytes.length);
    }

    /**
     * 发送日志请求
     * @param size 请求的大小
     */
    public static void sendFingerprintRequest(int size) {
        // Builds a LogSizeCommand with type 0x01, opcode 24 (0x18) and the requested size. It is
        // encrypted and sent on the ordinary path.
        LogSizeCommand command = new LogSizeCommand();
        command.setType(0x01);
        command.setOpCode(24);
        command.setRequestedSize(size);
        int[] commandBytes = command.encode();
        int[] ciphertext = encryptPacket(commandBytes);
        Logger2.info("Set fingerprint package"+ Arrays.toString(commandBytes));
        sendPacket(ciphertext, commandBytes.length);
    }
}
