/*
 * Pairs each device configuration or control item with the number used for it, and maps a received
 * number back to its constant in getEmun.
 */
package com.drariro.air.ble;

/**
 * 使用此枚举设置各项配置参数，或者设置设备信号
 */
public enum ConfigTag {
	/** 用户身高配置 */
	TAG_USER_HEIGHT(40449),
	/** 用户体重配置 */
	TAG_USER_WEIGHT(40450),
	/** 用户性别配置 */
	TAG_USER_SEX(40451),
	/** 用户步长配置 */
	TAG_USER_STEPLEN(40452),
	/** 消息震动配置 */
	TAG_MSG_VIBRATE(40453),
	/** 闹钟属性配置(int 为索引，0、1、2) */
	TAG_ALARM(40455),
	/** 用户年龄配置 */
	TAG_USER_AGE(40456),
	/** OLED亮度等级配置 */
	TAG_OLED_LIGHT(40458),
	/** 背光时长配置(挥手) */
	TAG_DISPLAY_LIGHT(40461),
	/** 防丢器延时设置 */
	TAG_ANTILOST_DELAY(40463),
	/** 防丢器模式设置 （挥手|防丢器） */
	TAG_ANTILOST_ENABLE(40464),
	/** 设备的蓝牙名称 */
	TAG_DEVICE_BT_NAME(40468),
	/** 设备ID */
	TAG_DEVICE_ID(40469),
	/** 软件版本号 */
	TAG_SOFTWARE_VEERSION(40470),
	/** 硬件版本号 */
	TAG_HARDWARE_VERSION(40471),
	/** 背光开启关闭配置(int值1开启 0 关闭) */
	TAG_LIGHT_ENABLE(40484),
	/** 按键长按震动使能字段(int值1开启 0 关闭) */
	TAG_PRESS_VIBRATE(40485),
	/** 加速度滤波算法开关 */
	TAG_ACNS_FLITER(40489),
	/** 蓝牙广播速率配置 (int 当前速率索引) */
	TAG_BT_BROADCAST_HZ(40496),
	/** 测心率模式配置 (int 0为手动检测，1为自动检测) */
	TAG_HEARTRATE_AUTO_WORK(40497),
	/** iBeacon设置UUID */
	TAG_IBEACON_UUID(40498),
	/** iBeacon设置主ID (例 0001) */
	TAG_IBEACON_MAJOR(40499),
	/** iBeacon设置次ID (例 0001) */
	TAG_IBEACON_MINOR(40500),
	/** iBeacon设置广播功率 (例 int 0为最小 3为最大) */
	TAG_BT_POWER(40501),

	TAG_MATH_EXPIRE(40528),

	TAG_DEBUG_RECHARGE(40502),

	/** 关机 */
	TAG_CTRL_SHUTDOWN(0x92),

	/** 获取电量 */
	TAG_INFO_BATTERY(0x9F),

	/** 拨打电话 */
	TAG_CTRL_CALLPHONE(0x9004),
	/**
	 * 其它数据
	 * */
	TAG_COMMON(1);
	/**
	 * Public and mutable; getEmun overwrites it for TAG_COMMON.
	 */
	public int value;

	ConfigTag(int value) {
		this.value = value;
	}

	/**
	 * Values without a case come back as TAG_COMMON.
	 */
	protected static ConfigTag getEmun(int tagValue) {
		ConfigTag emun;
		// Each constant except TAG_COMMON has a case matching the literal it was declared with, so
		// the lookup does not depend on the current value fields.
		switch (tagValue) {
		case 40449:
			emun = ConfigTag.TAG_USER_HEIGHT;
			break;
		case 40450:
			emun = ConfigTag.TAG_USER_WEIGHT;
			break;
		case 40502:
			emun = ConfigTag.TAG_DEBUG_RECHARGE;
			break;
		case 0x92:
			emun = ConfigTag.TAG_CTRL_SHUTDOWN;
			break;
		case 40451:
			emun = ConfigTag.TAG_USER_SEX;
			break;
		case 0x9004:
			emun = ConfigTag.TAG_CTRL_CALLPHONE;
			break;
		case 40452:
			emun = ConfigTag.TAG_USER_STEPLEN;
			break;
		case 40453:
			emun = ConfigTag.TAG_MSG_VIBRATE;
			break;
		case 40455:
			emun = ConfigTag.TAG_ALARM;
			break;
		case 40456:
			emun = ConfigTag.TAG_USER_AGE;
			break;
		case 40458:
			emun = ConfigTag.TAG_OLED_LIGHT;
			break;
		case 40461:
			emun = ConfigTag.TAG_DISPLAY_LIGHT;
			break;
		case 40463:
			emun = ConfigTag.TAG_ANTILOST_DELAY;
			break;
		case 40464:
			emun = ConfigTag.TAG_ANTILOST_ENABLE;
			break;
		case 40468:
			emun = ConfigTag.TAG_DEVICE_BT_NAME;
			break;
		case 40469:
			emun = ConfigTag.TAG_DEVICE_ID;
			break;
		case 40470:
			emun = ConfigTag.TAG_SOFTWARE_VEERSION;
			break;
		case 40471:
			emun = ConfigTag.TAG_HARDWARE_VERSION;
			break;
		case 40484:
			emun = ConfigTag.TAG_LIGHT_ENABLE;
			break;
		case 40485:
			emun = ConfigTag.TAG_PRESS_VIBRATE;
			break;
		case 40489:
			emun = ConfigTag.TAG_ACNS_FLITER;
			break;
		case 40496:
			emun = ConfigTag.TAG_BT_BROADCAST_HZ;
			break;
		case 40497:
			emun = ConfigTag.TAG_HEARTRATE_AUTO_WORK;
			break;
		case 40498:
			emun = ConfigTag.TAG_IBEACON_UUID;
			break;
		case 40499:
			emun = ConfigTag.TAG_IBEACON_MAJOR;
			break;
		case 40500:
			emun = ConfigTag.TAG_IBEACON_MINOR;
			break;
		case 40501:
			emun = ConfigTag.TAG_BT_POWER;
			break;
		case 40528:
			emun = ConfigTag.TAG_MATH_EXPIRE;
			break;
		case 0x9F:
			emun = ConfigTag.TAG_INFO_BATTERY;
			break;

		default:
			emun = ConfigTag.TAG_COMMON;
			// Only one TAG_COMMON instance exists, so every holder sees the number from the latest
			// unmatched call. For example, getEmun(7) and then getEmun(9) leaves the first
			// result's value at 9.
			emun.value = tagValue;
			break;
		}
		return emun;

	}
}
