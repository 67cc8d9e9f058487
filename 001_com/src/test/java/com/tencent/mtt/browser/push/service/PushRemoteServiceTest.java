package com.tencent.mtt.browser.push.service;

import MTT.ChgIconMsg;
import MTT.PushData;

import android.content.Intent;

import com.taf.JceUtil;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.push.bubble.PushBubbleManager;
import com.tencent.mtt.browser.push.facade.PushBubbleData;
import com.tencent.mtt.browser.push.stub.PushStubServer;
import com.tencent.mtt.browser.push.ui.PushMsgReceiver;

import com.tencent.mtt.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: the push service of the manifest connects to the push server stand-in, takes the message
 * it queued, and hands it to the browser's receiver (PushMsgReceiver) through IPushService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushRemoteServiceTest {
    PushStubServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new PushStubServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deliversAServerMessageToTheBrowser() throws Exception {
        byte[] guid = new byte[16];
        for (int i = 0; i < guid.length; i++) {
            guid[i] = (byte) (i + 1);
        }
        GuidManager.getInstance().setGuid(guid);
        ChgIconMsg icon = new ChgIconMsg();
        icon.iconText = "3 new";
        PushData data = new PushData();
        data.appId = 4101;
        data.msgId = 77;
        data.pushType = 3;
        data.data = JceUtil.jce2Bytes(icon);
        server.push(data);

        final PushBubbleData[] got = new PushBubbleData[1];
        PushBubbleManager.getInstance().addListener(new PushBubbleManager.BubbleListener() {
            @Override
            public void onBubble(PushBubbleData bubble) {
                got[0] = bubble;
            }
        });

        Intent start = new Intent("com.tencent.mtt.service.ACTION_DEFAULT").putExtra("guid", guid);
        PushRemoteService service = Robolectric.buildService(PushRemoteService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        IPushService remote = IPushService.Stub.asInterface(service.onBind(start));
        remote.setCallback(new PushMsgReceiver());
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            remote.setType(0);
            Thread.sleep(200);
        }
        assertNotNull(got[0]);
        assertEquals(4101, got[0].appId);
        assertEquals("3 new", got[0].iconText);
        assertTrue(remote.isConnected());
        assertTrue(server.received().size() > 0);
    }
}
