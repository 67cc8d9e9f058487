/*
 * Collects per-request traffic while the active network is of type 0
 * (ConnectivityManager.TYPE_MOBILE). It groups that traffic by business and reports the merged
 * entries once they add up to 50 MB. The request observer callbacks build FlowEntry objects
 * stamped with the current app state and network name, then post them with a five-second delay to
 * a handler on a long-running looper. There recordFlow appends each entry to records and adds it
 * to totalFlow. Entries flagged as queen flow are also summed into pendingFlow, which is written
 * to a per-month counter in multi-process shared preferences after at least a minute since the
 * last save, when the app state turns to 0, or on shutdown. networkType starts at -1, so nothing
 * is queued until a connectivity broadcast registered by init has been handled.
 */
package com.tencent.mtt.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.tbs.common.internal.service.StatServerHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 流量统计
 * 采集网络请求流量监控
 * 统计队列模块流量
 * 数据统计
 */
public class FlowMonitor implements ShutdownListener, RequesterFactory.IFlowObsever, RequesterFactory.IRequestObsever {
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    static FlowMonitor instance = null;

    private Context context = null;
    // 流量监控功能开关状态，-1：未初始化，0：关闭，1：打开
    int flowMonitorEnabled = -1;

    // 当前应用的状态
    int appState = 1;
    // 当前网络类型
    int networkType = -1;
    // 当前网络名 NONE/WIFI/3G/2G/HSDPA...
    String networkName = "";

    /**
     * Created lazily by getHandler; recordFlow, clearRecords and onConnectivityChanged run on its
     * looper when reached through messages.
     */
    Handler handler = null;

    // 上一次保存统计流量的时间点
    long lastSaveTime = System.currentTimeMillis();
    // 内存缓存流量大小
    int pendingFlow = 0;
    // 本月已保存的队列流量，-1：未读取
    long queenFlow = -1;

    private BroadcastReceiver connectivityReceiver = null;

    // 流量记录列表
    ArrayList<FlowEntry> records = new ArrayList<FlowEntry>();
    // 流量记录累计大小
    long totalFlow = 0l;
    /**
     * Set when the first entry after a clear is recorded, and reset to 0 by clearRecords.
     */
    long firstRecordTime = 0l;

    private FlowMonitor() {
    }

    public static FlowMonitor getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (FlowMonitor.class) {
            if (instance == null) {
                instance = new FlowMonitor();
            }
        }
        return instance;
    }

    /**
     * Double-checked creation under the class lock. Message 10001 carries a FlowEntry to
     * recordFlow, 10002 clears the records, and 10005 re-reads the network state; any other code
     * is ignored.
     */
    Handler getHandler() {
        if (handler != null)
            return handler;
        synchronized (FlowMonitor.class) {
            if (handler == null) {
                handler = new Handler(BrowserExecutorSupplier.getLooperForRunLongTime()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 10001: {
                                FlowEntry entry = (FlowEntry) msg.obj;
                                recordFlow(entry);
                                break;
                            }
                            case 10002: {
                                clearRecords();
                                break;
                            }
                            case 10005: {
                                onConnectivityChanged();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                };
            }
        }

        return handler;
    }

    /**
     * Keeps the context that onConnectivityChanged needs, and registers the receiver only once per
     * instance. Broadcasts are forwarded as message 10005 so the network query runs on the handler
     * thread. If registration throws, the error is printed and networkType stays -1, so no traffic
     * is ever queued.
     */
    public void init(Context ctx) {
        this.context = ctx;

        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        Message msg = new Message();
                        msg.what = 10005;
                        getHandler().sendMessage(msg);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                ctx.registerReceiver(connectivityReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the setting once and caches it; any stored value other than "1" turns reporting off,
     * and a missing value counts as on. Only reportFlow checks this, so entries are still recorded
     * and cleared while it is off.
     */
    boolean isFlowMonitorEnabled() {
        if (flowMonitorEnabled == -1) {
            String str = PublicSettingManager2.getInstance().getString("key_flow_monitor", "1");
            flowMonitorEnabled = "1".equals(str) ? 1 : 0;
        }
        return (flowMonitorEnabled == 1 ? true : false);
    }

    void onConnectivityChanged() {
        if (context != null) {
            try {
                // Wi-Fi networks are named by their type name and others by their subtype name,
                // with "WIFI" or "MOBILE" used when that name is null. No active network gives -1
                // and "NONE", which stops all queueing. On an exception, the previous values are
                // kept.
                ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
                if (localNetworkInfo != null) {
                    networkType = localNetworkInfo.getType();
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        networkName = localNetworkInfo.getTypeName() != null ? localNetworkInfo.getTypeName() : "WIFI";
                    } else {
                        networkName = localNetworkInfo.getSubtypeName() != null ? localNetworkInfo.getSubtypeName() : "MOBILE";
                    }
                } else {
                    networkType = -1;
                    networkName = "NONE";
                }
                LogUtils.d("FlowMonitor", "onConectivityChanged: " + networkName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Acts only on a real change of state. Turning to 0 flushes pendingFlow with an asynchronous
     * write: for example, 3000 pending bytes are added to the month's counter and pendingFlow
     * becomes 0.
     */
    public void onAppStateChanged(int state) {
        LogUtils.d("FlowMonitor", "onAppStateChanged: " + state);
        if (appState != state) {
            appState = state;
            if (appState == 0) {
                if (pendingFlow > 0) {
                    int tmpPendingFlow = pendingFlow;
                    pendingFlow = 0;
                    saveQueenFlow(tmpPendingFlow, false);
                }
            }
        }
    }

    @Override
    public void onRequestFlow(MttRequestBase req, int bytes, int connType) {
        String url = req.getUrl();
        // Drops requests with an empty URL or no bytes, and any traffic while not on network type
        // 0.
        if (TextUtils.isEmpty(url) || bytes < 1 || networkType != 0) {
            return;
        }

        String business = getBusinessName(req.getRequestType(), req.getTag());
        // For type 105 ("wup") the tag stands in for the URL, so those entries are grouped by tag.
        if (req.getRequestType() == 105) {
            url = req.getTag();
        }
        LogUtils.d("FlowMonitor", "onRequestFlow: " + business + ", " + bytes + ", " + url);
        queueFlow(business, bytes, url, req.isQueenFlow());
    }

    /**
     * Applies the same filters and naming as onRequestFlow but only logs; nothing is queued from
     * here.
     */
    @Override
    public void onRequestComplete(MttRequestBase req) {
        String url = req.getUrl();
        int bytes = req.getFlow();
        if (TextUtils.isEmpty(url) || bytes < 1 || networkType != 0) {
            return;
        }
        String business = getBusinessName(req.getRequestType(), req.getTag());
        if (req.getRequestType() == 105) {
            url = req.getTag();
        }
        LogUtils.d("FlowMonitor", "onRequestComplete: " + business + ", " + bytes + ", " + url);
    }

    /**
     * Maps request types to business labels, so entries can be grouped by business. Type 104 is
     * split by tag into "video" or "download", and any unlisted type falls back to "default".
     */
    String getBusinessName(int requestType, String tag) {
        String business = "default";
        switch (requestType) {
            case 108: {
                business = "feedsreport";
                break;
            }
            case 109: {
                business = "videoreport";
                break;
            }
            case 106: {
                business = "picture";
                break;
            }
            case 107: {
                business = "music";
                break;
            }
            case 110: {
                business = "search";
                break;
            }
            case 111: {
                business = "novel";
                break;
            }
            case 105: {
                business = "wup";
                break;
            }
            case 113: {
                business = "httpupload";
                break;
            }
            case 112: {
                business = "httpcom";
                break;
            }
            case 104: {
                if ("video".equals(tag)) {
                    business = "video";
                } else {
                    business = "download";
                }
                break;
            }
            case 114: {
                business = "apkdetect";
                break;
            }
            case 115: {
                business = "videocache";
                break;
            }
            case 116: {
                business = "videodownload";
                break;
            }
            default:
                break;
        }
        return business;
    }

    /**
     * Repeats the filter because callers can reach this public method directly. The entry
     * snapshots appState and networkName at call time, but reaches recordFlow only after the
     * five-second delay.
     */
    public void queueFlow(String business, int bytes, String url, boolean queenFlow) {
        if (url == null || bytes < 1 || networkType != 0) {
            return;
        }

        // 记录流量统计项
        FlowEntry entry = new FlowEntry();
        entry.business = business;
        entry.appState = appState;
        entry.apn = networkName;
        entry.url = url;
        entry.flow = bytes;
        entry.time = System.currentTimeMillis();
        entry.isQueen = queenFlow;

        Handler handler = getHandler();
        Message msg = handler.obtainMessage(10001);
        msg.obj = entry;
        handler.sendMessageDelayed(msg, 5 * 1000);

    }

    /**
     * Adds the entry to the running total. Once the total reaches 52428800 bytes (50 × 1024 ×
     * 1024), the list is copied, cleared, and the copy reported. The copy is needed because
     * clearRecords empties the list passed to reportFlow. Example: a total of 52,000,000 plus a
     * 500,000-byte entry gives 52,500,000, which triggers a report. Queen flow is counted
     * afterwards, whether or not a report happened.
     */
    void recordFlow(FlowEntry entry) {
        if (entry != null) {
            LogUtils.d("FlowMonitor", "recordFlow: " + entry.business + "," + entry.flow + "," + entry.isQueen + "," + entry.url);
            Logs.w("Flow", (new StringBuffer()).append("business=").append(entry.business).append(";flow=").append(entry.flow).append(";url=").append(entry.url).append(";state=").append(entry.appState).append(";apn=").append(entry.apn).append(";isQueen=").append(entry.isQueen).toString());
            records.add(entry);
            // Every entry has at least one byte, so the total is 0 only right after a clear or on
            // first use.
            if (totalFlow == 0) {
                firstRecordTime = System.currentTimeMillis();
            }
            totalFlow += entry.flow;

            LogUtils.d("FlowMonitor", "current flow: " + totalFlow + ", max flow: 52428800");

            // 累计达到50MB时上报
            if (totalFlow >= 52428800L) {
                LogUtils.d("FlowMonitor", ">>> report flow ....");
                ArrayList<FlowEntry> newRecords = new ArrayList<FlowEntry>();
                newRecords.addAll(records);
                clearRecords();
                reportFlow(newRecords);
            }

            if (entry.isQueen) {
                accumulateQueenFlow(entry.flow);
            }
        }
    }

    /**
     * Merges entries by business plus "-" plus URL, with picture and video entries reduced to
     * their host first. Each merged item keeps the appState, apn and time of its first entry,
     * while count and flow are summed as strings. Each item is sent as one "MTT_FLOW_MONITOR"
     * beacon event. Example: two picture entries of 100 and 250 bytes to the same host become one
     * item with flow "350" and count "2".
     */
    void reportFlow(ArrayList<FlowEntry> list) {
        if (isFlowMonitorEnabled() && list != null && list.size() >= 1) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();

            // 合并数据
            HashMap<String, HashMap<String, String>> merges = new HashMap<String, HashMap<String, String>>();
            for (FlowEntry entry : list) {
                String url = entry.url;
                if ("picture".equals(entry.business) || "video".equals(entry.business)) {
                    // 图片和视频只统计域名
                    url = UrlUtils.getHost(url);
                }
                String key = entry.business + "-" + url;
                HashMap<String, String> item = merges.get(key);
                if (item != null) {
                    // 相同合并
                    item.put("count", String.valueOf(Integer.parseInt(item.get("count")) + 1));
                    int oldFlow = Integer.parseInt(item.get("flow"));
                    item.put("flow", String.valueOf(oldFlow + entry.flow));
                } else {
                    item = new HashMap<String, String>();
                    item.put("business", entry.business != null ? entry.business : "");
                    item.put("url", url);
                    item.put("flow", String.valueOf(entry.flow));
                    item.put("appState", String.valueOf(entry.appState));
                    item.put("apn", entry.apn);
                    item.put("count", String.valueOf(1));
                    // A single Date is reused through setTime for every first entry's timestamp.
                    date.setTime(entry.time);
                    item.put("time", format.format(date));

                    merges.put(key, item);
                }
            }


            // 上报
            Iterator iter = merges.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry en = (Map.Entry) iter.next();
                HashMap<String, String> item = (HashMap<String, String>) en.getValue();
                String business = item.get("business");
                String count = item.get("count");
                LogUtils.d("FlowMonitor", "report flow: " + business + ", " + item.get("flow") + "," + count + ", " + item.get("url"));
                StatServerHolder.statWithBeacon("MTT_FLOW_MONITOR", item);
            }
        }
    }

    /**
     * queenFlow is increased only once it holds a positive loaded total, so an unread -1 is left
     * for getQueenFlow to fill from preferences. Math.abs keeps the one-minute check working if
     * the clock moves backwards. Example: with the last save 61 s ago, 1000 pending bytes plus 500
     * new bytes are saved as 1500.
     */
    void accumulateQueenFlow(int newFlow) {
        LogUtils.d("FlowMonitor", "onQueenFlow: " + newFlow);
        if (queenFlow > 0) {
            queenFlow += newFlow;
        }
        pendingFlow += newFlow;

        long t = Math.abs(System.currentTimeMillis() - lastSaveTime);
        if (t > 60 * 1000) {
            int tmpPendingFlow = pendingFlow;
            pendingFlow = 0;
            saveQueenFlow(tmpPendingFlow, false);
        }
    }

    /**
     * The key is "flow_" plus Date.getMonth() (0 to 11). The new bytes are added to the stored
     * value, and queenFlow is set to the result. commit writes synchronously, for shutdown; apply
     * writes in the background. Example: a stored 10,000 plus 1,500 gives 11,500.
     */
    long saveQueenFlow(int newFlow, boolean immediate) {
        LogUtils.d("FlowMonitor", "saveQueenFlow: " + newFlow);
        lastSaveTime = System.currentTimeMillis();
        String key = "flow_" + (new java.util.Date(System.currentTimeMillis())).getMonth();

        SharedPreferences sp = QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(),"queen", Context.MODE_MULTI_PROCESS);
        long flow = sp.getLong(key, 0) + newFlow;

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, flow);
        if (immediate) {
            editor.commit();
        } else {
            editor.apply();
        }
        queenFlow = flow;

        return flow;
    }

    /**
     * Returns the cached total while it is positive. Otherwise it reads the current month's key,
     * defaulting to 0, so a stored 0 is re-read on every call.
     */
    public long getQueenFlow() {
        if (queenFlow > 0) {
            return queenFlow;
        }
        String key = "flow_" + (new java.util.Date(System.currentTimeMillis())).getMonth();

        SharedPreferences sp = QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(),"queen", Context.MODE_MULTI_PROCESS);
        queenFlow = sp.getLong(key, 0);

        return queenFlow;
    }

    /**
     * Clears the records, totalFlow and firstRecordTime together, so the 50 MB threshold counts
     * again from zero.
     */
    void clearRecords() {
        records.clear();
        totalFlow = 0l;
        firstRecordTime = 0l;
    }

    /**
     * Uses a synchronous commit so the last pending bytes are written before the process ends.
     */
    @Override
    public void onShutdown() {
        if (pendingFlow > 0) {
            int tmpPendingFlow = pendingFlow;
            pendingFlow = 0;
            saveQueenFlow(tmpPendingFlow, true);
        }
    }

    /**
     * One observed transfer, filled by queueFlow and grouped by reportFlow.
     */
    static class FlowEntry {
        String business = null;
        String url = null;
        int flow = 0;
        int appState = -1;
        String apn = "";
        long time = 0;
        boolean isQueen = false;
    }
}
