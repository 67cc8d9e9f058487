package com.tencent.tbs.common.internal.service;

import java.util.Map;

/** Stand-in for the web core SDK's callback into the host: stats, toasts and network metrics. */
public interface IQBSmttService {
    void upLoadToBeacon(String eventName, Map<String, String> params);

    void upLoadToBeacon(String eventName, Map<String, String> params, boolean realTime);

    void upLoadToBeacon(String eventName, boolean iValue, long lValue1, long lValue2, Map<String, String> strValue,
                        boolean appendOriginStatData);

    void showQBToast(String info, int duration);

    void reportAppLog(String log, boolean flag);

    void userBehaviorStatistics(String behavior);

    void onReportMetrics(String url, long sendBytes, long receivedBytes, int responseCode, String host,
                         boolean fromCache, int retryCount, String referer, String connectingInterface,
                         boolean isLastHop, int errorCode, boolean postTimeReal);
}
