package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertEquals;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.businesscenter.facade.PageVideoExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5PageVideoExtensionTest {

    /** A page's video events, as the web engine reports them to its page, keep the page's position before any player has run. */
    @Test
    public void pagePositionIsKeptBeforeAnyPlayer() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        String page = "http://127.0.0.1:1/page.html";
        PageVideoExtension extension = AppManifest.getInstance().queryExtension(PageVideoExtension.class, null);
        extension.onVideoEvent(null, page, 42000, 0, 0, 1);
        extension.onVideoEvent(null, page, 7000, 0, 0, 1);
        assertEquals(7000, H5VideoPlayerManager.getInstance().getDataManager().getPlayedTimeFromCache(page));
    }
}
