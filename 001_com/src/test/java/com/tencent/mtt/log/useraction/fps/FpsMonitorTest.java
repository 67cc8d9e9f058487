package com.tencent.mtt.log.useraction.fps;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.log.access.LogInterfaces.ITeslyResultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The fps check reports what it measured. */
@RunWith(RobolectricTestRunner.class)
public class FpsMonitorTest {

    @Test
    public void checkReportsMeasuredFps() throws Exception {
        final BlockingQueue<Object> reported = new LinkedBlockingQueue<Object>();
        FpsMonitor.getInstance().addResultHandler(new ITeslyResultHandler() {
            @Override
            public boolean onTeslyResult(Object... params) {
                reported.add(params[2]);
                return true;
            }
        });
        FpsMonitor.getInstance().start(RuntimeEnvironment.getApplication());
        try {
            // The main looper is not run, so no frame is drawn and the measured rate is 0.
            assertEquals(0, reported.poll(5, TimeUnit.SECONDS));
        } finally {
            FpsMonitor.getInstance().stop();
        }
    }
}
