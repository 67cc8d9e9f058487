/*
 * Base surface holder that keeps the context, render host and listener but creates no surface:
 * creation, release, creator setting and destroy do nothing, the surface is reported invalid and
 * getSurface returns null, so subclasses override whatever they support.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.Surface;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class VideoSurfaceHolderBase implements IVideoSurfaceHolder
{

	protected Context mContext = null;
	protected IVideoRenderViewListener mRenderViewListener;
	protected IVideoRenderViewHost mHostPlayer;
	
	@Override
	public void createSurface(IMediaPlayer.DecodeType videotype,boolean detroyOldSurface)
	{
		
	}

	@Override
	public boolean isSufaceValid()
	{
		return false;
	}
	
	@Override
	public void releaseSurface()
	{
		
	}

	public VideoSurfaceHolderBase(Context context,
			IVideoRenderViewHost host)
	{
		this.mContext = context;
		this.mHostPlayer = host;
	}

	@Override
	public void setSurfaceCreator(VideoSurfaceCreatorBase creator)
	{
		;
	}

	@Override
	public void setVideoSurfaceListener(IVideoRenderViewListener listener)
	{
		// Stored in a protected field for subclasses to notify.
		mRenderViewListener = listener;
	}

	@Override
	public Surface getSurface()
	{
		return null;
	}

	@Override
	public void destroy()
	{

	}
	
}
