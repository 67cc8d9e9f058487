package com.facebook.react.extconfig;

import java.util.Map;

/**
 * Stand-in for the engine fork's hook into the host's statistics.
 */
public interface ReactStatisticExtension {
    void userBehaviorStatistics(String behaviorID);

    void statBeaconCommonEvent(String event, Map<String, String> params);

    void addEngineEvent(String event);

    void addLoadModuleEvent(String event);

    void catchEngineCrash(String errMsg, Throwable e);
}
