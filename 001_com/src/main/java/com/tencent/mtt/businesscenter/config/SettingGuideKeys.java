/*
 * Shared string keys, one per settings guide, each naming a flag that records whether that guide
 * was shown.
 */
package com.tencent.mtt.businesscenter.config;

/**
 * 各个设置引导的key都放这里
 */
public class SettingGuideKeys {

    /**
     * 语音朗读设置引导的key
     */
    public static String ttsGuideShownKey = "TTS_SETTING_GUIDE_SHOWN";
    public static String translateGuideShownKey = "TRANSLATE_SETTING_GUIDE_SHOWN";


}
