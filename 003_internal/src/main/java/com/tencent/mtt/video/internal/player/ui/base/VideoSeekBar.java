package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;

/**
 * The player's seek bar. Its thumb can be hidden, and status 1 (no seekable video yet) turns
 * dragging off.
 */
public class VideoSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VideoSeekBar seekBar);

        void onStopTrackingTouch(VideoSeekBar seekBar);
    }

    private Drawable mThumb;
    private int mThumbVisibility = View.VISIBLE;

    public VideoSeekBar(Context context) {
        super(context);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(VideoSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(VideoSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(VideoSeekBar.this);
            }
        });
    }

    @Override
    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        super.setThumb(mThumbVisibility == View.VISIBLE ? thumb : null);
    }

    public void setThumbVisible(int visibility) {
        mThumbVisibility = visibility;
        super.setThumb(visibility == View.VISIBLE ? mThumb : null);
    }

    /** 0 lets the user seek; any other status keeps the bar read-only. */
    public void setThumbBtnStatus(int status) {
        setEnabled(status == 0);
    }
}
