package com.tencent.mtt.browser.video.search;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IQBUrlPageExtension.class, filters = {"xf://search*"})
public class SearchExtension implements IQBUrlPageExtension {
    private SearchExtension() {

    }

    private static SearchExtension instance;

    // Created on the first call and reused afterwards; the extension keeps no per-page state.
    public static SearchExtension getInstance() {
        if (null == instance) {
            instance = new SearchExtension();
        }
        return instance;
    }

    @Override
    public Bitmap pageIcon(String url) {
        // No icon is supplied for search pages.
        return null;
    }


    @Override
    public WebPage buildContainer(Context context, WindowRequest request, BrowserWindow2 parent, String url, NativeFrameParams params) {
        SearchContainer container = new SearchContainer(context, parent);
        return container.buildEntryPage(request);
    }

    // An inner class, so each container keeps a reference to the extension instance. It remembers
    // the context so that its entry page can be built from it.
    public class SearchContainer extends TempLayerContainer {
        private Context context;

        public SearchContainer(Context context, BrowserWindow2 parent) {
            super(context, parent);
            this.context = context;
        }

        @Override
        public WebPage buildEntryPage(WindowRequest request) {
            return new SearchPage(context, this);
        }
    }
}
