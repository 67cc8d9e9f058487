package com.tencent.mtt.browser.metrics;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.db.pub.MetricsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** Flow recorded with code 0 lands in the metrics table under the types its reduced-flow value names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetricsDbHelperTest {

    @Test
    public void aPlainReducedFlowIsStoredUnderTypeMinusOneAndPairsUnderTheirOwnTypes() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        MetricsDbHelper helper = new MetricsDbHelper();
        helper.recordByFrom("20240101", 1L, "wifi", 10L, "300", 0);
        helper.recordByFrom("20240101", 2L, "wifi", 10L, "5=40,6=50", 0);
        helper.syncFromRamToDB2();

        HashMap<String, Long> flows = new HashMap<String, Long>();
        for (MetricsBean bean : helper.loadAllMetrics()) {
            flows.put(bean.sessionid + "#" + bean.type, bean.flow);
        }
        assertEquals(Long.valueOf(300L), flows.get("1#-1"));
        assertEquals(Long.valueOf(40L), flows.get("2#5"));
        assertEquals(Long.valueOf(50L), flows.get("2#6"));
    }
}
