/*
 * Groups the callback contracts the logging SDK expects from its host: an error-code filter, a
 * network probe, a status printer, and a plugin that reports results to registered handlers. The
 * host implements these and passes them in through the Logs setters and onErrorCode.
 */
package com.tencent.mtt.log.access;

import android.content.Context;

import java.util.Map;

public class LogInterfaces {

    /**
     * 错误码过滤器
     */
    public interface LogSDKErrorCodeFilter {
        /**
         * false表示不接受，true表示接受错误码
         */
        public boolean accept(String module, String errorCode, String FTName,
                              String QUA, String guid, Map<String, String> extData);
    }

    /**
     * 外部网络监听器，实现类提供网络检测接口
     */
    public interface LogSDKNetworkMonitor {
        /**
         * 网络探测
         *
         * @param host 探测域名
         */
        public int getPingNetworkRetCode(String host);
    }

    /**
     * 外部打印接口，实现类提供日志SDK状态的打印机制
     */
    public interface LogSDKPrinter {
        public void printProperties();
    }

    public interface ITeslyResultHandler {
        boolean onTeslyResult(Object... params);
    }

    /**
     * The plugin receives a Context through start and forwards actions through onAction.
     */
    public interface ITeslyPlugin {
        void addResultHandler(ITeslyResultHandler handler);

        void onAction(Object... params);

        void start(Context context);
    }


}
