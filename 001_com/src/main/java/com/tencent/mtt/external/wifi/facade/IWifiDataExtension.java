/*
 * Declares an empty extension-point interface, marked with @Extension.
 */
package com.tencent.mtt.external.wifi.facade;

import com.tencent.common.manifest.annotation.Extension;

@Extension
public interface IWifiDataExtension {
}
