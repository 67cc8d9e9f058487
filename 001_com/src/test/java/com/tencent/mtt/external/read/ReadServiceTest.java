package com.tencent.mtt.external.read;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.JsApiBridge;
import com.tencent.mtt.browser.jsextension.facade.JsEnvironment;
import com.tencent.mtt.external.read.facade.IReadService;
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

/** The reading pages' cache behind the "coolread" JS API, emptied by the clear-data setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadServiceTest {
    /** The reading page: keeps the callbacks sent to it. */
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
    public void pageCachesValueUntilDataIsCleared() throws Exception {
        Page page = new Page();
        JsApiBridge bridge = new JsApiBridge(new JsEnvironment(page), 1);
        bridge.nativeExec("coolread", "setCache", "c1", "{\"key\":\"article\",\"value\":\"{\\\"id\\\":7}\"}");
        bridge.nativeExec("coolread", "getCache", "c2", "{\"key\":\"article\"}");
        assertEquals("succ c1 {\"key\":\"article\"}", page.callbacks.get(0));
        assertEquals("succ c2 {\"key\":\"article\",\"value\":\"{\\\"id\\\":7}\"}", page.callbacks.get(1));

        IReadService service = QBContext.getInstance().getService(IReadService.class);
        service.clearCache();
        service.handleJsApi(page, "getCache", "c3", "{\"key\":\"article\"}");
        service.handleJsApi(page, "removeAll", "c4", "{\"key\":\"article\"}");
        service.handleJsApi(page, "setCache", "c5", "{\"key\":\"article\"}");
        assertEquals("[fail c3 {}, fail c4 {}, fail c5 {}]", page.callbacks.subList(2, 5).toString());
    }
}
