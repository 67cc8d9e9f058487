/*
 * Declares an empty extension-point interface, marked with @Extension.
 */
package com.tencent.mtt.external.weapp.facade;

import com.tencent.common.manifest.annotation.Extension;

@Extension
public interface IWeAppExtension {
}
