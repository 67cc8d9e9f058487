package com.tencent.mtt.external.wxread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.db.pub.WXReadHistoryData;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Reading mode: an article url opens the article page, which keeps the article in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WXReadTest {
    static WebPage open(String url) {
        IQBUrlPageExtension ext = AppManifest.getInstance().queryExtension(IQBUrlPageExtension.class, url);
        return ext.buildContainer(RuntimeEnvironment.getApplication(), new WindowRequest(url), null, url, null);
    }

    @Test
    public void articleIsReadAndKeptInTheHistory() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        String article = "https://mp.example/s/abc?x=1";
        WebPage page = open(WxReadUrl.buildArticleUrl(article));
        assertTrue(page instanceof WXReadArticlePage);
        ((WXReadArticlePage) page).saveHistory();
        ArrayList<WXReadHistoryData> history = WXReadHistoryManager.getInstance().queryPage(null, 10);
        assertEquals(article, history.get(0).url);
        assertTrue(open("qb://wxread/history/") instanceof WXReadHistoryPage);
        assertEquals("unknown paths open nothing", null, open("qb://wxread/other/"));
    }
}
