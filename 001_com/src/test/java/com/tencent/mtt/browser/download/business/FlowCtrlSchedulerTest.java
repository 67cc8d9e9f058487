package com.tencent.mtt.browser.download.business;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import com.tencent.mtt.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A push download under flow control is delayed by the server, then allowed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowCtrlSchedulerTest {
    WupStubServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
        PublicSettingManager2.getInstance().setPreferenceDownInt("key_flow_ctrl", 1);
        FlowCtrlTaskStore.removeTasks((byte) 0xff);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void delaysFirstThenAllows() throws Exception {
        final long[] delay = { -1 };
        final int[] allowed = { 0 };
        IBussinessDownloadService.FlowCtrlListener listener = new IBussinessDownloadService.FlowCtrlListener() {
            @Override
            public boolean onFlowCtrl(byte type) {
                allowed[0]++;
                return true;
            }

            @Override
            public void onFlowCtrlDelay(byte type, long delayMs) {
                delay[0] = delayMs;
            }
        };
        IBussinessDownloadService service = QBContext.getInstance().getService(IBussinessDownloadService.class);
        service.sendFlowCtrl((byte) 4, "com.example.game", listener);
        DownloadStatusInfo info = waitTask((byte) 4);
        assertNotNull(info);
        long end = System.currentTimeMillis() + 5000;
        while (delay[0] == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, info.flowCtrlNum);
        assertFalse(info.hasBeenExecuted);
        assertTrue(info.timeToExecute > System.currentTimeMillis());
        assertEquals(60000L, delay[0]);

        // The delay has passed (the stored task is gone): the server knows the repeat and lets it go.
        FlowCtrlTaskStore.removeTasks((byte) 4);
        service.sendFlowCtrl((byte) 4, "com.example.game", listener);
        end = System.currentTimeMillis() + 5000;
        while (allowed[0] == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, allowed[0]);
        assertEquals(null, FlowCtrlTaskStore.findTask((byte) 4));
    }

    static DownloadStatusInfo waitTask(byte type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            DownloadStatusInfo info = FlowCtrlTaskStore.findTask(type);
            if (info != null) {
                return info;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
