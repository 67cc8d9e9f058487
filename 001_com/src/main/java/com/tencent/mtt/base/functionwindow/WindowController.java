package com.tencent.mtt.base.functionwindow;

import android.content.Intent;

/**
 * Contract for a window hosted in an activity, covering key handling, back navigation and results.
 */
public abstract interface WindowController
{
  public abstract int getWindowType();

  public abstract void onActivityResult(int requestCode, Intent data);

  public abstract boolean onKeyDown(int paramInt);

  public abstract boolean isBackAllowed();

  public abstract void onBackPressed();

  public abstract boolean isFullScreen();

  public abstract boolean isDismissible();

  /** Closes the window, handing resCode and data to the caller that waits for a result. */
  public abstract void closeWindow(int resCode, Intent data);

  public abstract void finish(int resCode, Intent data);
}
