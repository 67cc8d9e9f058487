package com.tencent.mtt.base.stat.interfaces;

import java.util.HashMap;

/** Gives the status protocol (device/app state) sent with beacon stats, per anti-group level. */
public interface IStatusProtocolProvider {
    HashMap<String, String> getProtocolMap(int antiGroup);

    boolean shouldReport(int antiGroup);

    /** The names BeaconStatManager asks by. */
    default boolean canReport(int level) {
        return shouldReport(level);
    }

    default HashMap<String, String> getStatusProtocol(int level) {
        return getProtocolMap(level);
    }
}
