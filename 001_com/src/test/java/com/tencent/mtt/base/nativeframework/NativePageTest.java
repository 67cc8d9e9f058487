package com.tencent.mtt.base.nativeframework;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.weixinhelp.TbsHistoryPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The window's page factory builds a qb:// url's page through the page extension the registry binds to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativePageTest {
    @Test
    public void qbUrlGetsThePageOfItsExtension() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        PageFactory factory = new PageFactory();
        WebPage page = factory.createPage(RuntimeEnvironment.getApplication(), "QB://wxhelper/tbshistory", null, null);
        assertTrue(page instanceof TbsHistoryPage);
        assertEquals("QB://wxhelper/tbshistory", page.getUrl());
        assertNull("no extension, no page", factory.createPage(RuntimeEnvironment.getApplication(), "qb://no-such-page", null, null));
        assertNull(factory.createPage(RuntimeEnvironment.getApplication(), "", null, null));
    }
}
