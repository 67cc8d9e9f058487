/*
 * Lifecycle and navigation contract for a page hosted in a window: activation steps, back and
 * forward, loading and destroy.
 */
package com.tencent.mtt.browser.window;

public interface WindowPage {

    /**
     * Returned by WebPage.getInstType.
     */
    public enum LaunchMode {
        DEFAULT_MULTI,
        SIGLE_IN_PAGE,
        SIGLE_IN_GLOBAL,
        SIGLE_TYPE_IN_GLOBAL
    }

    public enum SelfScope {
        INCLUDE_SELF,
        ONLY_SELF,
        NONE
    }

    void active();

    void back(boolean z);

    boolean canGoBack();

    boolean canGoForward();

    void deactive();

    void destroy();

    void forward();

    String getPageTitle();

    String getUrl();

    boolean isActive();

    void loadUrl(String str);

    void onStart();

    void onStop();

    void preActive();

    void preDeactive();

    void reload();

    void stopLoading();
}
