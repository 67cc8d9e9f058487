package com.tencent.mtt.browser.video.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MTT.GetActionHistoryRsp;

import com.taf.stub.WupStubServer;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoActionServerTest {
    private WupStubServer server;

    static class Result implements IWUPRequestCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        WUPResponseBase response;

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
            this.response = response;
            done.countDown();
        }

        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            done.countDown();
        }

        WUPResponseBase await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return response;
        }
    }

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Watched videos reported by the user centre come back, newest first, in its history. */
    @Test
    public void reportedActionsComeBackAsHistory() throws Exception {
        Result reported = new Result();
        VideoActionManager.getInstance().reportAction(1, new ArrayList<String>(Arrays.asList("11", "12")),
                new ArrayList<Long>(Arrays.asList(1000000L, 2000000L)),
                new ArrayList<String>(Arrays.asList("first", "second")), null, reported);
        reported.await();
        Result history = new Result();
        VideoActionManager.getInstance().fetchActionHistory(1, history);
        GetActionHistoryRsp rsp = (GetActionHistoryRsp) history.await().get("rsp");
        assertEquals(2, rsp.videoList.size());
        assertEquals(12L, rsp.videoList.get(0).videoId);
        assertEquals("second", rsp.videoList.get(0).title);
        // another action type keeps its own list
        Result liked = new Result();
        VideoActionManager.getInstance().fetchActionHistory(2, liked);
        assertEquals(0, ((GetActionHistoryRsp) liked.await().get("rsp")).videoList.size());
    }

    /** Lengths show as running time, instants as their date. */
    @Test
    public void itemTimesAreFormatted() {
        assertEquals("01:05", MyCenterVideoItem.formatTime(65000));
        assertTrue(MyCenterVideoItem.formatTime(1500000000000L).contains("2017"));
    }
}
