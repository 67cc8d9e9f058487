package com.tencent.mtt.browser.window;

import java.util.HashMap;

/**
 * The window a page frame lives in, told of what happens in the frame.
 */
public interface PageFrameClient {
    void onPageStartLoading(PageFrame page, String url);

    /** The frame's current page changed (back, forward or a new page). */
    void onPageSwitched(PageFrame pageFrame);

    void onPageHidden(PageFrame pageFrame);

    void onPageAttached(PageFrame pageFrame);

    void onPageRemoved(PageFrame pageFrame);

    void onPageError(PageFrame page, int errorCode, String description, String failingUrl);

    void onPageNavigate(PageFrame frame, WebPage page, HashMap<String, String> params);

    default void onPageFinished(PageFrame page) {
    }

    default void afterPageFinished(PageFrame page) {
    }

    default void onPrefetchPageBackOrForwardChanged(PageFrame page) {
    }
}
