package com.tencent.mtt.multidex;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

/**
 * What was extracted last: the APK's time stamp and central-directory CRC and the number of
 * secondary dex files, shared by the main and ":dex" processes.
 */
public class DexPrefs {
	private static final String PREFS = "multidex.version";

	public static SharedPreferences getDexPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
	}

	public static long computeChecksum(File apk) throws IOException {
		long crc = ZipCrc.computeZipCrc(apk);
		// -1 is kept for "no checksum"
		return crc == -1 ? crc - 1 : crc;
	}

	/** True when the APK differs (time stamp or CRC) from the one whose dex files were extracted. */
	public static boolean isDexChanged(Context context, File apk, long crc) {
		SharedPreferences prefs = getDexPrefs(context);
		return prefs.getLong("timestamp", -1) != apk.lastModified() || prefs.getLong("crc", -1) != crc;
	}

	public static void saveDexState(Context context, long timeStamp, long crc, int dexNumber) {
		getDexPrefs(context).edit().putLong("timestamp", timeStamp).putLong("crc", crc)
				.putInt("dex.number", dexNumber).commit();
	}
}
