/*
 * Numbers six modes, 0 to 5. The static tests group them: heart rate (1, 2), raw data (2, 3),
 * iBeacon (4) and broadcast rate (5).
 */
package com.drariro.air.ble;

class CommonDefine {
	protected static final int MIL_NORMAL = 0;
	protected static final int MIL_NOR_HR = 1;
	protected static final int MIL_NOR_HR_RAW = 2;
	protected static final int MIL_NOR_RAW = 3;
	protected static final int MIL_IBECON = 4;
	protected static final int MIL_HZ_DB = 5;

	protected static boolean isHrValue(int mode) {
		return mode == CommonDefine.MIL_NOR_HR || mode == CommonDefine.MIL_NOR_HR_RAW;
	}

	protected static boolean isRawValue(int mode) {
		return mode == CommonDefine.MIL_NOR_HR_RAW || mode == CommonDefine.MIL_NOR_RAW;
	}

	/**
	 * True only for MIL_IBECON (4).
	 */
	protected static boolean isMarjor(int mode) {
		return mode == CommonDefine.MIL_IBECON;
	}
	protected static boolean isBroadHz(int mode){
		return mode == CommonDefine.MIL_HZ_DB;
	}
}
