/*
 * Routes two video error cases to browser windows through the framework delegate obtained from
 * QBContext.
 */
package com.tencent.mtt.browser.video.external.controller;

import android.os.Bundle;

import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;

public class ErrorController implements IVideoExtraAbilityControllerHolder.IH5VideoErrorController
{
    public ErrorController(IH5VideoMediaController holder)
    {
    }
    
    /**
     * True opens the settings function window and false the file function window; both requests
     * use window type 2 with animation and no extras, since data stays null.
     */
    public void onSdcardNoSpace(boolean bSetting)
    {
        Bundle data = null;
        WindowRequest windowRequest;
        if (bSetting)
        {
            windowRequest = new WindowRequest("function/setting").setWindowType(2).setExtras(data).setNeedAnimation(true);
            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
        }
        else
        {
            windowRequest = new WindowRequest("function/file").setWindowType(2).setExtras(data).setNeedAnimation(true);
            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
        }
    }

    @Override
    public void onNotFoundVideoUrl(String videoUrl)
    {
        // Loads the video URL itself as a page request, with open type 2 and source 31 passed as
        // given.
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(
                new WindowRequest(videoUrl).setOpenType(2).setFromWhere((byte)31).setExtras(null));
    }
}
