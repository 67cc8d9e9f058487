/*
 * Hosts the video comment screen in a temporary layer: its entry page is always a new
 * VideoCommentPage bound to this container, whatever the window request holds.
 */
package com.tencent.mtt.browser.video.external.comment.page;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

public class H5CommentPage extends TempLayerContainer
{
    public H5CommentPage(Context context, BrowserWindow2 windowImpl)
    {
        super(context, windowImpl);
    }

    @Override
    public WebPage buildEntryPage(WindowRequest wr)
    {
        return new VideoCommentPage(getContext(), this);
    }
}
