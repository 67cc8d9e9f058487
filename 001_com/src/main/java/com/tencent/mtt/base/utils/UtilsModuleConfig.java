/*
 * Extension contract that reports whether a feature is enabled and supplies a CrashListener.
 */
package com.tencent.mtt.base.utils;

import com.tencent.common.manifest.annotation.Extension;

@Extension
public interface UtilsModuleConfig {
    boolean isEnabled();

    CrashListener getConfig();
}
