/*
 * Adapts a VideoSurfaceCreatorBase to the video render-view host. Surface requests and queries go
 * to the creator, and the creator's callbacks come back through this object and are forwarded to
 * mRenderViewListener when one is set.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class VRVideoSurfaceHolder extends VideoSurfaceHolderBase implements
    IVideoSurfaceListener {

  private VideoSurfaceCreatorBase mSurfaceCreator;

  public VRVideoSurfaceHolder(Context context, IVideoRenderViewHost hostPlayer) {
    super(context, hostPlayer);
  }

  @Override
  public void setSurfaceCreator(VideoSurfaceCreatorBase creator) {
    // setSurfaceCreator must run before createSurface, getSurface or isSufaceValid, since those
    // dereference mSurfaceCreator without a null check; registering this object as listener closes
    // the callback loop.
    mSurfaceCreator = creator;
    mSurfaceCreator.setSurfaceListener(this);
  }

  @Override
  public void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface) {
    mSurfaceCreator.requestCreateSurface(videotype,detroyOldSurface,0);
  }

  @Override
  public Surface getSurface() {
    return mSurfaceCreator.getSurface();
  }

  @Override
  public void onSurfaceCreated() {
    if (mRenderViewListener != null) {
      mRenderViewListener.onSurfaceCreated();
    }
  }
  
  @Override
  public boolean isSufaceValid() {
    return mSurfaceCreator.isSurfaceValid();
  }

  @Override
  public void onSurfaceChanged(int w, int h) {
    if (mRenderViewListener != null){
      mRenderViewListener.onSurfaceChanged(w, h);
    }
  }

  @Override
  public void onSurfaceDestroyed() {
    if (mRenderViewListener != null){
      mRenderViewListener.onSurfaceDestroyed();
    }
  }

  @Override
  public void onExtendEvent(int t, Bundle ext) {
    // Other event types are ignored, and no event is forwarded while no render-view listener is
    // set.
    if (mRenderViewListener != null){
      // event type 1: surface creation failed
      if (t == 1) {
        mRenderViewListener.onSurfaceCreateFailed();
      }
    }
  }
}
