package com.drariro.air.ble;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 蓝牙通知回调信息
 * 
 */
@SuppressWarnings("unused")
public abstract class BleOptionCallBack {

	/**
	 * 接收OTA升级进度信息
	 * 
	 * @param errorCode
	 *            小于100为错误码，不小于100为升级状态
	 * @param message
	 *            状态描述
	 * @param percent
	 *            升级进度
	 */
	public void receiveDfuProgress(int errorCode, String message, int percent) {
	};

	/**
	 * 接收蓝牙绑定相关信息
	 */
	public void receiveBindEvent(int event) {
	};

	/**
	 * 接收实时计步
	 * 
	 * @param steps
	 *            步数
	 * @param calory
	 *            卡路里
	 * @param distance
	 *            距离
	 * @param time
	 *            时间
	 */
	public abstract void receiveCurSpDataCall(long steps, long calory, long distance, long time);

	/**
	 * 接收详细计步数据
	 * 
	 * @param detailSpData
	 *            detailSp
	 * @param purpose
	 *            一天之中总步数记录的个数
	 * @param dateBytes
	 *            当前的日期信息
	 */
	public abstract void receiveDetailSpDataCall(DetailSpData detailSpData, int purpose, byte[] dateBytes);

	/**
	 * 返回在指定日期的尾部的总的 步数 卡路里 距离
	 *
	 * @param date
	 *            日期
	 * @param steps
	 *            一天的步数
	 * @param calory
	 *            一天的卡路里
	 * @param distance
	 *            一天的距离
	 */
	public abstract void receiveHisSpDataCall(String date, long steps, long calory, long distance);

	/**
	 * 计步数据接收结束
	 */
	public void receiveSpDataDoneCall() {
	}

	/**
	 * 接收到的睡眠数据回调
	 * 
	 * @param sleepData
	 *            睡眠数据
	 * @param dateBytes
	 *            数据日期信息
	 */
	public void receiveSleepDataCall(SleepData sleepData, byte[] dateBytes) {
	}
	/**
	 * 接收到的心率数据回调
	 */
	public void receiveHeartRateDatas(ArrayList<HeartRate> heartRates) {
	}
	/**
	 * 接收设备时间同步信息
	 */
	public abstract void receiveTimeSyncCall(int timeStamp);

	/**
	 * 接收设备控制事件
	 */
	public abstract void receiveDeviceCtrl(ConfigTag tag);

	/**
	 * 接收硬件设备电量
	 */
	public void receiveDeviceBattery(int battery) {

	}

	/**
	 * 接收到硬件设备的详细信息
	 */
	public void receiveDeviceConfigInfo(HashMap<ConfigTag, Object> mayMap) {

	}

	/**
	 * CRC校验错误回调（指令错误）
	 * 
	 * @param cmd_id
	 *            命令ID
	 */
	public void onCrcError(byte cmd_id) {

	}

	/**
	 * 设置设备属性回调信息
	 */
	public void receiveSetDeviceConfig(ConfigTag tag) {
	}

	/**
	 * 返回心率线程当前状态
	 * */
	public void receiveReportValue(int val, int thread_persent){}

	/**
	 * 接收硬件设备数据上报
	 * 
	 * @param type
	 *            0x01 心率数据 0x02 加速度 0x03 血氧数据 0x04 计步数据 0x05 闹钟设置 0x06 电池电量
	 * @param result
	 *            对应事件具体值
	 */
	public void receiveHeartRate(int type, float result, String raw_data) {

	}

	/**
	 * Like the other non-abstract methods here, the default does nothing, so subclasses override
	 * it only when they need these events. Only receiveCurSpDataCall, receiveDetailSpDataCall,
	 * receiveHisSpDataCall, receiveTimeSyncCall and receiveDeviceCtrl must be implemented.
	 */
	public void receiveMathBandEvent(int type, String result, int progress) {

	}


}
