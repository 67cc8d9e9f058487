package com.tencent.common.wup.interfaces;

import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPTask;

import java.util.HashMap;

/** What the WUP client asks of the host app: stats, GUID, QUA, settings, held responses. */
public abstract class IWUPClientProxy {
    public abstract void sendStatAction(WUPRequestBase request);

    public abstract void statFlow(WUPRequestBase request, WUPTask task);

    public abstract boolean shouldPendWUPResponses();

    public abstract void userBehaviorStatistics(String action);

    public abstract byte[] getByteGuid();

    public abstract String getQUA(boolean bForce);

    public abstract String getQUA2_V3();

    public abstract boolean getBooleanConfiguration(String key, boolean defaultVal);

    public abstract void setBooleanConfiguration(String key, boolean value);

    public abstract int getIntConfiguration(String key, int defaultVal);

    public abstract void setIntConfiguration(String key, int value);

    public abstract long getLongConfiguration(String key, long defaultVal);

    public abstract void setLongConfiguration(String key, long value);

    public abstract void reportStatInfo(String actionName, HashMap<String, String> valueMap);

    public abstract String getCustomWupProxyAddress();
}
