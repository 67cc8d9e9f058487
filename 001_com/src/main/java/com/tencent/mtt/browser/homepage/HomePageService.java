package com.tencent.mtt.browser.homepage;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.homepage.facade.IHomePageService;
import com.tencent.mtt.multiproc.QBSharedPreferences;

import java.io.File;
import java.io.IOException;

/**
 * The home page's own data as the clear-data setting empties it: its cache directory ("homepage"
 * under the app's cache) and the cookies its own requests keep (preferences "homepage_cookies").
 */
public class HomePageService implements IHomePageService {
    static final String CACHE_DIR = "homepage";
    static final String COOKIE_PREFS = "homepage_cookies";

    private static HomePageService sInstance;

    public static synchronized HomePageService getInstance() {
        if (sInstance == null) {
            sInstance = new HomePageService();
        }
        return sInstance;
    }

    static File cacheDir() {
        return new File(FileUtils.getCacheDir(), CACHE_DIR);
    }

    /** Every kind of home page cache lives in the one directory, so any type empties it. */
    @Override
    public void clearCache(byte type) {
        if (!cacheDir().isDirectory()) {
            return;
        }
        try {
            FileUtils.cleanDirectory(cacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearCookies() {
        QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(), COOKIE_PREFS, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
