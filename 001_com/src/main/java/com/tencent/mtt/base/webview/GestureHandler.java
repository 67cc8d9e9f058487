/*
 * Contract for a touch-gesture handler bound to a WebViewProxy, receiving intercept and touch
 * events and exposing active state, reset and dispose.
 */
package com.tencent.mtt.base.webview;

import android.view.MotionEvent;

public abstract interface GestureHandler
{
  public abstract void bindView(WebViewProxy paramWebViewProxy);
  
  public abstract void dispose();
  
  public abstract boolean isActive();
  
  public abstract boolean onInterceptTouch(MotionEvent paramMotionEvent);
  
  public abstract boolean onTouch(MotionEvent paramMotionEvent);
  
  public abstract void reset();
}
