package com.tencent.tbs.common.baseinfo;

import com.tencent.mtt.businesscenter.config.QuaUtils;

/** Stand-in for the web core SDK's QUA helper: the SDK reports the host's QUA. */
public class QUAUtils {
    public static String getQUA2_V3() {
        return QuaUtils.getQua();
    }
}
