/*
 * Chooses and wires the surface holder and render window view holder for a window mode, then
 * creates the surface and attaches its view to the WonderVideoView container. In modes 1 and 3 a
 * single holder serves both roles. Mode 2 uses a separate surface holder, fed with the player's VR
 * surface creator, along with its own window view holder. Holders are created lazily through
 * VideoRenderViewFactory and kept per mode until reset drops them. Surface callbacks from the
 * current holder are forwarded to the registered IVideoSurfaceListener, and host queries are
 * answered from the H5VideoPlayer.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class NativeSurfaceCreator extends VideoSurfaceCreatorBase implements
        IVideoRenderViewListener, IVideoRenderViewHost
{
    private static final String LOGTAG = "NativeSurfaceCreator";
    /**
     * Holder chosen by the last requestCreateSurface; mVideoSurfaceViewHolder and
     * mVideoVRSurfaceHolder cache the per-mode holders across switches.
     */
    public IVideoSurfaceHolder mCurrentSurfaceHolder = null;
    public IVideoSurfaceHolder mVideoSurfaceViewHolder = null;
	public IVideoSurfaceHolder mVideoVRSurfaceHolder = null;
	private IVideoRenderWindowViewHolder mCurrentWindowViewHolder = null;
	/**
	 * In modes 1 and 3 this is the same object as mVideoSurfaceViewHolder; show, hide and
	 * prevent-destroy calls go to it rather than to the current window holder.
	 */
	private IVideoRenderWindowViewHolder mRenderSurfaceViewHolder = null;
    /**
     * Kept so that requestCreateSurface can hand it to each newly selected window holder.
     */
    private IWindowSurfaceListener mWindowSurfaceListener = null;
    IVideoSurfaceListener mVideoSurfaceListener = null;
	WonderVideoView mRenderViewContainer = null;
    private H5VideoPlayer mPlayerController = null;

    public NativeSurfaceCreator(H5VideoPlayer controller, WonderVideoView rootPlayer)
    {
        mPlayerController = controller;
        mRenderViewContainer = rootPlayer;
    }


    @Override
    public void requestCreateSurface(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface,
                                     int windowMode) {
        // A null decode type leaves every holder and listener untouched.
        if (decodeType == null) {
            return;
        }
        boolean dettachOtherWindowHolder = false ;
        //选择正确的surfaceHolder
        IVideoSurfaceHolder oldSurfaceHolder = mCurrentSurfaceHolder ;
        // The surface holder must be chosen first, because for modes 1 and 3
        // selectRenderWindowViewHolder reuses mCurrentSurfaceHolder as the window holder.
        mCurrentSurfaceHolder = selectSurfaceHolder(windowMode);
        if (oldSurfaceHolder == mCurrentSurfaceHolder || oldSurfaceHolder == null)
        {
            //before setcurrentsurfaceholder, must sure cancel the previous listener
        } else
        {
            dettachOtherWindowHolder = true;
            // Clearing the old holder's listener stops its late callbacks from reaching this
            // creator after the switch.
            oldSurfaceHolder.setVideoSurfaceListener(null);
        }
        //选择正确的windowviewholder
        IVideoRenderWindowViewHolder oldWindowHolder = mCurrentWindowViewHolder ;
        mCurrentWindowViewHolder = selectRenderWindowViewHolder(windowMode);
        if (oldWindowHolder == mCurrentWindowViewHolder || oldWindowHolder == null)
        {
            //before setcurrentsurfaceholder, must sure cancel the previous listener
        } else
        {
            dettachOtherWindowHolder = true;
            oldWindowHolder.setWindowSurfaceListener(null);
            //将前一个window view移除并停止渲染画面
            oldWindowHolder.requestDettachRenderWindowView(mRenderViewContainer);
        }
        // Only a real switch between holders, not a first creation or a same-mode repeat, resizes
        // the container and tells the player its old surface is gone before the new one is
        // created.
        if (dettachOtherWindowHolder) {
            //更新surface的窗口大小，消息
            mRenderViewContainer.updateSurfaceSize();
            //通知播放器surface已销毁
            mPlayerController.onSurfaceDestroyed();
        }
        // Listeners are attached before createSurface so that callbacks raised during creation
        // reach this creator and the window listener.
        mCurrentSurfaceHolder.setVideoSurfaceListener(this);
        mCurrentWindowViewHolder.setWindowSurfaceListener(mWindowSurfaceListener);
        createSurface(decodeType, detroyOldSurface);
    }

    @Override
    public Bundle reqExtraData(int type, Bundle data) {
        return null;
    }

    @Override
    public void setSurfaceListener(IVideoSurfaceListener listener) {
        mVideoSurfaceListener = listener;
    }

    @Override
    public void discardSurface() {
        // Sets the next-window-token flag to true before releasing; onSurfaceCreated later sets it
        // again from the screen mode.
        mRenderViewContainer.setNextWindowToken(true);
        if (mCurrentSurfaceHolder != null) {
            mCurrentSurfaceHolder.releaseSurface();
        }
    }

    private void createSurface(IMediaPlayer.DecodeType videotype,boolean detroyOldSurface)
    {
        LogUtils.d(LOGTAG, String.format(
                "WonderVideoView.createSurface videoType = %s, destroyOldSurface = %s",
                videotype, detroyOldSurface));
        // 创建窗口
        mCurrentSurfaceHolder.createSurface(videotype, detroyOldSurface);
        // The window view is attached after the surface is created, using the container's default
        // layout params.
        if (mCurrentWindowViewHolder != null) {
            mCurrentWindowViewHolder.requestAttachRenderWindowView(mRenderViewContainer,
                    mRenderViewContainer.getDefaultLayoutParams());
        }
    }

    private IVideoRenderWindowViewHolder selectRenderWindowViewHolder(int windowMode)
    {
        IVideoRenderWindowViewHolder result = null;
        switch (windowMode) {
            case 1:
            case 3:
                // The cast requires the holder the factory builds for modes 1 and 3 to also
                // implement IVideoRenderWindowViewHolder; otherwise it throws ClassCastException.
                mRenderSurfaceViewHolder = (IVideoRenderWindowViewHolder) mCurrentSurfaceHolder;
                result = mRenderSurfaceViewHolder;
                break;
            case 2:
                // Mode 2 keeps a separately created window view holder; the surface holder left
                // here by an earlier mode 1 or 3 is replaced.
                if (mRenderSurfaceViewHolder == null
                        || mRenderSurfaceViewHolder == mVideoSurfaceViewHolder) {
                    mRenderSurfaceViewHolder = VideoRenderViewFactory
                            .createRenderWindowViewHolder(mRenderViewContainer.getContext(),
                                    windowMode);
                }
                result = mRenderSurfaceViewHolder;
                break;

        }
        // Any mode other than 1, 2 or 3 yields null.
        return result;
    }

    private IVideoSurfaceHolder selectSurfaceHolder(int windowMode)
    {
        IVideoSurfaceHolder result = null;
        switch (windowMode) {
            case 1:
            case 3:
                if (mVideoSurfaceViewHolder == null) {
                    mVideoSurfaceViewHolder = VideoRenderViewFactory
                            .createSurfaceHolder(mRenderViewContainer.getContext(), windowMode,
                                    this);
                }
                result = mVideoSurfaceViewHolder;
                break;
            case 2:
                if (mVideoVRSurfaceHolder == null) {
                    mVideoVRSurfaceHolder = VideoRenderViewFactory
                            .createSurfaceHolder(mRenderViewContainer.getContext(), windowMode,
                                    this);
                }
                // The VR surface creator is reapplied on every selection, not only at creation, so
                // the holder follows whatever the player currently returns.
                mVideoVRSurfaceHolder
                        .setSurfaceCreator(mPlayerController.getVRSurfaceCreator());
                result = mVideoVRSurfaceHolder;
                break;
        }
        return result;
    }

    @Override
    public void onSurfaceDestroyed()
    {
        if (mVideoSurfaceListener!=null)
        {
            mVideoSurfaceListener.onSurfaceDestroyed();
        }
    }


    @Override
    public void onSurfaceCreated()
    {
        // The poster is hidden only for a wonder player already in played state; the frame mode is
        // refreshed in every case.
        if(mPlayerController.isWonderPlayer() && mPlayerController.isPlayedState())
            mRenderViewContainer.hidePoster();
        mRenderViewContainer.updateVideoFrameMode();
        if (mVideoSurfaceListener!=null)
        {
            mVideoSurfaceListener.onSurfaceCreated();
        }
        // This is the same screen-mode 103 test that isLiteWndMode uses.
        boolean next = (mPlayerController.getScreenMode() == 103);
        mRenderViewContainer.setNextWindowToken(next);
        return;
    }

    @Override
    public void onSurfaceChanged(int surfaceWidth, int surfaceHeight)
    {
        if (mVideoSurfaceListener!=null)
        {
            mVideoSurfaceListener.onSurfaceChanged(surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public boolean isFullScreen()
    {
        return mPlayerController.isFullScreen();
    }

    @Override
    public boolean isActive()
    {
        return mPlayerController.isActive();
    }

    @Override
    public boolean isLiteWndMode()
    {
        return mPlayerController.getScreenMode() == 103;
    }

    @Override
    public void refreshCtrl()
    {
        mPlayerController.refreshCtrl();
    }

    @Override
    public boolean isPageMode()
    {
        return mPlayerController.getScreenMode() == 101;
    }

    @Override
    public String getWindowTokenString()
    {
        // Stays null when the player has no container or the container is not attached to a window
        // yet.
        String windowTokenString = null;
        ViewGroup container = mPlayerController.getViewContainer();
        if (container != null)
        {
            IBinder windowToken = container.getWindowToken();
            if (windowToken != null)
                windowTokenString = windowToken.toString();
        }
        return windowTokenString;
    }

    @Override
    public boolean isSurfaceValid() {
        // With no holder selected, the surface counts as invalid and getSurface returns null.
        return mCurrentSurfaceHolder!=null ? mCurrentSurfaceHolder.isSufaceValid() : false;
    }

    @Override
    public Surface getSurface() {
        return mCurrentSurfaceHolder!=null ? mCurrentSurfaceHolder.getSurface() : null;
    }

    public IVideoSurfaceHolder getCurrentSurfaceHolder() {
        return mCurrentSurfaceHolder;
    }

    public void showRenderWindowView() {
        LogUtils.d(LOGTAG, "showSurfaceView()");
        if (mRenderSurfaceViewHolder != null) {
            mRenderSurfaceViewHolder.showRenderWindowView();
        }
    }

    public void hideRenderWindowView() {
        if (mRenderSurfaceViewHolder != null) {
            // Uses GONE here, against INVISIBLE in hideSurfaceView; both calls do nothing before a
            // render holder exists.
            mRenderSurfaceViewHolder.hideRenderWindowView(View.GONE);
        }
    }

    public void hideSurfaceView() {
        LogUtils.d(LOGTAG, "hideSurfaceView()");
        if (mRenderSurfaceViewHolder != null) {
            mRenderSurfaceViewHolder.hideRenderWindowView(View.INVISIBLE);
        }
    }

    public void setWindowSurfaceListener(IWindowSurfaceListener listener) {
        // Stored first so that a later requestCreateSurface passes it to a newly selected holder
        // as well.
        mWindowSurfaceListener = listener;
        if (mCurrentWindowViewHolder != null) {
            mCurrentWindowViewHolder.setWindowSurfaceListener(listener);
        }
    }

    @Override
    public void reset()
    {
        // Only the current holders are detached and destroyed; cached holders for other modes are
        // just dropped, so the next requestCreateSurface builds fresh ones through the factory.
        if (mCurrentWindowViewHolder!=null)
        {
            mCurrentWindowViewHolder.setWindowSurfaceListener(null);
            mCurrentWindowViewHolder.requestDettachRenderWindowView(mRenderViewContainer);
        }
        if (mCurrentSurfaceHolder!=null)
        {
            mCurrentSurfaceHolder.setVideoSurfaceListener(null);
            mCurrentSurfaceHolder.destroy();
        }
        mCurrentWindowViewHolder = null;
        mCurrentSurfaceHolder = null;
        mVideoVRSurfaceHolder = null;
        mRenderSurfaceViewHolder = null;
        mWindowSurfaceListener = null;
        mVideoSurfaceViewHolder = null;
    }

    @Override
    public void onSurfaceCreateFailed() {
        // Creation failures go straight to the player, not to the surface listener.
        mPlayerController.onSurfaceCreateFailed();
    }
    
    public void setPreventFromSurfaceDestroy(boolean isPrevent) {
    	if (mRenderSurfaceViewHolder != null) {
            mRenderSurfaceViewHolder.setPreventFromSurfaceDestroy(isPrevent);
        }
    }
}
