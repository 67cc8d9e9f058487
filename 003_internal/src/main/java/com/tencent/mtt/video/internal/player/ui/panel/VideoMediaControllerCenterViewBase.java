/*
 * Declares the contract for centre panels of the video controller: mode, play mode, content size,
 * progress, attach text and colour, and error text, all implemented by subclasses. It also
 * supplies the shared text colour, text sizes, image-to-text gaps and scale factors, plus the
 * click listener that subclasses pass to their buttons.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.tbs.common.resources.TBSResources;

public abstract class VideoMediaControllerCenterViewBase extends RelativeLayout
{

    /**
     * Every scale factor is 1, so scaled sizes in subclasses equal their unscaled ones.
     */
    protected static final float scaleFactorLight = 1;
    protected static final float scaleFactorPage = 1;
    protected static final float scaleFactorFullscreen = 1;

    protected static final int loadingTextColor = Color.parseColor("#ffaaaaaa");
    /**
     * These static dimensions are read from TBSResources once, when the class loads, so later
     * resource changes are not picked up.
     */
    protected static final int loadingTextSize = (int) (TBSResources.getDimensionPixelSize("video_dp_11"));
    protected static final int loadingTextSizeLight = TBSResources.getDimensionPixelSize("video_dp_11");
    protected static final int imageTextGrap = TBSResources.getDimensionPixelSize("video_dp_5");
    protected static final int imageTextGrapPage = TBSResources.getDimensionPixelSize("video_dp_5");
    protected static final int imageTextGrapLight = TBSResources.getDimensionPixelSize("video_dp_5");

    /**
     * Subclass constructors must set this before creating their children, because the children
     * take the listener when they are built.
     */
    protected View.OnClickListener mOnClicklistener;


    public VideoMediaControllerCenterViewBase(Context context) {
        super(context);
    }

    public abstract void setMode(int mode);

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    public abstract void setProgress(int progress);

    public abstract void setAttachText(String attachText);

    public abstract void setErrorText(String errorText, String errorButtonText1, String errorButtonText2, String errorButtonText3);

    public abstract void setAttachTextColor(int color);

    public abstract void setUIBaseMode(int mode);

    public abstract void setPlayMode(int mode);

}
