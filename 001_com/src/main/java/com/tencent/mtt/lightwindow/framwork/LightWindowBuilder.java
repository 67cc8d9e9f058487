package com.tencent.mtt.lightwindow.framwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Builds a light window laid over the page: a dimmed back view, and the frame at the bottom
 * (full screen or not). Clicks on the icon and the back view go to one listener.
 */
public class LightWindowBuilder extends LightWindowFrame {
    private final FrameLayout containerView;
    private final View backView;
    private boolean fullScreen = true;
    private boolean movable = true;

    public LightWindowBuilder(Context context, Bundle args) {
        super(context, args);
        containerView = new FrameLayout(context);
        backView = new View(context);
        backView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
    }

    @Override
    public LightWindowBuilder setStyle(ILightWindowStyle style) {
        super.setStyle(style);
        return this;
    }

    public LightWindowBuilder setIcon(int resId) {
        setLeftButtonImage(resId);
        return this;
    }

    @Override
    public LightWindowBuilder setTitle(String title, int colorId) {
        super.setTitle(title, colorId);
        return this;
    }

    public LightWindowBuilder setClickListener(View.OnClickListener listener) {
        setButtonClickListener(listener);
        backView.setOnClickListener(listener);
        return this;
    }

    public LightWindowBuilder setContent(View content) {
        setContentView(content);
        return this;
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isMovable() {
        return movable;
    }

    public View getBackButton() {
        return leftButton;
    }

    public View getBackView() {
        return backView;
    }

    /** The window: the back view and the frame (built on first use, as createView builds it). */
    public ViewGroup getContainerView() {
        if (containerView.getChildCount() == 0) {
            createView();
        }
        return containerView;
    }

    /** The back view under the frame; a frame that is not full screen takes the lower part. */
    public View createView() {
        containerView.removeAllViews();
        containerView.addView(backView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.BOTTOM;
        containerView.addView(getView(), lp);
        return containerView;
    }
}
