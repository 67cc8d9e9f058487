/*
 * Holds the preference key strings, as static fields, for the reader's display settings, usage
 * flags and speech options.
 */
package com.tencent.mtt.external.wxread;

public class WXReadPrefKeys {
	static String followSysLightKey = "KEY_WXREAD_FOLLOW_SYS_LIGHT";
	static String lightValueKey = "KEY_WXREAD_LIGHT_VALUE";

	static String fontSizeKey = "KEY_WXREAD_FONT_SIZE";
	static String eyeProtectColorKey = "KEY_WXREAD_EYE_PROTECT_COLOR";
	static String freshStartKey = "KEY_WXREAD_FRESH_START";
	static String usedKey = "KEY_WXREAD_USED";

	/**
	 * Only these four keys are public; the six above are package-private and visible only inside
	 * com.tencent.mtt.external.wxread.
	 */
	public static String ttsSdkCheckedKey = "KEY_WXREAD_TTSSDK_CHECKED";
	public static String ttsSdkMd5Key = "KEY_WXREAD_TTSSDKMD5";
	public static String voiceTypeKey = "KEY_WXREAD_VOICE_TYPE";
	public static String voiceSpeedRankKey = "KEY_WXREAD_VOICE_SPEED_RANK";
}
