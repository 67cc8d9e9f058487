package com.tencent.mtt.external.rqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.mtt.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Crash reporting: a caught exception sent through the event bus is reported to the crash SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RQDManagerTest {
    @Test
    public void caughtExceptionEventIsReportedWithTheAppsExtraData() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        int before = CrashReport.getStoredCrashes().size();
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.external.rqd.RQDManager.handleCatchException",
                Thread.currentThread(), new IllegalStateException("boom"), "from test"));
        List<CrashReport.CrashRecord> records = CrashReport.getStoredCrashes();
        assertEquals(before + 1, records.size());
        CrashReport.CrashRecord last = records.get(records.size() - 1);
        assertEquals("from test", last.tag);
        assertTrue(last.stack.contains("boom"));
    }

    @Test
    public void malformedEventIsIgnored() {
        int before = CrashReport.getStoredCrashes().size();
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.external.rqd.RQDManager.handleCatchException",
                Thread.currentThread(), new IllegalStateException("boom")));
        assertEquals(before, CrashReport.getStoredCrashes().size());
    }
}
