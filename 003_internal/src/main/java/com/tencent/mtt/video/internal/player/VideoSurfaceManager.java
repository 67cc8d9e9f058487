/*
 * Keeps track of which surface creator the player uses, registers itself as that creator's
 * listener, and passes surface create, change and destroy callbacks on to the player.
 * requestCreateSurface must run first: until then getSurface returns null and isSurfaceValid
 * returns false.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.view.Surface;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class VideoSurfaceManager implements IVideoSurfaceListener {
	VideoProxyDefault mCurProxy = null;
	H5VideoPlayer mPlayer;
	VideoSurfaceCreatorBase mCurrentSurfaceCreator = null;
	public VideoSurfaceManager(H5VideoPlayer player, VideoProxyDefault curProxy) {
		mCurProxy = curProxy;
		mPlayer = player;
	}
	
	public void requestCreateSurface(final IMediaPlayer.DecodeType decodeType, final boolean detroyOldSurface, boolean isVRMode) {
		VideoSurfaceCreatorBase oldSurfaceCreator = mCurrentSurfaceCreator;
		VideoSurfaceCreatorBase newSurfaceCreator = mPlayer.getVideoSurfaceCreator();
		// When the player's creator has changed, the old one is unhooked first, so its late
		// callbacks cannot reach the player. The player is then told its surface is gone and the
		// old creator is reset.
		if(oldSurfaceCreator != null && newSurfaceCreator != oldSurfaceCreator) {
			oldSurfaceCreator.setSurfaceListener(null);
			mPlayer.onSurfaceDestroyed();
			oldSurfaceCreator.reset();
		}
		mCurrentSurfaceCreator = newSurfaceCreator;
		//important: to active surface call back.
		mCurrentSurfaceCreator.setSurfaceListener(this);
		// 1: default, 2: VR, 3: hardware accelerated window on API 18+
		int mode = 1;
		// VR takes priority over hardware acceleration. For example, VR on API 21 with a
		// hardware-accelerated window gives mode 2, and the same window without VR gives mode 3.
		if (isVRMode) {
			mode = 2;
		} else if (DeviceUtils.getSdkVersion() >= 18
				&& mPlayer.isWindowHardwareAccelerated()) {
			mode = 3;
		}
		mCurrentSurfaceCreator.requestCreateSurface(decodeType, detroyOldSurface, mode);
	}
	
	@Override
	public void onSurfaceCreated() {
		mPlayer.onSurfaceCreated();
	}
	
	@Override
	public void onSurfaceChanged(int width, int height) {
		mPlayer.onSurfaceChanged(width, height);
	}
	
	@Override
	public void onSurfaceDestroyed() {
		mPlayer.onSurfaceDestroyed();
	}
	
	@Override
	public void onExtendEvent(int eventId, Bundle out) {
		
	}

	public Surface getSurface() {
		return mCurrentSurfaceCreator != null ? mCurrentSurfaceCreator.getSurface() : null;
	}
	
	public void releaseSurface() {
		if(mCurrentSurfaceCreator != null)
			mCurrentSurfaceCreator.discardSurface();
	}
	
	public boolean isSurfaceValid() {
		return mCurrentSurfaceCreator != null ? mCurrentSurfaceCreator.isSurfaceValid() : false;
	}

	/**
	 * The creator reference is kept after reset, so a later request with the same creator skips
	 * the destroy step.
	 */
	void reset() {
		if(mCurrentSurfaceCreator != null)
			mCurrentSurfaceCreator.reset();
	}
}
