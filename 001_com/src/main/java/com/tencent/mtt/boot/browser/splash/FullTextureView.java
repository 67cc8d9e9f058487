/*
 * Plays a video from sourceUri full-size inside this frame, drawing it through a TextureView.
 * start() lazily creates the MediaPlayer and the texture view, then re-attaches the view. The
 * first onSurfaceTextureAvailable binds the player to that texture, sets the data source and
 * starts asynchronous preparation, and the stored prepared, error and completion listeners receive
 * the outcome. pause() and restart() move currentState between numeric codes around MediaPlayer
 * pause and start. destroy() releases the player and the retained SurfaceTexture.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

public class FullTextureView extends QBFrameLayout
        implements TextureView.SurfaceTextureListener {

    private Context context;
    private Uri sourceUri;
    private ScalableTextureView textureView;
    private SurfaceCallback surfaceCallback;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * First texture handed over by the view. While it is non-null, onSurfaceTextureDestroyed
     * returns false, so the framework keeps it alive for a re-attached view to reuse.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Numeric playback code: pause() acts only at 2 and sets 3, and restart() acts only at 3 or 4
     * and sets 2.
     */
    private int currentState;

    boolean needPause;
    /**
     * Zero until read in onSurfaceTextureUpdated, and together with needPause it limits that
     * statistic to one send.
     */
    int duration;

    protected FullTextureView() {
        super(null);
    }

    /**
     * Creation happens once per player lifetime, and listeners are copied into the player only
     * here. Listener fields changed after this call do not reach an existing player.
     */
    public void start() {
        LogUtils.d("FullTextureView", "start ...");
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }

        if (textureView == null) {
            textureView = new ScalableTextureView(context);
            textureView.setSurfaceTextureListener(this);
        }
        // Detaching first lets start() run repeatedly without adding a child that already has a
        // parent; removing a view that is not a child does nothing.
        removeView(textureView);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(textureView, params1);
    }

    public void restart() {
        LogUtils.d("FullTextureView", "restart mCurentState:"+currentState);
        // state 2 is playing, 3 is paused
        if (currentState == 3
                || currentState == 4) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                currentState = 2;
            }
        }
    }

    public void pause() {
        LogUtils.d("FullTextureView", "pause mCurentState:"+currentState);
        if (currentState == 2) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                currentState = 3;
            }
        }
    }

    public void destroy() {
        LogUtils.d("FullTextureView", "destory ...");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        LogUtils.d("FullTextureView", "[onSurfaceTextureAvailable] ...");
        // Only the first texture triggers setDataSource and prepareAsync. A later texture,
        // delivered after the view is re-added, is replaced by the stored one so playback
        // continues on the same surface without preparing again.
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            try {
                // A null player, after destroy(), means the texture is kept but nothing is
                // prepared.
                if (mediaPlayer != null) {
                    mediaPlayer.setDataSource(context, sourceUri);
                    mediaPlayer.setSurface(new Surface(this.surfaceTexture));
                    // Completes later through preparedListener, or through errorListener on
                    // failure.
                    mediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textureView.setSurfaceTexture(this.surfaceTexture);
        }
    }

    public interface SurfaceCallback {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        LogUtils.d("FullTextureView", "onSurfaceTextureSizeChanged ...");
        
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogUtils.d("FullTextureView", "onSurfaceTextureDestroyed ...");
        // Reports true only once destroy() has dropped the stored texture. Until then the
        // framework must not release it.
        return this.surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        LogUtils.d("FullTextureView", "[onSurfaceTextureUpdated] isNeedPause:"+needPause);
        // Fires once: after duration becomes non-zero the check fails. If the player reports 0,
        // the statistic is sent again on the next frame.
        if (mediaPlayer != null && needPause && duration == 0) {
            duration = mediaPlayer.getDuration();
            StatManager.getInstance().userBehaviorStatistics("BH530_0");
            LogUtils.d("soaryang", "BH530_0");
        }
    }

    /**
     * getDefaultSize with minimum 0 returns the spec size for EXACTLY and AT_MOST and 0 for
     * UNSPECIFIED. The view therefore fills its MATCH_PARENT slot whatever the video size.
     */
    public class ScalableTextureView extends TextureView {

        public ScalableTextureView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }
}
