package com.tencent.mtt.browser.engine.flow.data;

import com.tencent.mtt.browser.metrics.FlowStats;
import com.tencent.mtt.browser.metrics.MetricsStatisticManager;

/** The data the compression proxy saved, from the metrics records, for the cache settings page. */
public class FlowDataManager {
    private static FlowDataManager instance;

    public static synchronized FlowDataManager getInstance() {
        if (instance == null) {
            instance = new FlowDataManager();
        }
        return instance;
    }

    /** {bytes saved}; null before the metrics records are open. The records hold no load count. */
    public long[] getFlowData() {
        FlowStats stats = MetricsStatisticManager.getInstance().getCachedFlowStats();
        if (stats == null) {
            return null;
        }
        return new long[] {stats.getReducedFlowTotal() + stats.getOtherFlowTotal()};
    }
}
