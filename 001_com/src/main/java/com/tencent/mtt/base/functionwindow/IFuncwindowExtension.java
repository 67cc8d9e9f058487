package com.tencent.mtt.base.functionwindow;

import android.content.Context;

import com.tencent.common.manifest.annotation.Extension;

/**
 * Builds the business shown in a function window, for the window names ("function/...") its
 * manifest filters match; null when it has none for that name.
 */
@Extension
public interface IFuncwindowExtension {
    BusinessController createController(Context context, String function, BusinessContext businessContext);
}
