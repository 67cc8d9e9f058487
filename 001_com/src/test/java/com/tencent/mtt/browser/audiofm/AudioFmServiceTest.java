package com.tencent.mtt.browser.audiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.audiofm.facade.IAudioFmService;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.jsextension.jsapi.AudioFmJsApi;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** A page's audio played through the "audiofm" JS API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioFmServiceTest {
    static final String AUDIO = "http://127.0.0.1/fm.mp3";

    /** The page: keeps the callbacks sent to it. */
    static class Page implements JsApiWebCallback {
        final List<String> callbacks = new ArrayList<String>();

        @Override public void sendSuccJsCallback(String id, JSONObject result) { callbacks.add("succ " + id + " " + result); }
        @Override public void sendFailJsCallback(String id, JSONObject result) { callbacks.add("fail " + id + " " + result); }
        @Override public String getCurrentUrl() { return "https://fm.qq.com/p"; }
        @Override public void dispatchInit(String data) { }
        @Override public void fireEvent(String event, String data) { }
        @Override public void sendCallbackWithCode(String id, int code, String message, String data) { }
        @Override public void setActive(boolean active) { }
        @Override public void onStart() { }
        @Override public void onStop() { }
        @Override public void onResume() { }
        @Override public void onPause() { }
    }

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pagePlaysPausesAndStopsAudio() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        IAudioFmService service = QBContext.getInstance().getService(IAudioFmService.class);
        Page page = new Page();
        service.invokeAudioCall("c1", "play", new JSONObject().put("url", AUDIO), page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("succ c1 {\"state\":\"playing\",\"url\":\"" + AUDIO.replace("/", "\\/") + "\"}", page.callbacks.get(0));
        assertEquals(AUDIO, service.getAudioUrl("https://fm.qq.com/p"));
        assertNull(service.getAudioUrl("https://other.qq.com/"));
        service.invokeAudioCall("c2", "pause", null, page);
        service.invokeAudioCall("c3", "stop", null, page);
        assertEquals("succ c2 {\"state\":\"paused\",\"url\":\"" + AUDIO.replace("/", "\\/") + "\"}", page.callbacks.get(1));
        assertEquals("succ c3 {\"state\":\"stopped\",\"url\":\"\"}", page.callbacks.get(2));
    }

    @Test
    public void callsItCannotServeFail() throws Exception {
        Page page = new Page();
        assertEquals("qb.audiofm.play", QBContext.getInstance().getService(IAudioFmService.class).getJsApiFullName("play"));
        // an action with no JS API name needs no domain check and is refused by the service
        assertNull(new AudioFmJsApi(null, page).exec("record", "c1", new JSONObject()));
        IAudioFmService service = QBContext.getInstance().getService(IAudioFmService.class);
        service.invokeAudioCall("c2", "play", new JSONObject(), page);
        service.invokeAudioCall("c3", "play", new JSONObject().put("url", "http://127.0.0.1/unknown.mp3"), page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail c1 {\"state\":\"stopped\",\"url\":\"\"}, fail c2 {\"state\":\"stopped\",\"url\":\"\"}, "
                + "fail c3 {\"state\":\"stopped\",\"url\":\"\"}]", page.callbacks.toString());
    }

    @Test
    public void stopWhilePreparingAnswersThePlayCall() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        IAudioFmService service = QBContext.getInstance().getService(IAudioFmService.class);
        Page page = new Page();
        service.invokeAudioCall("c1", "play", new JSONObject().put("url", AUDIO), page);
        service.invokeAudioCall("c2", "stop", null, page);
        assertEquals("[fail c1 {\"state\":\"stopped\",\"url\":\"\"}, succ c2 {\"state\":\"stopped\",\"url\":\"\"}]",
                page.callbacks.toString());
    }
}
