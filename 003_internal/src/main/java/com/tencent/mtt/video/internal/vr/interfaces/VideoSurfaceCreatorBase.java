/*
 * Base surface creator in which every method does nothing: getSurface and reqExtraData return null
 * and isSurfaceValid returns false, so subclasses override what they support. The SURFACE_MODE
 * constants are the values passed as iSurfaceMode.
 */
package com.tencent.mtt.video.internal.vr.interfaces;

import android.os.Bundle;
import android.view.Surface;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

public class VideoSurfaceCreatorBase {
	
	public static final int SURFACE_MODE_SURFACE_VIEW = 1;
	public static final int SURFACE_MODE_GL_SURFACE_VIEW = 2;
	public static final int SURFACE_MODE_TEXTURE_VIEW = 3;
	
	public void setSurfaceListener(IVideoSurfaceListener surfaceListener)
	{
	}
	
	public void requestCreateSurface(IMediaPlayer.DecodeType dt,boolean bRecreate,int iSurfaceMode)
	{
	}	
	public Surface getSurface()
	{
		return null;
	}
	public void discardSurface()
	{
	}
	
	public boolean isSurfaceValid()
	{
		return false;
	}
	
	public Bundle reqExtraData(int type, Bundle in)
	{
		return null;
	}

	public void reset()
	{
		
	}
}
