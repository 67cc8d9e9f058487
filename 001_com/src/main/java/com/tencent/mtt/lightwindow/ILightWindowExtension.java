/*
 * Manifest extension point through which a light window client is supplied; all three factory
 * methods default to null.
 */
package com.tencent.mtt.lightwindow;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.lightwindow.framwork.ILightWindow;
import com.tencent.mtt.lightwindow.framwork.ILightWindowContent;
import com.tencent.mtt.lightwindow.framwork.LightWindowClient;

@Extension
public abstract interface ILightWindowExtension
{
  public default ILightWindow createLightWindow() { return null; }

  // Implementations supply their window under one of these names; createClient takes the first.
  public default LightWindowClient createWindow() { return null; }

  public default ILightWindowContent createContent() { return null; }

  /**
   * Tries createLightWindow, then createWindow, then createContent, returning the first non-null
   * result, or null when an implementation overrides none of them.
   */
  public default LightWindowClient createClient()
  {
    LightWindowClient client = createLightWindow();
    if (client == null)
      client = createWindow();
    if (client == null)
      client = createContent();
    return client;
  }
}
