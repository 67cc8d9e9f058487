package com.tencent.common.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.DomainWhiteListBatch;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.MTT.PreferencesReq;
import com.tencent.mtt.base.wup.MTT.PreferencesRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WUPTaskProxyTest {
    private WupStubServer server;

    static class Result implements IWUPRequestCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        WUPResponseBase response;
        boolean failed;

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
            this.response = response;
            done.countDown();
        }

        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            failed = true;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
        server.register("echo", "twice", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) {
                PreferencesReq req = request.get("req");
                PreferencesRsp rsp = new PreferencesRsp();
                rsp.a = req.a * 2;
                rsp.c = req.d;
                response.put("rsp", rsp);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RawWupRequest request(String func, int a, Result cb) {
        RawWupRequest request = new RawWupRequest("echo", func, cb);
        PreferencesReq req = new PreferencesReq();
        req.a = a;
        req.d = "qua-" + a;
        request.put("req", req);
        return request;
    }

    @Test
    public void requestIsEncodedAnsweredAndDecoded() throws Exception {
        Result cb = new Result();
        assertTrue(WUPTaskProxy.send(request("twice", 21, cb)));
        cb.await();
        PreferencesRsp rsp = (PreferencesRsp) cb.response.get("rsp");
        assertEquals(42, rsp.a);
        assertEquals("qua-21", rsp.c);
        assertEquals(Integer.valueOf(0), cb.response.getReturnCode());
        assertEquals("echo", server.received("echo", "twice").get(0).getServantName());
    }

    @Test
    public void batchAnswersEachRequestAndFailsTheUnhandledOne() throws Exception {
        Result first = new Result();
        Result unknown = new Result();
        DomainWhiteListBatch batch = new DomainWhiteListBatch();
        batch.addRequest(request("twice", 5, first));
        batch.addRequest(request("nobody", 6, unknown));
        batch.setRequestName("multi_task_test");
        assertTrue(WUPTaskProxy.send(batch));
        assertEquals(10, ((PreferencesRsp) first.await().response.get("rsp")).a);
        assertTrue(unknown.await().failed);
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        Result unhandled = new Result();
        RawWupRequest notFound = request("nobody", 1, unhandled);
        WUPTaskProxy.send(notFound);
        assertTrue(unhandled.await().failed);
        assertEquals(404, notFound.getErrorCode());

        server.stop();
        Result down = new Result();
        RawWupRequest request = request("twice", 1, down);
        WUPTaskProxy.send(request);
        assertTrue(down.await().failed);
        assertNotNull(request.getFailedReason());
        assertNull(down.response);
    }
}
