/*
 * Lets the title bar read a client's titles, report back clicks while isEnabled is true, and
 * register a page listener.
 */
package com.tencent.mtt.lightwindow.framwork;

import com.tencent.mtt.base.webview.WebViewProxy;

public abstract interface TitleBarCallback
{
  public abstract String getTitle();

  public abstract String getSubtitle();

  public abstract void onBackClicked();

  public abstract void setPageListener(WebViewProxy.PageListener paramListener);

  public abstract boolean isEnabled();
}
