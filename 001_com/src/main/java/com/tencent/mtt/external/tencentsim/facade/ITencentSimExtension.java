/*
 * Declares an extension point, through its annotation, for switching the SIM feature on or off.
 */
package com.tencent.mtt.external.tencentsim.facade;

import com.tencent.common.manifest.annotation.Extension;

@Extension
public interface ITencentSimExtension {
    void setSimEnabled(boolean simEnabled);
}
