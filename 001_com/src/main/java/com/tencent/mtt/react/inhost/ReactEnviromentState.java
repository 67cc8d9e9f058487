package com.tencent.mtt.react.inhost;

import com.tencent.common.manifest.annotation.Extension;

/**
 * Registry extension told when the React engine finished starting, or failed to.
 */
@Extension
public interface ReactEnviromentState {
    void onEngineReady();

    void onEngineFailed();
}
