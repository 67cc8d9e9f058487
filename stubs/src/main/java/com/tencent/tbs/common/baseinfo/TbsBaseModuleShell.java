package com.tencent.tbs.common.baseinfo;

/** Stand-in for the web core SDK's module shell: the request-source key its providers take. */
public class TbsBaseModuleShell {
    /** Requests made on behalf of the web core itself. */
    public static final int REQ_SRC_TBS = 1;
}
