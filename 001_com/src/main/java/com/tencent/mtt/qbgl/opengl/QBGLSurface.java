package com.tencent.mtt.qbgl.opengl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface drawing into an Android surface.
 */
public class QBGLSurface {
    EGLSurface surface;
    private QBGLContext owner;

    public boolean create(QBGLContext context, Surface window) {
        owner = context;
        int[] attribs = {EGL14.EGL_NONE};
        surface = EGL14.eglCreateWindowSurface(context.display, context.config, window, attribs, 0);
        return surface != null && surface != EGL14.EGL_NO_SURFACE;
    }

    public void destroy() {
        if (owner != null && surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(owner.display, surface);
        }
        surface = null;
    }
}
