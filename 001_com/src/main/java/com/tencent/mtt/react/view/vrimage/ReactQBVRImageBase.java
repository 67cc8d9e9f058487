package com.tencent.mtt.react.view.vrimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.qbgl.view.IPreviewTextureListener;

/**
 * A VR image view: a texture view the panorama is rendered into, with the properties a React
 * page sets on it. The texture's life goes to the listener; the view follows skin changes while
 * attached.
 */
public abstract class ReactQBVRImageBase extends FrameLayout implements SkinChangeListener {
    private final TextureView textureView;
    private IPreviewTextureListener textureListener;

    public ReactQBVRImageBase(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (textureListener != null) {
                    textureListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (textureListener != null) {
                    textureListener.onSurfaceTextureSizeChanged(width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return textureListener == null || textureListener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTextureViewListener(IPreviewTextureListener listener) {
        textureListener = listener;
    }

    /** The texture is released by the view itself once the listener is done with it. */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinManager.getInstance().addSkinChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeSkinChangeListener(this);
    }

    @Override
    public void onSkinChanged(SkinChangeEvent event) {
        invalidate();
    }

    /** Releases what the view holds; the view is not used again. */
    public void destory() {
        SkinManager.getInstance().removeSkinChangeListener(this);
    }

    /** Drops the texture view. */
    protected void release() {
        removeView(textureView);
    }

    public abstract void setUrl(String url);

    public abstract void setCoverUrl(String url);

    public abstract void setActive(boolean active);

    public abstract void setScale(boolean scale);

    public abstract void setEnableSensor(boolean enableSensor);

    public abstract void setAutoDownload(boolean autoDownload);

    public abstract void startDownload();
}
