package com.tencent.mtt.external.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.jsapi.H5GamePlayerJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.JsDownloadApi;
import com.tencent.mtt.external.gameplayer.facade.IQBGameFrameworkService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The H5 game framework behind the "h5game" JS API and the H5 game client downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBGameFrameworkServiceTest {
    /** The game page: keeps the callbacks sent to it. */
    static class Page extends JsHelper {
        final List<String> callbacks = new ArrayList<String>();

        @Override
        public void sendJsCallback(String id, JSONObject msg, boolean success, boolean keep) {
            callbacks.add((success ? "succ " : "fail ") + id + " " + msg);
        }

        @Override public String getUserAgent() { return ""; }
        @Override public String getUrl() { return ""; }
        @Override public String getTitle() { return ""; }
        @Override public float getWebViewScale() { return 1f; }
        @Override public void doReloadMeta(String tag) { }
        @Override protected void doLoadUrl(String url) { }
        @Override public void setSniffVideoInfo(String url, int method, String title, String netType) { }
    }

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gameHearsWhenItsClientIsInstalled() throws Exception {
        Page page = new Page();
        H5GamePlayerJsApi game = new H5GamePlayerJsApi(page);
        JSONObject id = new JSONObject().put("h5gameid", "g1");
        assertEquals("0", game.exec("getInstallState", "c0", id));
        assertNull(game.exec("listenInstall", "c1", id));
        assertTrue(page.callbacks.isEmpty());

        new JsDownloadApi(page).installApp("c2", new JSONObject().put("url", "http://127.0.0.1:1/g1.apk").put("h5gameid", "g1"));
        assertEquals("succ c1 {\"h5gameid\":\"g1\",\"state\":2}", page.callbacks.get(0));
        assertEquals("2", game.exec("getInstallState", "c3", id));
        // a listener of an installed game is answered at once
        game.exec("listenInstall", "c4", id);
        assertEquals("succ c4 {\"h5gameid\":\"g1\",\"state\":2}", page.callbacks.get(1));
    }

    @Test
    public void frameworkTakesOverOnlyGameDownloads() throws Exception {
        IQBGameFrameworkService service = QBContext.getInstance().getService(IQBGameFrameworkService.class);
        assertFalse(service.handleDownload("http://127.0.0.1:1/app.apk", "", false));
        assertTrue(service.handleDownload("http://127.0.0.1:1/g2.apk", "g2", true));
        assertEquals("1", service.exec("getInstallState", null, new JSONObject().put("h5gameid", "g2")));
        assertNull(service.exec("unknown", null, null));
    }
}
