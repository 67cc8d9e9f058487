package com.tencent.mtt.lightwindow;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.lightwindow.framwork.ILightWindow;

/**
 * Extension point that supplies a light window implementation.
 */
@Extension
public abstract interface ILightWindowExtension
{
  public abstract ILightWindow createLightWindow();
}
