package com.tencent.mtt.base.stat.interfaces;

import com.tencent.mtt.external.beacon.BeaconUploader;

import java.util.HashMap;

/**
 * Gets the stat events that time the user's use of units (UnitTimeStatWrapper). The default
 * methods are the names StatManager calls them by; count events go to beacon with their count.
 */
public interface StatEventSink {
    void setLoginType(int type, String sChannel, int clientVer);

    void setLoginTime(long loginTime);

    void setEntryType(int type);

    void onAppStateChanged(BeaconUploader.AppState state);

    void onUnitStart(String unit, byte entryType, String scene);

    void onUnitStop(String unit, byte entryType);

    void onUnitStartWithExtras(String unit, byte entryType, HashMap<String, String> extra);

    default void setUserStartTime(long startTime) {
        setLoginTime(startTime);
    }

    default void setCurrentPageId(int pageId) {
        setEntryType(pageId);
    }

    default void statCallerAppInfo(int pageId, String channel, int position) {
        setLoginType(pageId, channel, position);
    }

    default void onApplicationState(BeaconUploader.AppState state) {
        onAppStateChanged(state);
    }

    default void statCountEventWithParams(String event, byte count, HashMap<String, String> params) {
        HashMap<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        map.put("count", String.valueOf(count));
        BeaconUploader.getInstance().reportEvent(event, map);
    }

    default void statCountEvent(String event, byte count) {
        statCountEventWithParams(event, count, null);
    }

    default void statCountEventWithValue(String event, byte count, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("value", value);
        statCountEventWithParams(event, count, map);
    }
}
