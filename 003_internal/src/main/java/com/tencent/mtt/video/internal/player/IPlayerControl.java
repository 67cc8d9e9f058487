/*
 * Declares, as abstract methods only, the operations a player controller must offer, so it holds
 * no state and enforces no call order itself. One group answers queries: the host Activity, view
 * containers, position and duration as ints, video width and height, title and URLs, the selected
 * subtitle and audio-track indices, and many boolean status flags. The other group receives
 * notifications: screen-mode changes as a fromMode/toMode pair, surface creation and destruction,
 * view movement and errors.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.video.export.H5VideoInfo;

public abstract interface IPlayerControl
{
  public abstract boolean beginSwtichScreen(int screenMode);
  
  public abstract void beforeEnterLiteWnd();
  
  public abstract void generateVideoTitleAndFrom();
  
  public abstract Activity getActivity();
  
  public abstract int getCurrentPosition();
  
  public abstract int getDuration();
  
  public abstract FrameLayout getFakeFullScreenPanel();
  
  public abstract int getProxyType();
  
  public abstract int getScreenMode();
  
  public abstract String[] getValidAudioTrackTitles();
  
  public abstract int getVideoHeight();
  
  public abstract H5VideoInfo getVideoInfo();
  
  public abstract String getVideoTitle();
  
  public abstract String getVideoUrl();
  
  public abstract int getVideoWidth();
  
  public abstract ViewGroup getViewContainer();
  
  public abstract String getWebUrl();
  
  public abstract boolean isActive();
  
  public abstract boolean isCanAttachVideoToWebView();
  
  public abstract boolean isCompletioned();
  
  public abstract boolean isCrossedFromSdk();
  
  public abstract boolean isCrossingPlayerPending();
  
  public abstract boolean isDestroyed();
  
  public abstract boolean isLiveStreaming();
  
  public abstract boolean isLocalVideo();
  
  public abstract boolean isPlaying();
  
  public abstract boolean isSdkMode();
  
  public abstract boolean isStandardFullScreen();
  
  public abstract boolean isSupportHardwareMode();
  
  public abstract void onEnterLiteWnd();
  
  /**
   * Receives the same fromMode/toMode pair as onScreenModeChanged, so an implementation can act on
   * both ends of one change.
   */
  public abstract void onScreenModeChangeBefore(int fromMode, int toMode);
  
  public abstract void onScreenModeChanged(int fromMode, int toMode);
  
  public abstract void onSurfaceCreated();
  
  public abstract void onSurfaceDestroyed();
  
  public abstract void onVideoViewMove(int left, int top, int right, int bottom);
  
  public abstract boolean reqMoveTaskFg();
  
  public abstract void requestCreateSurface();
  
  /**
   * Takes the what/extra pair that VideoPlayerBase.onError also forwards to its proxy.
   */
  public abstract void sendErrorToUI(int what, int extra);
  
  public abstract void setNextWindowToken(boolean next);
  
  public abstract void updateControlView();
  
  public abstract int videoCountOnThePage();
  
  public abstract int getCurSubtitleIdx();
  
  public abstract int getCurAudioTrackIdx();
}
