/*
 * A native page that shows one full-size FeedsVideoItemView in standalone mode, built from the
 * FeedsVideoOptions that VideoCommentPageFactory places in the request's extra. The player is
 * created in the constructor and destroyed in preDeactive. The page covers the toolbar and takes
 * its scene color from a resource alias.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoItemView;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoOptions;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

import app.resources.alias.ResourceAliasesC;

public class VideoCommentPage extends NativePage
{
    FeedsVideoOptions videoInfo;
    FeedsVideoItemView playerView;

    public VideoCommentPage(Context context, WindowRequest request, FrameLayout.LayoutParams params, TempLayerContainer container)
    {
        super(context, params, container);

        // Without options in the extra, no player view is created and the page stays empty; the
        // null check in preDeactive covers that case.
        videoInfo = (FeedsVideoOptions) request.getExtra();
        if (videoInfo != null)
        {
            playerView = new FeedsVideoItemView(getContext(), videoInfo.enabled, videoInfo.title, null);
            addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            playerView.setStandalone(true);
        }
    }

    @Override
    public void active()
    {
        super.active();
    }

    @Override
    public void preDeactive()
    {
        super.preDeactive();
        if (playerView != null)
        {
            // Player cleanup happens here rather than in destroy, which does nothing.
            playerView.onDestroy();
        }
    }

    @Override
    public void deactive()
    {
        super.deactive();
    }

    @Override
    public boolean coverToolbar()
    {
        return true;
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public int getSceneColor()
    {
        return ResourceUtils.getColor(ResourceAliasesC.resAliasC45);
    }
}
