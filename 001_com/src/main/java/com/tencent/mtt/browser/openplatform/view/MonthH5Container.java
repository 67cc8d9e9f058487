/*
 * Temporary browser layer whose entry page is a full-screen MonthH5View. buildEntryPage makes a
 * new view on each call and passes this container as the view's parent group, using the context
 * kept by the constructor.
 */
package com.tencent.mtt.browser.openplatform.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;

public class MonthH5Container extends TempLayerContainer {

    private Context context = null;

    public MonthH5Container(@NonNull Context context, @NonNull BrowserWindow2 mMainWindow) {
        super(context, mMainWindow);
        this.context = context;
    }

    @Override
    public WebPage buildEntryPage(WindowRequest windowRequest) {
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        return new MonthH5View(context, lparams, this);
    }
}
