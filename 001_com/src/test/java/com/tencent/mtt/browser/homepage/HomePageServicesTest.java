package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.homepage.facade.IHomePageService;
import com.tencent.mtt.browser.homepage.facade.IPointDataService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The home page's data as the clear-data setting empties it, and the pushed menu badges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomePageServicesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(context);
    }

    @Test
    public void clearDataEmptiesHomePageCacheAndCookies() {
        IHomePageService service = QBContext.getInstance().getService(IHomePageService.class);
        service.clearCache((byte) 2);
        HomePageService.cacheDir().mkdirs();
        File cached = new File(HomePageService.cacheDir(), "feeds.dat");
        FileUtils.save(cached, new byte[]{1});
        context.getSharedPreferences(HomePageService.COOKIE_PREFS, 0).edit().putString("sid", "1").commit();

        service.clearCache((byte) 2);
        service.clearCookies();
        assertFalse(cached.exists());
        assertTrue(context.getSharedPreferences(HomePageService.COOKIE_PREFS, 0).getAll().isEmpty());
    }

    @Test
    public void newerMenuTipReplacesOlderOfSameEntry() throws Exception {
        IPointDataService service = QBContext.getInstance().getService(IPointDataService.class);
        service.handleMenuTips("https://m.qq.com/a.png", "qb://ext/a", "x", 30, "1");
        service.handleMenuTips("https://m.qq.com/b.png", "qb://ext/b", null, 30, "2");
        service.handleMenuTips("https://m.qq.com/c.png", "qb://ext/c", "y", 31, "3");
        SharedPreferences tips = context.getSharedPreferences(PointDataService.PREFS, 0);
        JSONObject tip = new JSONObject(tips.getString("30", ""));
        assertEquals("2", tip.getString("msgId"));
        assertEquals("https://m.qq.com/b.png", tip.getString("picture"));
        assertEquals("qb://ext/b", tip.getString("request"));
        assertFalse(tip.has("extra"));
        assertEquals("3", new JSONObject(tips.getString("31", "")).getString("msgId"));
    }
}
