/*
 * Keeps three boot switches as bits of one integer stored under "boot_flag" in BaseSettings: 1
 * server flash, 2 snapshot flash, 4 recover. Each read and write loads the integer from the store
 * first. Each setter compares with the current bit, so it writes and commits only on a real
 * change.
 */
package com.tencent.mtt.settings;

import com.tencent.common.utils.LogUtils;

public class BootFlagManager {
	
	private static final String TAG = "BootFlagManager";
	/**
	 * -1 until the first read; after that it holds the last value read or written, which saveFlags
	 * writes back.
	 */
	private static int bootFlags = -1;
	
	private static void setFlag (int flag, boolean on) {
		LogUtils.d(TAG, "setFlag: " + flag + ", " + on);
		bootFlags = BaseSettings.getInstance().getInt("boot_flag", 0);
		if (on) {
			bootFlags |= flag;
		} else {
			// Example: a stored 5 (bits 1 and 4) cleared with flag 4 gives 5 & ~4 = 1.
			bootFlags &= ~flag;
		}
		BaseSettings.getInstance().setInt("boot_flag", bootFlags);
		BaseSettings.getInstance().commit();
	}
	
	private static boolean hasFlag(int flag) {
		bootFlags = BaseSettings.getInstance().getInt("boot_flag", 0);
		return ((bootFlags & flag) == flag);
	}
	
	public static void saveFlags() {
		if (bootFlags >= 0) {
			BaseSettings.getInstance().setInt("boot_flag", bootFlags);
		}
	}

	public static void setServerFlashEnabled(boolean flag) {
		LogUtils.d(TAG, "setServerFlashEnable: " + flag);
		if (isServerFlashEnabled() != flag) {
			setFlag(1, flag);
			BaseSettings.getInstance().commit();
		}
	}
	
	public static boolean isServerFlashEnabled() {
		boolean enabled = hasFlag(1);
		LogUtils.d(TAG, "isServerFlashEnable: " + enabled);

		return enabled;
	}
	
	public static void setSnapshotFlashEnabled(boolean flag) {
		LogUtils.d(TAG, "setSnapshotFlashEnable: " + flag);
		if (isSnapshotFlashEnabled() != flag) {
			setFlag(2, flag);
		}
	}
	
	public static boolean isSnapshotFlashEnabled() {
		boolean enabled = hasFlag(2);
		LogUtils.d(TAG, "isSnapshotFlashEnable: " + enabled);

		return enabled;
	}
	
	public static void setRecoverEnabled(boolean flag) {
		LogUtils.d(TAG, "setRecoverEnable: " + flag);
		if (isRecoverEnabled() != flag) {
			setFlag(4, flag);
		}
	}
	
	public static boolean isRecoverEnabled() {
		boolean enabled = hasFlag(4);
		LogUtils.d(TAG, "isRecoverEnable: " + enabled);

		return enabled;
	}
}
