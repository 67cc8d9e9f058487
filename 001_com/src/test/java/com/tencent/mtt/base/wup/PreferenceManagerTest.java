package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.ContextHolder;
import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.NetHandlers;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.MTT.GuidReq;
import com.tencent.mtt.base.wup.MTT.PreferencesKeyValue;
import com.tencent.mtt.base.wup.MTT.PreferencesReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceManagerTest {
    private WupStubServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void fetch(PreferenceManager pm) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        WupCallback callback = new WupCallback() {
            @Override
            public void onResult(Object aResult) {
                done.countDown();
            }

            @Override
            public void onResultWithMessage(Object aResult, String msgKey) {
                done.countDown();
            }
        };
        // The last answer reaches its listener on the WUP thread just before the request is let
        // go, so a send that follows at once may still be turned away.
        long end = System.currentTimeMillis() + 10000;
        while (!pm.sendRequest(callback, null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void serverPreferencesReachTheListenerAndTheirMd5IsSentBack() throws Exception {
        server.part(NetHandlers.class).putPreference("VIDEO_SETTING", "1");
        final ArrayList<String> items = new ArrayList<String>();
        PreferenceManager pm = PreferenceManager.getInstance();
        pm.setItemListener(new PreferenceManager.PreferenceItemListener() {
            @Override
            public void onPreferenceItem(PreferencesKeyValue item) {
                items.add(item.key + "=" + item.value);
            }
        });
        fetch(pm);
        fetch(pm);

        assertEquals("the md5 sent back: nothing new the second time", "[VIDEO_SETTING=1]", items.toString());
        PreferencesReq second = server.received("CMD_DOWN_PREFERENCES", "getPreferences").get(1).get("req");
        assertEquals(32, second.e.length());
        assertTrue(second.a > 0);
    }

    @Test
    public void aNewDeviceTakesTheServerGuidAndKeepsItOnTheNextRequest() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        GuidManager gm = GuidManager.getInstance();
        assertFalse(gm.isGuidValid());
        assertTrue(WUPTaskProxy.send(gm.createGuidRequest(2, null), true) != null);
        assertTrue(gm.isGuidValid());
        String guid = gm.getGuidHex();

        assertTrue(WUPTaskProxy.send(gm.createGuidRequest(2, null), true) != null);
        GuidReq second = server.received("CMD_GUID", "getGuid").get(1).get("req");
        assertEquals(2, second.eRequestTriggeredType);
        assertEquals(2, second.iUserStatus);
        assertEquals(guid, gm.getGuidHex());
    }

    @Test
    public void aSuccessWithoutPacketLetsTheNextRequestGo() {
        PreferenceManager pm = PreferenceManager.getInstance();
        pm.onWUPTaskSuccess(pm.createRequest(null, false), null);

        WUPRequestBase next = pm.createRequest(null, false);
        assertNotNull(next);
        pm.onWUPTaskFail(next);
    }
}
