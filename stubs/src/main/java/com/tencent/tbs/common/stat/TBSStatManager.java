package com.tencent.tbs.common.stat;

import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.tbs.common.internal.service.IQBSmttService;

/** Stand-in for the web core SDK's stat manager: user actions go to the host's stat service. */
public class TBSStatManager {
    private static final TBSStatManager instance = new TBSStatManager();

    public static TBSStatManager getInstance() {
        return instance;
    }

    public void userBehaviorStatistics(String behavior) {
        IStatisticsModuleService service = QBContext.getInstance().getService(IStatisticsModuleService.class);
        IQBSmttService smtt = service != null ? service.getSmttService() : null;
        if (smtt != null) {
            smtt.userBehaviorStatistics(behavior);
        }
    }
}
