/*
 * Callbacks a light window client uses to reach its hosting Activity: close it, get it, and report
 * over-scroll and page-finished events.
 */
package com.tencent.mtt.lightwindow.framwork;

import android.app.Activity;

import com.tencent.mtt.base.webview.WebViewProxy;

public abstract interface LightWindowHost
{
  public abstract void closeWindow();

  public abstract Activity getContainer();

  public abstract void onOverScroll();

  public abstract void onPageFinished(WebViewProxy paramWebViewProxy, String paramString);
}
