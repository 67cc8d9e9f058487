package com.tencent.tbs.common.utils;

import com.tencent.tbs.common.baseinfo.QUAUtils;

/** Stand-in for the web core SDK's info helper. */
public class TbsInfoUtils {
    public static String getQUA2() {
        return QUAUtils.getQUA2_V3();
    }
}
