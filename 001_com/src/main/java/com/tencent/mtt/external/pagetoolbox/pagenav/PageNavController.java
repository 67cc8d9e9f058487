package com.tencent.mtt.external.pagetoolbox.pagenav;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.templayer.WebPage;

/**
 * Connects the panel to find-in-page on the active web page.
 */
public class PageNavController
    implements WebViewProxy.FindListener
{
    private WebPage windowLayer;
    private PageCountListener countListener;
    private PageNavListener navListener;

    public PageNavController()
    {
        com.tencent.mtt.browser.window.WebPage localBrowserPage = BrowserWindowManager.getActiveWebView();
        if (localBrowserPage != null)
        {
            // Only a WebPage can search. Otherwise windowLayer stays null and every later call
            // does nothing.
            if (!(localBrowserPage instanceof WebPage))
                return;
            this.windowLayer = (WebPage) localBrowserPage;
            this.windowLayer.setFindListener(this);
        }
    }

    @Override
    public void onFindResultReceived(int paramInt1, int paramInt2, boolean paramBoolean)
    {
        if (paramBoolean)
        {
            // The active match is zero-based; pages are shown one-based
            int i = 0;
            // Example: active index 2 of 7 reports page 3 of 7. With no matches the page is 0.
            if (paramInt2 >= 1)
                i = paramInt1 + 1;
            this.countListener.onPageUpdated(paramInt2, i);
        }
    }

    public void setCountListener(PageCountListener paramPageCountListener)
    {
        this.countListener = paramPageCountListener;
    }

    public void setNavListener(PageNavListener paramPageNavListener)
    {
        this.navListener = paramPageNavListener;
    }

    public void selectPage(String paramString)
    {
        if (this.windowLayer == null)
            return;
        if ((this.windowLayer == null) || (this.countListener == null))
            return;
        int i = this.windowLayer.findAll(paramString);
        // The first match becomes page 1, or 0 when nothing was found.
        int j = i < 1 ? 0 : 1;
        this.countListener.onPageUpdated(i, j);
    }

    public void navigate(boolean paramBoolean)
    {
        if (this.windowLayer == null)
            return;
        // true searches forward. The listener then moves its own counter the same way.
        if (this.windowLayer != null)
            this.windowLayer.findNext(paramBoolean);
        if (this.navListener != null)
            this.navListener.onNavigate(paramBoolean);
    }

    public void close()
    {
        if (this.windowLayer == null)
            return;
        this.windowLayer.clearMatches();
    }

    public static abstract interface PageCountListener
    {
        public abstract void onPageUpdated(int paramInt1, int paramInt2);
    }

    public static abstract interface PageNavListener
    {
        public abstract void onNavigate(boolean paramBoolean);
    }
}
