/*
 * Hosts a GLSurfaceView whose OpenGL ES 2.0 renderer callbacks are forwarded to an
 * IWindowSurfaceListener set from outside. While no listener is set, the GL handle, config and
 * surface size are cached in the holder's fields. The first listener set after a positive width is
 * known gets onSurfaceCreated and onSurfaceChanged replayed to it. The listener is read on the GL
 * thread and written by callers, so both go through mLitenerSyncObj.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VRRenderWindowViewHolder implements IVideoRenderWindowViewHolder {

  private static final String TAG = "VRRenderWindowView";

  VRVideoView mVRSurfaceView = null;
  /**
   * Guards mWindowSurfaceListener so the replay in setWindowSurfaceListener and the GL thread's
   * reads of the listener cannot interleave.
   */
  private Object mLitenerSyncObj = new Object();

  public VRRenderWindowViewHolder(Context context){
    mVRSurfaceView = new VRVideoView(context);
  }
  
  @Override
  public void setWindowSurfaceListener(IWindowSurfaceListener listener) {
    synchronized(mLitenerSyncObj){
      // Replays only for the first listener, and only once onSurfaceChanged has cached a positive
      // width; e.g. a surface already sized 1080x1920 is reported to the new listener as created,
      // then changed to 1080x1920, using the cached GL handle and config.
      if(listener!= null && mWindowSurfaceListener == null && mWidth > 0){
        listener.onSurfaceCreated(mGl, mConfig);
        listener.onSurfaceChanged(mGl, mWidth, mHeight);
      }
      mWindowSurfaceListener = listener;
    }
  }

  @Override
  public void requestAttachRenderWindowView(FrameLayout parentView, FrameLayout.LayoutParams lp) {
    if(mVRSurfaceView.getParent() == null){
      // Index 0 puts the GL view beneath the parent's other children; -1 is MATCH_PARENT, so the
      // passed lp is not used and the view fills the parent.
      parentView.addView(mVRSurfaceView,  0, new FrameLayout.LayoutParams(-1, -1));
    }else{
      mVRSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    }
  }
  
  private IWindowSurfaceListener getWindowSurfaceListener(){
    synchronized(mLitenerSyncObj){
      return mWindowSurfaceListener;
    }
  }

  @Override
  public void showRenderWindowView() {
    
  }

  @Override
  public void requestDettachRenderWindowView(FrameLayout parentView) {
    parentView.removeView(mVRSurfaceView);
  }

  @Override
  public void hideRenderWindowView(int bufferCount) {
    
  }
  
  private IWindowSurfaceListener mWindowSurfaceListener;
  private GL10 mGl;
  private int mWidth;
  private int mHeight;
  private EGLConfig mConfig;
  private boolean mPreventFromSurfaceDestroy = false;

  class VRVideoView extends GLSurfaceView implements GLSurfaceView.Renderer {
    
		public VRVideoView(Context context) {
      super(context);  
      // Must come before setRenderer, which starts the GL thread with this context version.
      setEGLContextClientVersion(2);
      setRenderer(this);
		}

    @Override
    public void onDrawFrame(GL10 gl) {
      IWindowSurfaceListener mSurfaceListener = getWindowSurfaceListener();
      if (mSurfaceListener != null){
        mSurfaceListener.onDrawFrame(gl);
      }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      IWindowSurfaceListener mSurfaceListener = getWindowSurfaceListener();
      if (mSurfaceListener != null) {
        mSurfaceListener.onSurfaceChanged(gl, width, height);
      } else {
        // With no listener, the values are cached so setWindowSurfaceListener can replay them
        // later.
        mGl = gl;
        mWidth = width;
        mHeight = height;
      }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      IWindowSurfaceListener mSurfaceListener = getWindowSurfaceListener();
      if (mSurfaceListener != null){
        mSurfaceListener.onSurfaceCreated(gl, config);
      } else {
        mGl = gl;
        mConfig = config;
      }
    }

    @Override
    protected void onDetachedFromWindow() {
      // While prevention is on, the GLSurfaceView superclass is not told about the detach, so its
      // GL thread and surface are not torn down and the listener is not notified.
      if(!mPreventFromSurfaceDestroy) {
        IWindowSurfaceListener mSurfaceListener = getWindowSurfaceListener();
        if (mSurfaceListener != null) {
          mSurfaceListener.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
      }
    }

  }

  @Override
  public void setPreventFromSurfaceDestroy(boolean isPrevent) {
    mPreventFromSurfaceDestroy = isPrevent;

  }
}
