/*
 * A SurfaceTexture whose overridden attach and detach swallow exceptions from the platform call,
 * while doAttachToGLContext and doDetachFromGLContext make the same calls and let exceptions
 * propagate.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.SurfaceTexture;

public class VideoSurfaceTexture extends SurfaceTexture {
	public VideoSurfaceTexture(int texName) {
		super(texName);
	}
	
	@Override
	public void attachToGLContext(int texName) {
		try {
			super.attachToGLContext(texName);
		} catch (RuntimeException e) {

		}
	}
	
	@Override
	public void detachFromGLContext() {
		try {
			super.detachFromGLContext();
		} catch (Throwable e) {

		}
	}
	
	public void doAttachToGLContext(int texName) {
		super.attachToGLContext(texName);
	}
	
	public void doDetachFromGLContext() {
		super.detachFromGLContext();
	}
}
