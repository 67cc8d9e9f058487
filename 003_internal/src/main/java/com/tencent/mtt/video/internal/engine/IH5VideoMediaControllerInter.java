/*
 * Extends the exported media controller interface with the operations the internal video engine
 * calls on a player's controller. These cover playback position and state, panel and overlay view
 * display, sizing, key input, contexts, and the ability controllers the controller hosts. Only
 * declarations appear here, so every behavior comes from the implementing class.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

public abstract interface IH5VideoMediaControllerInter extends IH5VideoMediaController
{
  public abstract boolean isFullscreen();

  public abstract boolean isVideoFromMttProxy();

  /**
   * The int type is passed to the implementation together with the view and its FrameLayout
   * parameters; dismissAbsoluteView takes the same view back.
   */
  public abstract void showAbsoluteView(View view, FrameLayout.LayoutParams layoutParams, int type);

  public abstract void dismissAbsoluteView(View view);

  public abstract void hidePanel();

  public abstract void showPanel();

  public abstract void setVideoUrl(String url);

  public abstract void seekTo(int position, boolean flag);

  public abstract int getVideoPlayState();

  public abstract int getHeight();

  public abstract int getWidth();

  /**
   * Deprecated. It receives the controller it is created for plus a context, and returns an
   * ability controller of the same base type that registerController accepts.
   */
  @Deprecated
  public abstract VideoMediaAbilityControllerBase createClarityController(IH5VideoMediaControllerInter controller, Context context);

  public abstract void registerController(VideoMediaAbilityControllerBase controller);

  public abstract void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase controller);

  public abstract RelativeLayout getTopLayout();

  public abstract RelativeLayout getBottomLayout();

  public abstract void autoPlayIfNeed();

  public abstract void autoPauseIfNeed();

  public abstract int getDuration();

  public abstract boolean onKey(View view, int keyCode, KeyEvent event);

  public abstract Context getApplicationContext();

  public abstract Context getActivityContext();

  public abstract String getEpisodeUrl();

  public abstract String getRecommendUrl();

  public abstract void onVideoStartShowing();
}
