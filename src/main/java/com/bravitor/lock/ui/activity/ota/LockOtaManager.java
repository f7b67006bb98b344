/*
 * Runs a lock firmware update over BLE from a list of firmware entries that are processed one at a
 * time, each classified by type code or file name. WIFI and video entries send only a version, URL
 * and name. MCU, touch, ZB and SCU files are cut into 19-byte frames, grouped 60 per group and
 * sent in rounds. Each round is a control packet from resendPackage or resendBigPackage followed
 * by that group's frames from sendPackageGroup. BLE files go through the library otaManager
 * instead. packageIndex and state are shared by all send methods, so the control packet must be
 * sent before its group.
 */
package com.bravitor.lock.ui.activity.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Message;
import android.text.TextUtils;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;
import com.bravitor.c01.R;
import com.bravitor.c01.application.BaseApplication;
import com.bravitor.ble.BleCommands;
import com.bravitor.ble.BleDevice;
import com.bravitor.c01.c.ota.response.OtaFrame;
import com.bravitor.c01.c.ota.response.OtaStartPacket;
import com.bravitor.c01.greendao.Firmware;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.firmware.upgrade.OtaUpdateFragment;
import com.bravitor.c01.util.ByteUtils;
import com.bravitor.c01.util.FileUtil2;
import com.bravitor.c01.util.Logger2;
import com.bravitor.c01.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class LockOtaManager {
	
	/**
	 * Current step of the update, read by getState and moved forward by each prepare, send and
	 * rescan method.
	 */
	private OtaState state;
	/**
	 * Firmware entries keyed by their position in the list given to setFirmwares; firmwareIndex
	 * selects the entry being processed.
	 */
	private ConcurrentHashMap<Integer, Firmware> firmwareMap = new ConcurrentHashMap<>();
	/**
	 * Frame groups of the prepared file keyed by group index; the first part of the file sits
	 * under the highest key, which is sent first.
	 */
	private ConcurrentHashMap<Integer, ArrayList<OtaFrame>> packageDataMap = new ConcurrentHashMap<>();
	/**
	 * One int per file byte, produced by ByteUtils.bytesToInts, sliced into frame payloads.
	 */
	private int[] fileData;//以byte为单位
	private int firmwareIndex = 0;
	private int packageIndex = 0;
	private int sendCount = 0;
	private volatile boolean sendCancelled = false;//是否取消发送(中断后续发送的oat包)
	private otaManager otaManager = new otaManager();
	private volatile boolean connected = false;
	/**
	 * Type code sent with the upgrade command: 0 mcu, 1 touch, 2 ble, 4 zb, 5 scu, 6 wifi, 7
	 * video.
	 */
	private int fileType;
	private String fileVersion;
	private String fileMd5;
	private String fileName;
	private String wifiUrl;
	private int bigPackageCount;
	private String videoUrl;
	OtaUpdateFragment listener;
	BleDevice bleConnection;
	OtaUpdateFragment.UpdateHandler handler;
	byte[] resultBuffer = new byte[16];
	
	
	public enum PrepareResult {
		PREPARE_FILE_EMPTY,
		PREPARE_FILE_ALL_FINISH,
		PREPARE_FILE_UNKNOW_TYPE,
		PREPARE_FILE_IO_EXCEPTION,
		PREPARE_FILE_MD5_FAIL,
		PREPARE_FILE_PREPARE,
		PREPARE_WIFI_PREPARE,
	}

	public enum OtaState {
		UNSTART,
		
		SEND_CONTROL,
		WAITING_GROUP_COMPLETE,
		WAITING_PACKAGE_COMPLETE,
		
		WIFI_FILE_READY,
		VIDEO_FILE_READY,
		TP_FILE_READY,
		MCU_FILE_READY,
		ZB_FILE_READY,
		SC_FILE_READY,
		SEND_OTA_NOT_BLE_COMMAND,
		LOCK_RESCAN_FOR_SEND_NEXT_FILE,
		LOCK_RESCAN_FOR_SEND_LOCK_RESTART_COMMAND,
		SEND_LOCK_RESTART_COMMAND,
		
		BLE_FILE_READY,
		SEND_OTA_BLE_COMMAND,
		LOCK_RESCAN_FOR_UPDATE_BLE,

	}
	
	public LockOtaManager(OtaUpdateFragment listener, OtaUpdateFragment.UpdateHandler handler) {
		this.listener = listener;
		this.bleConnection = BaseApplication.getDevice();
		this.handler = handler;
		state = OtaState.UNSTART;
	}
	
	/**
	 * Drops only the current firmware entry and returns to index 0, so a later run starts from the
	 * lowest remaining key.
	 */
	private void resetState() {
		state = OtaState.UNSTART;
		packageIndex = 0;
		if (firmwareMap != null) {
			firmwareMap.remove(firmwareIndex);
			firmwareIndex = 0;
		}
		if (packageDataMap != null) {
			packageDataMap.clear();
		}
	}

	public OtaState getState() {
		return state;
	}

	public boolean isConnected() {
		return connected;
	}
	
	public void notifyWriteCompleted() {
		if (otaManager != null) {
			otaManager.notifyWriteDataCompleted();
		}
	}
	
	public void stopOta() {
		otaManager.otaStop();
	}

	/**
	 * 取一个文件,准备后续的发送
	 */
	public PrepareResult prepareFile() {
		// Type 9 and 10 entries return before any file is read, so only the other types need a
		// local file.
		if (firmwareMap == null || firmwareMap.isEmpty()) {
			Logger2.error("请先setUpdateFiles确定升级文件");
			return PrepareResult.PREPARE_FILE_EMPTY;
		}
		
		Firmware firmware = firmwareMap.get(firmwareIndex);
		if (firmware == null) {
			Logger2.error("没有升级文件了");
			return PrepareResult.PREPARE_FILE_ALL_FINISH;
		}
		Logger2.warn("filePath --"+firmware.getLocalPath() +"url: --"
				+firmware.getPath());

		String filePath = firmware.getLocalPath();
		fileVersion = firmware.getVersion();

		if (firmware.getType() == 9) {  //WIFI固件
			Logger2.warn("WIFI: " + firmware.getFirmware_name());
			wifiUrl = firmware.getPath();
			fileName = firmware.getFirmware_name();
			fileType = 6;
			state = OtaState.WIFI_FILE_READY;
			return PrepareResult.PREPARE_WIFI_PREPARE;
		} else if (firmware.getType() == 10) {  //VIDEO固件
			Logger2.warn("VIDEO: " + firmware.getFirmware_name());
			videoUrl = firmware.getPath();
			fileName = firmware.getFirmware_name();
			fileType = 7;
			state = OtaState.VIDEO_FILE_READY;
			return PrepareResult.PREPARE_WIFI_PREPARE;
		}

		//升级逻辑
		File bin = new File(filePath);
		// Declared locally, this name shadows the field; the file-type checks below use the file's
		// own name, and the field keeps whatever value it had before.
		String fileName = bin.getName();
		try {
			byte[] buff = FileUtil2.readFileBytes(bin);
			fileData = ByteUtils.bytesToInts(buff);
		} catch (IOException e) {
			Logger2.error("CustomOtaManager获取升级文件IO异常");
			return PrepareResult.PREPARE_FILE_IO_EXCEPTION;
		}
		// The first match wins, so a name containing both "touch" and "mcu" is treated as touch.
		if (fileName.toLowerCase().contains("touch")) {
			fileType = 1;
			state = OtaState.TP_FILE_READY;
		} else if (fileName.toLowerCase().contains("mcu")) {
			fileType = 0;
			state = OtaState.MCU_FILE_READY;
		} else if (fileName.toLowerCase().contains("zb")) {
			fileType = 4;
			state = OtaState.ZB_FILE_READY;
		} else if (fileName.toLowerCase().contains("scu")) {
			fileType = 5;
			state = OtaState.SC_FILE_READY;
		} else if (fileName.toLowerCase().contains("ble")) {
			fileType = 2;
			state = OtaState.BLE_FILE_READY;
			// BLE files skip the framing below because they are sent through otaManager.
			return PrepareResult.PREPARE_FILE_PREPARE;
		} else {
			Logger2.error("未知格式的升级文件");
			return PrepareResult.PREPARE_FILE_UNKNOW_TYPE;
		}
		int onePackage = 19;
		long totalBytes = fileData.length;
		long packageCount;  //包数
		packageCount = totalBytes/onePackage;
		Logger2.warn("xiaoming文件总字节："+totalBytes+"packageCount包数"+packageCount);
		// Example: 2500 bytes gives 131 full frames and 11 bytes left, so packageCount becomes 132
		// and lastPackageBytes is 11.
		int lastPackageBytes = (int)(totalBytes % onePackage);  //最后一个小包的字节数
		if (lastPackageBytes > 0) {
			packageCount ++;
		} else if (lastPackageBytes == 0) {
			// When the size divides evenly, the last frame is a full 19 bytes.
			lastPackageBytes = onePackage;
		}

		int onceCommandPackageCount = 60;  //每组包数
		// For 132 frames: 132 / 60 = 2 with 12 left over, so bigPackageCount becomes 3 and the
		// last group has 12 frames.
		bigPackageCount = (int)(packageCount/onceCommandPackageCount);  //组数
		int lastCommandPackageCount = (int)(packageCount % onceCommandPackageCount);  //最后一组小包的数量
		if (lastCommandPackageCount > 0) {
			bigPackageCount++;
		}

		// Groups are stored from this key down to 0; an empty file gives 0 groups and an index of
		// -1.
		packageIndex = bigPackageCount-1; //最后一组
		
		//计算升级文件的MD5,随升级指令一起发送
		fileMd5 = Md5Util.computeFileMd5(bin);
		if (TextUtils.isEmpty(fileMd5)) {
			Logger2.error("准备ota升级文件时,md5校验失败");
			return PrepareResult.PREPARE_FILE_MD5_FAIL;
		} else {
			Logger2.info("ota升级文件md5校验值:xiaoming" + fileMd5);
		}
		for (int i = 0; i < bigPackageCount; i++) {
			ArrayList<OtaFrame> packageData = new ArrayList<>();
			// A remainder of 0 means every group, the last included, holds 60 frames.
			int count = (i < bigPackageCount - 1)||(lastCommandPackageCount == 0) ?
					onceCommandPackageCount : lastCommandPackageCount;
			for (int j = 0; j < count; j++) {   //X组中Y个小包

				int length = 19;
				int[] data = new int[length];
				if (i == bigPackageCount - 1 && j == count - 1) {//如果是最后一组的最后一个小包
					// Offset for 2500 bytes: 11*19 + 2*60*19 = 2489, and 11 bytes reach exactly
					// the end of the data; the unused tail of the 19-int payload stays zero.
					System.arraycopy(fileData, j * 19 + i * 60 * 19, data, 0, lastPackageBytes);
				} else {
					System.arraycopy(fileData, j * 19 + i * 60 * 19, data, 0, 19);
				}
				OtaFrame frame = new OtaFrame();
				// Frame headers count down within a group, from 59 to 0 for a full group.
				frame.setHeader(count-1-j);//递减的方式 从最大到0
				frame.setPayload(data);
				packageData.add(frame);
			}
			// Group i of the file goes under key bigPackageCount-1-i, so with 3 groups the file
			// start is under key 2 and its end under key 0.
			packageDataMap.put(packageIndex-i, packageData);
		}

		Logger2.info("总小包数: xiaoming" + packageCount + " 大包数: " + bigPackageCount);

		return PrepareResult.PREPARE_FILE_PREPARE;
	}

	
	/**
	 * The scan reports to scanCallback, which holds this manager.
	 */
	public boolean startScanForUpdate() {
		if (bleConnection == null) {
			return false;
		}
		if (listener != null) {
			listener.showProgress("ble", 0, 0);
		}
		
		state = OtaState.LOCK_RESCAN_FOR_UPDATE_BLE;
		bleConnection.startScanForLockWithCallback(bleConnection.getLock(), scanCallback);
		return true;
	}
	
	/**
	 * Both rescans use startScanForLock without the OTA scan callback; the state set here tells
	 * later handlers why the lock is being found again.
	 */
	public void rescanForRestartCommand() {
		state = OtaState.LOCK_RESCAN_FOR_SEND_LOCK_RESTART_COMMAND;
		if (bleConnection != null) {
			bleConnection.setMode(1);
			Logger2.info("重新搜索连接设备");
			bleConnection.startScanForLock(bleConnection.getLock());
		}
	}
	
	public void rescanForNextFile() {
		state = OtaState.LOCK_RESCAN_FOR_SEND_NEXT_FILE;
		if (bleConnection != null) {
			bleConnection.setMode(1);
			Logger2.info("重新搜索连接设备");
			bleConnection.startScanForLock(bleConnection.getLock());
		}
	}

	/**
	 * 回退一组,重发上一组的控制包
	 */
	public void resendBigPackage() {
		if (packageDataMap == null) {
			Logger2.error("重发ota控制包时,dataFromFileMap = null");
			return;
		}
		// sendCount counts resends since the last resendPackage, which sets it back to 0.
		sendCount++;
		packageIndex++;
		state = OtaState.SEND_CONTROL;
		OtaStartPacket command = new OtaStartPacket();
		if (packageIndex < 0) {
			Logger2.info("最后一组包发送完毕xiaoming");
			state = OtaState.WAITING_PACKAGE_COMPLETE;
			return;
		}

		Logger2.info("正在重发发送大包id: xiaoming" + packageIndex);
		//通过大包的序号计算百分比
		if (listener != null) {
			// Progress rises as the index falls: with 3 groups, index 2 gives 33 and index 0 gives
			// 100.
			int pro = (bigPackageCount -packageIndex)*100/bigPackageCount;
			listener.showProgress("", pro, pro); //前面的标识
		}

		bleConnection.setMode(7);
		command.setIndex(packageIndex);

		ArrayList<OtaFrame> data = packageDataMap.get(packageIndex);
		if (data != null) {
			command.setCount(data.size());
			byte[] frame = ByteUtils.intsToBytes(command.encode());

			bleConnection.sendBytes  (frame);
			// Moving the index down again leaves it where resendPackage had it, so
			// sendPackageGroup reads the same group.
			packageIndex--;
		}
	}

	public void resetSendCount() {
		sendCount = 0;
	}

	public void sendOtaBleCommand() {
		if (listener != null) {
			listener.showProgress("ble", 0, 0);
		}
		bleConnection.setMode(1);
		// BLE upgrades send an empty MD5; fileData must hold the file from the last prepare,
		// because its length is sent.
		fileType = 2;
		fileMd5 = "";
		state = OtaState.SEND_OTA_BLE_COMMAND;
		BleCommands.sendOtaUpgrade(fileType, fileData.length, fileVersion, fileMd5);
	}

	/**
	 * 发送控制包的同时,计算总进度的百分比
	 */
	public void resendPackage() {
		if (packageDataMap == null) {
			Logger2.error("xiaoming发送ota控制包时,dataFromFileMap = null");
			return;
		}
		resetSendCount();
		state = OtaState.SEND_CONTROL;
		OtaStartPacket command = new OtaStartPacket();
		// A negative index means all groups, down to key 0, have had their control packet.
		if (packageIndex < 0) {
			Logger2.info("最后一组包发送完毕");
			state = OtaState.WAITING_PACKAGE_COMPLETE;
			return;
		}

		Logger2.info("正在发送大包id: xiaoming" + packageIndex);
		//通过大包的序号计算百分比
		if (listener != null) {
			int pro = (bigPackageCount -packageIndex)*100/bigPackageCount;
			listener.showProgress("", pro, pro); //前面的标识
		}

		bleConnection.setMode(7);
		command.setIndex(packageIndex);

		ArrayList<OtaFrame> data = packageDataMap.get(packageIndex);
		if (data != null) {
			command.setCount(data.size());
			byte[] frame = ByteUtils.intsToBytes(command.encode());

			bleConnection.sendBytes  (frame);
			// The index now points at the next group; sendPackageGroup adds 1 to reach the group
			// just announced.
			packageIndex--;
			Logger2.warn("xiaoming"+packageIndex+"-----------"+Arrays.toString(frame));
		}
	}

	public void sendPackageGroup() {
		if (fileData == null) {
			return;
		}

		bleConnection.setMode(7);

		if (packageDataMap == null) {
			return;
		}
		//控制包发送后序号已减一,这里取刚发送控制包的那一组
		ArrayList<OtaFrame> packageGroup = packageDataMap.get(packageIndex+1);

		int packageCount = packageGroup.size();
		for (int i = 0; i < packageCount; i++) {  //组内小包的序号也是从大到小的
			// Once cancelSend has run, the frames left in this group and in later calls to this
			// method are skipped.
			if (sendCancelled) {
				break;
			}

			int[] data = packageGroup.get(i).encode();

			bleConnection.sendBytes(ByteUtils.intsToBytes(data));
			Logger2.warn("sendOtaDatagramxiaoming" + Arrays.toString(ByteUtils.intsToBytes((data))));

			// Frames are spaced 10 ms apart with no wait after the last one, which marks the group
			// as waiting for the lock's confirmation.
			if (packageCount - 1 > i) {
				try {
					Thread.sleep(10L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (i == packageCount - 1) {
				state = OtaState.WAITING_GROUP_COMPLETE;
			}
		}
		// When the index has reached 0 or below, the state is WAITING_PACKAGE_COMPLETE rather than
		// WAITING_GROUP_COMPLETE.
		if (packageIndex <= 0) {
			state = OtaState.WAITING_PACKAGE_COMPLETE;
		}
	}



	public void sendCommand() {
		if (listener != null) {
			// Only the READY states of the other update types show a label; other states, BLE
			// included, show nothing.
			switch (state) {
				case TP_FILE_READY:
					listener.showProgress("touch", 0, 0);
					break;
				case MCU_FILE_READY:
					listener.showProgress("mcu", 0, 0);
					break;
				case ZB_FILE_READY:
					listener.showProgress("zb", 0, 0);
					break;
				case SC_FILE_READY:
					listener.showProgress("scu", 0, 0);
					break;
				case WIFI_FILE_READY:
					listener.showProgress("wifi", 0, 0);
					break;
				case VIDEO_FILE_READY:
					listener.showProgress("video", 0, 0);
					break;
				default:
					break;
			}
		}
		bleConnection.setMode(1);
		if (fileType == 2) {
			fileMd5 = "";
		}

		// WIFI returns without sending and without a state change when the version, URL or name is
		// empty.
		if (fileType == 6) {
			if (TextUtils.isEmpty(fileVersion)
					|| TextUtils.isEmpty(wifiUrl)
					|| TextUtils.isEmpty(fileName)) {
				return;
			}
			BleCommands.sendOtaUpgradeFile(fileType, fileVersion, wifiUrl, fileName);
		} else if (fileType == 7) {
			Logger2.error( "发送升级VIDEO指令  fileType = "
					+ fileType
					+ " currentUpdateFileVersion = "
					+ fileVersion
					+ " video_url = "
					+ videoUrl
					+ " file_name = "
					+ fileName);
			// Video with a missing field sends nothing; otherwise the name sent is always
			// "video_file", and message 3 goes to the handler.
			if(TextUtils.isEmpty(fileVersion)
					||TextUtils.isEmpty(videoUrl)
					||TextUtils.isEmpty(fileName))
			{

			}else{
				fileName = "video_file";
				//需要传file_name和video url
				BleCommands.sendOtaUpgradeFile(fileType, fileVersion, videoUrl, fileName);
				handler.sendEmptyMessage(3);
			}
		} else {
			// All other types send the byte count and MD5 worked out by prepareFile.
			state = OtaState.SEND_OTA_NOT_BLE_COMMAND;
			BleCommands.sendOtaUpgrade(fileType, fileData.length, fileVersion, fileMd5);
		}
	}
	
	public void restartLock() {
		if (listener != null) {
			listener.uploadLockInfo();
			Lock lock = listener.getLock();
			// Locks whose trimmed model is "C1" get no restart command: the link is closed and the
			// update is reported as successful at once.
			if (lock != null && "C1".equals(lock.getModel().trim())) {
				if (bleConnection != null) {
					bleConnection.disconnectWithoutCloseDialog();
				}
				onUpdateSuccess();
				Logger2.warn("C1不需要发重启指令,直接认为升级成功");
				return;
			}
		}
		
		bleConnection.setMode(1);
		state = OtaState.SEND_LOCK_RESTART_COMMAND;
		BleCommands.restartUpgrade();
	}
	
	/**
	 * Hands the local file path to otaManager over the current GATT connection; write completion,
	 * device results and progress come back through notifyWriteCompleted, onOtaResult and
	 * getOtaProcess.
	 */
	public void startOtaUpdateBle() {
		Firmware firmware = firmwareMap.get(firmwareIndex);
		if(firmware != null){
			String bundlePath = firmware.getLocalPath();
			BleOtaInterface bleOtaInterface = new BleOtaInterface();
			bleOtaInterface.bleInterfaceInit(bleConnection.getGatt());
			if(otaManager.otaStart(bundlePath, bleOtaInterface) == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS){
				listener.showStatus("OTA Update", LockOtaManager.formatProgress("Updating...", 0, 0));
			}
			else {
				Logger2.error("startOtaUpdateBle:Faild to otaStart");
			}
		}else {
			Logger2.error("startOtaUpdateBle null = firmware");
		}

	}
	
	/**
	 * Entries get keys 0 to n-1 in list order; keys already present are overwritten, and earlier
	 * entries with higher keys are kept.
	 */
	public void setFirmwares(ArrayList<Firmware> firmwares) {
		for (int i = 0; i < firmwares.size(); i++) {
			Firmware firmware = firmwares.get(i);
			firmwareMap.put(i, firmware);
			Logger2.info("第" + (i+1) + "个: " + firmware.getLocalPath());
		}
	}
	
	/**
	 * Deletes the finished entry's local file, except for type 9, then moves to the next key; once
	 * no entry is left at that key, prepareFile returns PREPARE_FILE_ALL_FINISH.
	 */
	public void nextFirmware() {
		packageIndex = 0;
		Firmware firmware;
		if (firmwareMap != null) {
			firmware = firmwareMap.get(firmwareIndex);
			if (firmware != null) {
				if (firmware.getType() != 9){
					if (!TextUtils.isEmpty(firmware.getLocalPath())) {
						File file = new File(firmware.getLocalPath());
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}

			firmwareMap.remove(firmwareIndex);
			firmwareIndex++;
		}
		
		if (packageDataMap != null) {
			packageDataMap.clear();
		}
	}
	
	public void disconnectIfConnected() {
		if (bleConnection != null && bleConnection.isConnected()) {
			bleConnection.disconnectByUser();
		}
	}

	public void closeConnection() {
		if (bleConnection != null) {			
			bleConnection.disconnectWithoutCloseDialog();
		}
	}
	
	public void onUpdateSuccess() {
		resetState();
		if (listener != null) {
			listener.showResult(true, "");
			listener.showToastById(R.string.firmware_update_success);
		}
	}

	public int getSendCount() {
		return sendCount;
	}

	public void onUpdateFailed(String reason) {
		resetState();
		if (listener != null) {
			if (reason != null) {
				listener.showResult(false, reason);
			} else {
				listener.showResult(false, "");
			}
		}
	}


	public void cancelSend() {
		sendCancelled = true;
	}

	public void onOtaResult(byte[] data) {
		if (otaManager != null) {
			otaManager.otaGetResult(data);
		}
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	/**
	 * Both callbacks get this manager, so scan and GATT events can drive the state shown here.
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new OtaScanCallback(this);
	final BluetoothGattCallback gattCallback = new OtaGattCallback(this);
	
	private class BleOtaInterface extends BluetoothLeInterface {

		@Override
		public boolean bleInterfaceInit(BluetoothGatt btGatt) {
			return super.bleInterfaceInit(btGatt);
		}

	}
	
	public bleGlobalVariables.otaResult getOtaProcess(int[] retProcess){
		return otaManager.otaGetProcess(retProcess);
	}
	
	/**
	 * Any result not listed, null excepted, maps to "Unknown error".
	 */
	public static String resultMessage(bleGlobalVariables.otaResult otaResult){
		switch (otaResult) {
		case OTA_RESULT_SUCCESS:
			return "SUCCESS";
		case OTA_RESULT_PKT_CHECKSUM_ERROR:
			return "Transmission is failed,firmware checksum error";
		case OTA_RESULT_PKT_LEN_ERROR:
			return "Transmission is failed,packet length error";
		case OTA_RESULT_DEVICE_NOT_SUPPORT_OTA:
			return "The OTA function is disabled by the server";
		case OTA_RESULT_FW_SIZE_ERROR:
			return "Transmission is failed,firmware file size error";
		case OTA_RESULT_FW_VERIFY_ERROR:
			return "Transmission is failed,verify failed";
		case OTA_RESULT_OPEN_FIRMWAREFILE_ERROR:
			return "Open firmware file failed";
		case OTA_RESULT_META_RESPONSE_TIMEOUT:
			return "Wait meta packet response fail";
		case OTA_RESULT_DATA_RESPONSE_TIMEOUT:
			return "Wait lockData packet response fail";
		case OTA_RESULT_SEND_META_ERROR:
			return "Send meta lockData error";
		case OTA_RESULT_RECEIVED_INVALID_PACKET:
			return "Transmission is failed,received invalid packet";
		}
		return "Unknown error";
	}
	
	/**
	 * For example ("Updating...", 0, 0) gives three lines: "Updating...", "0 s" and "0 Bps".
	 */
	public static String formatProgress(String head, int totalPackets, int packetsPerSecond){
		StringBuilder progress = new StringBuilder();
		progress.append(head).append("\n");
		progress.append(totalPackets).append(" s").append("\n");
		progress.append(packetsPerSecond).append(" Bps");
		return new String(progress);
	}
	
	/**
	 * The array goes into the message bundle under the key mess, and what carries the type; with
	 * no handler nothing is sent.
	 */
	public void sendIntArrayMessage(int type, String mess, int[] ary){
		Message msg = new Message();
		msg.what = type;
		msg.getData().putIntArray(mess, ary);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	public void sendStringMessage(int type, String key, String mess){
		Message msg = new Message();
		msg.what = type;
		msg.getData().putString(key, mess);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
