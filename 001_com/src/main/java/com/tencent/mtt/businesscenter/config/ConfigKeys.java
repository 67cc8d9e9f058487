package com.tencent.mtt.businesscenter.config;

/** Setting keys of the business center. */
public class ConfigKeys {
    /** The read-aloud tip was shown once. */
    public static final String KEY_VOICE_READ_TIP_SHOWN = "key_voice_read_tip_shown";
}
