package com.tencent.smtt.utils;

import java.util.LinkedHashMap;

/** Stand-in for the engine SDK's log sink: the host app receives the core's logs and reports. */
public abstract class TbsLogClient {
    public abstract void reportLoadError(int errCode, String localInfo);

    public abstract void upLoadToBeaconForV8LoadFail(String useId, String errormsg);

    public abstract void userBehaviorStatistics(String proName);

    public abstract void upLoadToBeacon(String errCode, LinkedHashMap<String, String> params);

    public abstract void showLog(String info);

    public abstract void d(String tag, String message);

    public abstract void e(String tag, String message);

    public abstract void i(String tag, String message);

    public abstract void v(String tag, String message);

    public abstract void w(String tag, String message);
}
