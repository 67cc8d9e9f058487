/*
 * Callback interface with a single argument-less onComplete notification.
 */
package com.tencent.mtt.base.webview;

public abstract interface TaskCallback
{
  public abstract void onComplete();
}
