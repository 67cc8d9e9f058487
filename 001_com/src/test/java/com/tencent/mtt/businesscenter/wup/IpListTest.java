package com.tencent.mtt.businesscenter.wup;

import android.app.Application;
import android.os.Looper;

import MTT.RouteIPListReq;

import com.taf.stub.WupStubServer;
import com.tencent.common.serverconfig.IPListDataManager;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in IP list request goes over WUP to the server and the socket list it answers is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpListTest {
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

    @Test
    public void loginIpListIsFetchedAndTheSocketListStored() throws Exception {
        WUPTaskProxy.send(new IpListManager().createLoginIpListTask(false));
        String self = server.getAddress().substring("http://".length());
        IPListDataManager lists = IPListDataManager.getInstance(ContextHolder.getAppContext());
        for (int i = 0; i < 100 && !Arrays.asList(self).equals(lists.getServerList("2")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(self), lists.getServerList("2"));

        List<com.taf.UniPacket> sent = server.received("proxyip", "getIPListByRouter");
        RouteIPListReq req = sent.get(0).get("req");
        assertEquals(Arrays.asList(8, 7, 10, 11, 1), req.typeList);
    }
}
