package com.tencent.mtt.browser.homepage.facade;

/**
 * The home page's own data, as the clear-data setting empties it.
 */
public interface IHomePageService {
    void clearCache(byte type);

    void clearCookies();
}
