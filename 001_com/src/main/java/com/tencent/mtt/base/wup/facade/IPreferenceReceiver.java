package com.tencent.mtt.base.wup.facade;

import com.tencent.common.manifest.annotation.Extension;

/** Gets the server preference items whose key matches its filters. */
@Extension
public interface IPreferenceReceiver {
    void onPreferenceReceived(String key, String value);

    /** The name WUPManager calls it by. */
    default void receivePreference(String key, String value) {
        onPreferenceReceived(key, value);
    }
}
