/*
 * Declares, with no state of its own, what a screen controller for a video view must provide: mode
 * switching through switchScreen, the current mode through getScreenMode, LiteWnd setup and
 * sizing, and checks on whether the view sits in a window manager, an activity's window manager or
 * an activity decor view. Collaborators arrive through setVideoProxy and setGestrueDispatcher, and
 * reset and detachFromWm are left to implementations.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;

public abstract interface IVideoScreenControl
{
  public abstract void changeLiteWndBegin();
  
  public abstract void detachFromWm();
  
  public abstract ILiteWndGestureEventHandler getLiteWndGestureEventHandler();
  
  public abstract int getScreenMode();
  
  public abstract View getVideoDecorView();
  
  public abstract H5VideoViewMounter getViewMounter();
  
  public abstract void initLiteWndParams(int x, int y, int width, int height);
  
  public abstract boolean isFullScreenFromBackground();
  
  public abstract boolean isSwitchFullScreenPending();
  
  public abstract boolean isVideoActivity(Context context);
  
  public abstract boolean isVideoViewInActivityDecorView();
  
  public abstract boolean isVideoViewInActivityWm();
  
  public abstract boolean isVideoViewInWm();
  
  public abstract void onCustomViewHidden(View view);
  
  public abstract void putLiteWndToRightSize();
  
  public abstract void reset();
  
  public abstract void restoreViewAfterChangeWnd();
  
  public abstract void revertLiteWndIfNeed();
  
  public abstract void setGestrueDispatcher(VideoGestureDispatcher dispatcher);
  
  /**
   * Sets the value that isFullScreenFromBackground later reports.
   */
  public abstract void setIsFullScreenFromBackground(boolean fromBackground);
  
  public abstract void setVideoProxy(VideoProxyDefault proxy);
  
  public abstract void switchScreen(int screenMode, boolean force, boolean animate);
  
  public abstract void updateLiteWindowIfNeed();
}
