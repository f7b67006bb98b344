/*
 * Uploads a firmware image to a BLE device over one GATT service, using a small state machine
 * shared by four entry points. startUpgrade reads the image file into buffer, totals the payload
 * lengths, checksums the payloads in native code and then calls prepareDfuPacket to enable
 * notifications on characteristic 1531. From then on, listenDfuPacket, dfuCharacteristicCtrl and
 * dfuCharacteristicData must receive the descriptor write, the characteristic callbacks and the
 * 1531 notifications. Each step writes the next command to 1531 or the next payload to 1532, and
 * advances STATE_FW. Progress and errors go through callBack.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

@SuppressWarnings("unused")
class AirDfuAndroid {

	/**
	 * STATE_FW moves START, RECEIVE_INIT, RECEIVE_FW, RECEIVE_FW_2 and RECEIVE_FW_3 while sending,
	 * then VALIDATE and VALIDATE_2. The values are only compared for equality, so their numeric
	 * order means nothing.
	 */
	private static final int STATE_FW_START = 0;
	private static final int STATE_FW_RECEIVE_INIT = 1;
	private static final int STATE_FW_RECEIVE_FW = 2;
	private static final int STATE_FW_RECEIVE_FW_2 = 22;
	private static final int STATE_FW_RECEIVE_FW_3 = 23;

	private static final int STATE_FW_VALIDATE = 3;
	private static final int STATE_FW_VALIDATE_2 = 32;
	/**
	 * Copied from parser.dfu at construction; 0 makes startUpgrade throw before any file is
	 * opened.
	 */
	private int dfuMode = 0;
	/**
	 * The two bytes of the checkAirII result, low byte first, written to 1532 in the RECEIVE_INIT
	 * step.
	 */
	protected byte[] checker = new byte[2];
	/**
	 * Total payload length, least significant byte first, written to 1532 in the START step.
	 */
	protected byte[] imageSize = new byte[4];
	private int STATE_FW;
	private int passLen = 0;
	/**
	 * Sum of the payload lengths of records whose byte 3 is 0; it is the divisor for the progress
	 * percentage.
	 */
	private int datalen = 0;
	private BleOptionCallBack dfuProgress;
	private BluetoothGattService dfuService;
	/**
	 * One byte array per file line. index is the next line to examine and is shared by all three
	 * send paths, so each payload is sent once, in file order.
	 */
	private ArrayList<byte[]> buffer = new ArrayList<byte[]>();
	private int index = 0;// buffer中byte[]索引
	private int bytesSent = 0;// 已发送长度
	/**
	 * A window is one packet plus windowSize - 1 follow-ups. With 8, eight packets go out and
	 * sending then waits for a notification whose first byte is 0x11.
	 */
	private int windowSize = 8;// 窗口大小
	private int windowCount = 0;// 窗口计数

	private Context context;
	private Parser parser;

	static {
		// Loaded once per class, before any instance can call checkAirI or checkAirII.
		System.loadLibrary(Parser.NDK_SO_NAME);
	}

	public AirDfuAndroid(Context context, BleOptionCallBack dfuProgress, Parser parser) {
		this.dfuProgress = dfuProgress;
		this.context = context;
		this.parser = parser;
		this.dfuMode = parser.dfu;
	}

	/**
	 * Codes under 100, and 107, also log "code|message" through parser and call dfuUpgradeOver.
	 * Codes 100 to 106 only reach dfuProgress, and only when it is non-null.
	 */
	private void callBack(int code, String message, int per) {
		if (code < 100 || code == 107) {
			parser.writeEvent("receiveDfuProgress", code + "|" + message);
			parser.dfuUpgradeOver();
		}
		if (this.dfuProgress != null) {
			dfuProgress.receiveDfuProgress(code, message, per);
		}
	}

	/**
	 * The flag is set by prepareDfuPacket, so 1531 traffic is ignored until the upload has been
	 * prepared.
	 */
	private boolean isWorking() {
		return parser.inDfuProgress;
	}

	public void dfuCharacteristicCtrl(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		// The 1531 branch needs isWorking; the 1532 branch depends only on STATE_FW and
		// windowCount.
		if (Parser.UUID_AIR_DFU_1531.equals(characteristic.getUuid()) && isWorking()) {
			switch (STATE_FW) {
			case STATE_FW_START:// 写入原始数据长度
				BluetoothGattCharacteristic ctrl = this.dfuService.getCharacteristic(Parser.UUID_AIR_DFU_1532);
				System.out.println("imageSize");
				ctrl.setValue(imageSize);
				gatt.writeCharacteristic(ctrl);
				this.callBack(106, "check hex size", 0);
				break;
			case STATE_FW_RECEIVE_INIT:// 写入升级包摘要
				BluetoothGattCharacteristic ctrlChk = this.dfuService.getCharacteristic(Parser.UUID_AIR_DFU_1532);
				ctrlChk.setValue(checker);
				gatt.writeCharacteristic(ctrlChk);
				this.callBack(106, "check hex value", 0);
				break;
			case STATE_FW_RECEIVE_FW:// 发送升级包
				// STATE_FW advances before the write, so the next 1531 call takes the RECEIVE_FW_2
				// branch; the array is sent as {0x08, 0x08, 0x00}.
				STATE_FW = STATE_FW_RECEIVE_FW_2;
				byte[] tmpdata = new byte[3];
				tmpdata[0] = 0x08;
				tmpdata[1] = 0x08;
				characteristic.setValue(tmpdata);
				gatt.writeCharacteristic(characteristic);
				break;
			case STATE_FW_RECEIVE_FW_2:// 写入升级包区域
				byte[] data = null;
				// Setting RECEIVE_FW_3 here lets the 1532 branch send the follow-up packets.
				STATE_FW = STATE_FW_RECEIVE_FW_3;
				BluetoothGattCharacteristic gattCharacteristic = this.dfuService.getCharacteristic(Parser.UUID_AIR_DFU_1532);
				// Skips lines whose byte 3 is nonzero and takes the next line whose byte 3 is 0,
				// copying line[0] bytes from byte 4. For example, a line starting {0x10, x, x,
				// 0x00} yields a 16-byte packet and adds 16 to bytesSent. Once index reaches the
				// end, data stays null and nothing is written.
				while (index < buffer.size()) {
					// 一个buffer是一行
					byte[] line = buffer.get(index);
					// 非数据区域
					if (line[3] != 0) {
						index++;
						continue;
					}
					index++;
					data = new byte[line[0]];// 单次传输数据长度
					bytesSent += data.length;
					System.arraycopy(line, 4, data, 0, line[0]);
					break;
				}
				if (data != null) {
					gattCharacteristic.setValue(data);
					gatt.writeCharacteristic(gattCharacteristic);
				}
				// Seven more packets may follow this one before a window acknowledgement is
				// needed.
				windowCount = windowSize - 1;
				break;
			}

		} else if (Parser.UUID_AIR_DFU_1532.equals(characteristic.getUuid())) {
			if (STATE_FW == STATE_FW_RECEIVE_FW_3 && windowCount > 0) {
				byte[] data = null;
				BluetoothGattCharacteristic gattCharacteristic = this.dfuService.getCharacteristic(Parser.UUID_AIR_DFU_1532);
				while (index < buffer.size()) {
					// 一个buffer是一行
					byte[] bLine = buffer.get(index);
					// 非数据区域
					if (bLine[3] != 0) {
						index++;
						continue;
					}
					index++;
					data = new byte[bLine[0]];//单次传输数据长度
					bytesSent += data.length;
					System.arraycopy(bLine, 4, data, 0, bLine[0]);
					break;
				}
				if (data != null) {
					gattCharacteristic.setValue(data);
					gatt.writeCharacteristic(gattCharacteristic);
				}
				// For example, 4096 bytes sent of 16384 gives 25. If datalen is 0, then bytesSent
				// is also 0, the float 0/0 is NaN, and the cast gives 0.
				this.callBack(100, "data trans", (int) ((float) (bytesSent) / datalen * 100));
				windowCount--;
			}
		}
	}

	public void dfuCharacteristicData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		System.out.println("dfuCharacteristicData:" + Converter.byteArrayToHexString(characteristic.getValue()));
		if ((Parser.UUID_AIR_DFU_1531.equals(characteristic.getUuid())) && isWorking()) {
			int dfuAction = 0x10;
			int notify_image = 0x01;
			int notify_image_transfer = 0X02;
			int notify_command = 0x03;
			int notify_command_validate = 0x04;
			int notify_command_activate_reset = 0x05;
			byte[] data = characteristic.getValue();
			// 如果校验完成
			if (data.length == 3) {
				if (data[0] == dfuAction && data[1] == notify_command && data[2] == 0x01) {
					System.out.println("4");
					STATE_FW = STATE_FW_VALIDATE;
					byte[] req = new byte[1];
					req[0] = (byte) notify_command_validate;
					characteristic.setValue(req);
					gatt.writeCharacteristic(characteristic);
					return;
				} else if (data[0] == dfuAction && data[1] == notify_command_validate && data[2] == 0x01) {
					System.out.println("5");
					STATE_FW = STATE_FW_VALIDATE_2;
					byte[] req = new byte[1];
					req[0] = (byte) notify_command_activate_reset;
					characteristic.setValue(req);
					gatt.writeCharacteristic(characteristic);
					this.callBack(107, "data trans over",
							(int) ((float) bytesSent / datalen * 100));
					return;
				} else if (data[0] == dfuAction && data[1] == notify_command_validate && data[2] == 0x05) {
					this.callBack(5, "check hex file failed", 0);
					return;
				}
			}

			switch (STATE_FW) {
			case STATE_FW_START:
				if (data[0] == dfuAction && data[1] == notify_image && data[2] == 0x01) {
					System.out.println("2");
					STATE_FW = STATE_FW_RECEIVE_INIT;
					byte[] req = new byte[1];
					req[0] = (byte) notify_image_transfer;
					characteristic.setValue(req);
					gatt.writeCharacteristic(characteristic);
				} else if (data[2] == 0x04) {
					this.callBack(6, "image size too large", 0);
				} else {
					Log.e("PARSER", "dfu error code :" + data[2]);
				}
				break;
			case STATE_FW_RECEIVE_INIT:
				if (data[0] == dfuAction && data[1] == notify_image_transfer && data[2] == 0x01) {
					System.out.println("3");
					STATE_FW = STATE_FW_RECEIVE_FW;
					byte[] req = new byte[1];
					req[0] = (byte) notify_command;
					characteristic.setValue(req);
					gatt.writeCharacteristic(characteristic);
				}
				break;
			case STATE_FW_RECEIVE_FW:
				break;
			case STATE_FW_VALIDATE:
				break;
			case STATE_FW_RECEIVE_FW_3:
				// receive prn
				if (data[0] == 0x11) {
					// A notification starting with 0x11 acknowledges a window: one more packet is
					// sent, and windowCount is reset so that another seven follow.
					BluetoothGattCharacteristic gattCharacteristic = this.dfuService
							.getCharacteristic(Parser.UUID_AIR_DFU_1532);
					byte[] datal = null;
					while (index < buffer.size()) {
						// 一个buffer是一行
						byte[] bLine = buffer.get(index);
						// 非数据区域
						if (bLine[3] != 0) {
							index++;
							continue;
						}
						index++;
						datal = new byte[bLine[0]];
						bytesSent += datal.length;
						System.arraycopy(bLine, 4, datal, 0, bLine[0]);
						break;
					}
					if (datal != null) {
						gattCharacteristic.setValue(datal);
						gatt.writeCharacteristic(gattCharacteristic);
					}
					this.callBack(100, "data trans", (int) ((float) bytesSent / datalen * 100));
					windowCount = windowSize - 1;
				}
				break;
			}
		}
	}

	public void listenDfuPacket(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
		// Acts only in START and only for the descriptor on 1531. Writing 0x01 to 1531 opens the
		// exchange and reports 103.
		if (STATE_FW == STATE_FW_START && descriptor.getCharacteristic().getUuid().equals(Parser.UUID_AIR_DFU_1531)) {
			BluetoothGattCharacteristic ctrl = this.dfuService.getCharacteristic(Parser.UUID_AIR_DFU_1531);
			byte[] data = new byte[1];
			data[0] = 0x01;
			ctrl.setValue(data);
			gatt.writeCharacteristic(ctrl);
			this.callBack(103, "start check", 0);
		}
	}

	protected void prepareDfuPacket(BluetoothGatt gatt) {
		// Needs dfuService, which startUpgrade sets before calling this method.
		BluetoothGattCharacteristic dfuCharacter = this.dfuService.getCharacteristic(Parser.UUID_AIR_DFU_1531);
		if (dfuCharacter == null) {
			this.callBack(4, "can not find characteristic with " + Parser.UUID_AIR_DFU_1531, 0);
			return;
		}
		/**** enable gatt notification and write the remote descriptor *****/
		gatt.setCharacteristicNotification(dfuCharacter, true);
		// The first descriptor of 1531 receives the enable-notification value.
		BluetoothGattDescriptor descriptor = dfuCharacter.getDescriptors().get(0);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
		// Resetting to START lets a new run begin cleanly; setting inDfuProgress opens the 1531
		// handlers.
		this.STATE_FW = STATE_FW_START;
		parser.inDfuProgress = true;
		this.callBack(105, "wait notify", 0);
	}

	public void startUpgrade(String filenameStr, BluetoothGatt gatt, boolean inAssets)
			throws IOException, ClassNotFoundException {
		if (this.dfuMode == 0) {
			throw new ClassNotFoundException("AirDfuAndroid");
		}
		InputStream is;// 升级包文件流
		if (inAssets) {
			try {
				is = this.context.getResources().getAssets().open(filenameStr);
			} catch (Exception e) {
				this.callBack(1, "hex file not found", 0);
				return;
			}
		} else {
			File hexFile = new File(filenameStr);
			if (!hexFile.exists()) {
				callBack(1, "hex file not found", 0);
				return;
			}
			is = new FileInputStream(hexFile);
		}
		if (is == null) {
			callBack(1, "hex file not found", 0);
			return;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String lineStr = "";
		// The counters and buffer are cleared before reading, so a repeated call does not append
		// to an earlier image.
		datalen = 0;
		buffer.clear();
		index = 0;
		bytesSent = 0;
		try {
			// 读到空行或文件结尾时停止
			while ((lineStr = br.readLine()) != null) {
				// The first line of length 0 or 1 ends reading, and later lines are ignored. The
				// first character of each line is dropped before conversion.
				if (lineStr.length() <= 1) {
					break;
				}
				buffer.add(Converter.strToBytes(lineStr.substring(1, lineStr.length())));
			}
		} catch (Exception e) {
			// A line that fails to convert or a failed read ends the upgrade before anything is
			// sent, so no part of an image is uploaded as if it were whole.
			System.out.println("EXCEPTION ABOUT:" + lineStr);
			br.close();
			callBack(1, "hex file not read", 0);
			return;
		}
		br.close();
		// Both checksums start at 0xFFFF and take the payload of each type-0 record in file order;
		// checker is built from crc16.
		int crc16 = 0xFFFF;
		int crc16_1 = 0xFFFF;
		for (int i = 0; i < buffer.size(); i++) {
			byte[] line = buffer.get(i);
			if (line[3] == 0) {
				datalen += buffer.get(i)[0];
				crc16_1 = checkAirI(crc16_1, line, 4, line[0]);
				crc16 = checkAirII(crc16, line, 4, line[0]);
			}
		}
		// 原始数据长度
		imageSize[3] = (byte) ((datalen >>> 24) & 0xff);
		// For example, datalen 70000 (0x11170) gives imageSize {0x70, 0x11, 0x01, 0x00}.
		imageSize[2] = (byte) ((datalen >>> 16) & 0xff);
		imageSize[1] = (byte) ((datalen >>> 8) & 0xff);
		imageSize[0] = (byte) (datalen & 0xff);
		System.out.println("LEN:" + datalen);
		// 升级包摘要
		checker[1] = (byte) ((crc16 >>> 8) & 0xff);
		checker[0] = (byte) (crc16 & 0xff);
		// The file is read before the GATT checks, so a missing file reports code 1 even when gatt
		// is also null.
		if (gatt == null) {
			callBack(2, "gatt is null", 0);
			return;
		}
		this.dfuService = gatt.getService(Parser.UUID_AIR_DFU_1530);
		if (dfuService == null) {
			callBack(3, "can not find service with " + Parser.UUID_AIR_DFU_1530, 0);
			return;
		}
		// Reports 104 and then enables notifications, which starts the state machine at START.
		callBack(104, "hex file loaded", 0);
		this.prepareDfuPacket(gatt);
	}

	/**
	 * Both are called with a running value, an array, an offset and a length, and their results
	 * are used as the updated running value.
	 */
	private native int checkAirI(int crc, byte[] data, int offset, int len);

	private native int checkAirII(int crc, byte[] data, int offset, int len);

}
