/*
 * Registers a function-window extension under the filter "function/feedsvideo", created anew for
 * each use, that supplies the feeds video window as its business controller.
 */
package com.tencent.mtt.browser.video.feedsvideoinhost;

import android.content.Context;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.IFuncwindowExtension;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoWindow2;

@ExtensionImpl(filters = "function/feedsvideo", createMethod = CreateMethod.NEW, extension = IFuncwindowExtension.class)
public class FeedsVideoService implements IFuncwindowExtension {

    @Override
    public BusinessController createController(Context context, String s, BusinessContext businessContext) {
        // The string argument is ignored; each call builds a new window from the context and
        // business context.
        return new FeedsVideoWindow2(context, businessContext);
    }
}
