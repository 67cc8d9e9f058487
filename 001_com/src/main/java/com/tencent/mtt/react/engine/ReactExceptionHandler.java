package com.tencent.mtt.react.engine;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.tencent.mtt.react.stat.ReactEngineStatistics;

/**
 * Outside developer mode a native module exception is reported instead of ending the process.
 */
class ReactExceptionHandler implements NativeModuleCallExceptionHandler {
    @Override
    public void handleException(Exception e) {
        ReactEngineStatistics.getInstance().reportException(e);
    }
}
