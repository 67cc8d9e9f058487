/*
 * Binds find-in-page on the active browser page to the page switcher panel. The constructor
 * registers this object as find listener only when the active page is a templayer WebPage.
 * Otherwise windowLayer stays null, and selectPage, navigate and close do nothing. Match counts
 * flow back through PageCountListener, and navigation steps through PageNavListener.
 */
package com.tencent.mtt.external.pagetoolbox.pagenav;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.templayer.WebPage;

public class PageNavController
    implements WebViewProxy.FindListener
{
    /**
     * Null when no matching page was active at construction; it is never bound later.
     */
    private WebPage windowLayer;
    private PageCountListener countListener;
    private PageNavListener navListener;

    public PageNavController()
    {
        com.tencent.mtt.browser.window.WebPage activePage = BrowserWindowManager.getActiveWebView();
        if (activePage != null)
        {
            if (!(activePage instanceof WebPage))
                return;
            this.windowLayer = (WebPage) activePage;
            this.windowLayer.setFindListener(this);
        }
    }

    @Override
    public void onFindResultReceived(int activeMatch, int matchCount, boolean isDoneCounting)
    {
        // Ignores intermediate results and reports only the final count; countListener is used
        // without a check, so it must be set by then. For activeMatch 2 of matchCount 5 the page
        // is 3, and zero matches give page 0.
        if (isDoneCounting)
        {
            // The active match is zero-based; pages are shown one-based
            int page = 0;
            if (matchCount >= 1)
                page = activeMatch + 1;
            this.countListener.onPageUpdated(matchCount, page);
        }
    }

    public void setCountListener(PageCountListener listener)
    {
        this.countListener = listener;
    }

    public void setNavListener(PageNavListener listener)
    {
        this.navListener = listener;
    }

    public void selectPage(String text)
    {
        if (this.windowLayer == null)
            return;
        if ((this.windowLayer == null) || (this.countListener == null))
            return;
        // findAll returns the match count; the first match counts as page 1, or the page is 0 when
        // nothing was found.
        int matchCount = this.windowLayer.findAll(text);
        int page = matchCount < 1 ? 0 : 1;
        this.countListener.onPageUpdated(matchCount, page);
    }

    public void navigate(boolean forward)
    {
        if (this.windowLayer == null)
            return;
        // findNext moves the highlight on the page, and the listener is told afterwards so the
        // shown counter moves in the same direction.
        if (this.windowLayer != null)
            this.windowLayer.findNext(forward);
        if (this.navListener != null)
            this.navListener.onNavigate(forward);
    }

    public void close()
    {
        if (this.windowLayer == null)
            return;
        // Removes the highlights left by findAll.
        this.windowLayer.clearMatches();
    }

    public static abstract interface PageCountListener
    {
        public abstract void onPageUpdated(int pageCount, int currentPage);
    }

    public static abstract interface PageNavListener
    {
        public abstract void onNavigate(boolean forward);
    }
}
