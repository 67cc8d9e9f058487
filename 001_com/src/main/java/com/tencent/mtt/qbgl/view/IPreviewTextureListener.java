package com.tencent.mtt.qbgl.view;

import android.graphics.SurfaceTexture;

/**
 * Hears the life of the texture a view previews into.
 */
public interface IPreviewTextureListener {
    void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

    void onSurfaceTextureSizeChanged(int newWidth, int newHeight);

    boolean onSurfaceTextureDestroyed(SurfaceTexture surface);
}
