/*
 * Collects analytics records in memory and sends them in batches through BeaconUploader. The
 * stores are counters by level, counters per RN name, multi-value records, common content page
 * views, generic events and page-view records. Each recording method updates its store under that
 * store's lock, then bumps the shared statCount; past 250 records it requests a full upload, and
 * plain counters also schedule a 30-second deferred upload while the process is not active.
 * uploadAll drains every store in a fixed order, and a one-shot 20-second timer drains part of
 * them. Page views wait in a queue until both loginTime and entryType are set, then are merged per
 * cache key.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.convert.CommContentConverter;
import com.tencent.mtt.base.stat.executor.StatExecutor;
import com.tencent.mtt.base.stat.interfaces.ReporterFactory;
import com.tencent.mtt.base.stat.interfaces.IStatusProtocolProvider;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.external.beacon.BeaconUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class BeaconStatManager {
    /**
     * Counters for every level other than 1 (levels 0 and 2 both land here), keyed by interface
     * name; created lazily by getCountMap under countLock.
     */
    private HashMap<String, Integer> defaultCounts = null;
    /**
     * Counters for level 1, which uploadCountStats sends with the real-time flag set; also created
     * lazily under countLock.
     */
    private HashMap<String, Integer> levelOneCounts = null;
    /**
     * Guards only inserting new names into rnCounts and copying its key set; each inner map is
     * guarded by its own lock from rnLocks.
     */
    private Object rnCountsLock = new Object();
    /**
     * Maps an RN name to its own interface-name counter map. Inner maps are emptied on upload but
     * never removed, so later records for a name reuse them.
     */
    private HashMap<String, HashMap<String, Integer>> rnCounts = new HashMap();
    /**
     * One ReentrantLock per RN name, created on first use by getRnLock.
     */
    private HashMap<String, ReentrantLock> rnLocks = new HashMap();
    /**
     * Guards both count maps together, so a record and a drain of either level never interleave.
     */
    private Object countLock = new byte[0];
    private ArrayList<STCommonAppInfo> multiValueInfos = null;
    /**
     * Guards multiValueInfos for both adding and draining.
     */
    private Object multiValueLock = new byte[0];
    /**
     * Common content page views keyed by the seven-field key built in commContentPvStat. The
     * constructor creates the map, so it is never null once the singleton exists.
     */
    private HashMap<String, CommContentPV> commContentPvs = null;
    private Object commContentLock = new byte[0];
    /**
     * Generic events waiting for uploadCommData; created lazily under commDataLock.
     */
    private ArrayList<CommStatData> commDataList = null;
    private Object commDataLock = new byte[0];
    /**
     * Start time in milliseconds as a decimal string, empty until setLoginTime or an exiting
     * upload sets it. It is stamped on every uploaded map and must be non-empty before page views
     * can be recorded.
     */
    String loginTime = "";
    /**
     * Set from the first URL entry in entryStat; together with loginTime it gates page-view
     * recording and is part of each page-view cache key.
     */
    String entryType = "";
    /**
     * Page views that arrived before loginTime and entryType were both set; guarded by pvLock and
     * released by notifyPendingPvs.
     */
    private ArrayList<PvRecord> pendingPvs = null;
    private Object pvLock = new Object();
    /**
     * Guards cachedDomainPvs only; code paths holding pvLock take this lock inside it, never the
     * reverse.
     */
    private Object cachePvLock = new Object();
    /**
     * Merged page views keyed by PvRecord.cacheKey, each holding an accumulated count.
     */
    private HashMap<String, PvRecord> cachedDomainPvs = new HashMap<>();
    /**
     * Number of page views cached since the last uploadCachedPvs; statPvRecord uploads once it
     * passes 10, and uploadCachedPvs resets it.
     */
    private int cachePvCount = 0;
    /**
     * Records added by any recording method since the last uploadAll. It is shared by every store
     * and read and written without a lock.
     */
    int statCount = 0;
    /**
     * The upload runnable; scheduleUploadTimer posts it only while this field is null.
     */
    private Runnable beaconTimer = null;
    /**
     * Supplies status maps for uploadStatusStats; while null, no status data is sent.
     */
    private IStatusProtocolProvider statusProvider = null;
    // Message 2016 triggers a deferred upload while the browser process is not active
    private Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunLongTime()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2016) {
                // Runs on the long-running looper thread: a full drain of every store, then an
                // asynchronous flush of the uploader's own buffer.
                BeaconStatManager.this.uploadAll(false);
                BeaconUploader.getInstance().flushDataAsync();
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that happen exactly once.
     */
    private static final class InstanceHolder {
        private static final BeaconStatManager INSTANCE = new BeaconStatManager();
    }

    public static BeaconStatManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only commContentPvs is built eagerly; the other stores are created on their first record.
     */
    private BeaconStatManager() {
        synchronized (this.commContentLock) {
            this.commContentPvs = new HashMap<>();
        }
        LogUtils.d("BeaconStatManager", "******init*******");
    }

    /**
     * Must be called before status data can be sent; uploadStatusStats checks this provider on
     * each call.
     */
    public void setStatusProtocolProvider(IStatusProtocolProvider statusProvider2) {
        LogUtils.d("BeaconStatManager", "setStatusProtocalProvider succ");
        this.statusProvider = statusProvider2;
    }

    /**
     * Starts the delayed upload timer, but only inside the browser process.
     */
    public void start() {
        startTimerIfMttProcess();
    }

    /**
     * Outside the browser process, no timer is scheduled, so data leaves only through explicit
     * uploads, the 250-record threshold or the deferred message.
     */
    private void startTimerIfMttProcess() {
        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            LogUtils.d("BeaconStatManager", "This is NOT MTT Process, do not start timer");
            return;
        }
        // Removes any pending run of the timer before trying to schedule.
        cancelBeaconTimer();
        scheduleUploadTimer();
    }

    /**
     * Builds and posts the runnable once. When it fires it sends counters (level 2 then 1),
     * generic events and status data (level 2 then 1), then forces the uploader to send. RN
     * counters, cached page views, multi-value records and content page views are not part of this
     * run.
     */
    private void scheduleUploadTimer() {
        if (this.beaconTimer != null) {
            LogUtils.d("BeaconStatManager", "upload Timer already executed");
            return;
        }
        LogUtils.d("BeaconStatManager", "startBeaconTimer begins");
        this.beaconTimer = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("BeaconStatManager", "upload timer begins");
                BeaconStatManager.this.uploadCountStats(2);
                BeaconStatManager.this.uploadCountStats(1);
                BeaconStatManager.this.uploadCommData();
                BeaconStatManager.this.uploadStatusStats(2);
                BeaconStatManager.this.uploadStatusStats(1);
                BeaconUploader.getInstance().forceUpload();
            }
        };
        // 20000 ms, so the first timed upload happens 20 seconds after scheduling.
        TaskRunner.getInstance().postDelayed(this.beaconTimer, 20000L);
    }

    /**
     * Non-exit upload, so the drain runs on StatExecutor instead of the caller's thread.
     */
    public void requestUpload() {
        upload(false);
    }

    /**
     * A full upload makes any pending deferred message redundant, so it is removed first in both
     * modes.
     */
    public void upload(final boolean exit) {
        this.handler.removeMessages(2016);
        // On exit, data must still carry a login time; setLoginTime also releases pending page
        // views and may try to start the timer.
        if (exit && TextUtils.isEmpty(this.loginTime)) {
            LogUtils.d("BeaconStatManager", "this is exit, but loginTime is not set yet, set to current");
            setLoginTime(System.currentTimeMillis());
        }
        // On exit, everything is drained on the calling thread so it is handed to the uploader
        // before the process goes away.
        if (exit) {
            cancelBeaconTimer();
            uploadAll(exit);
            LogUtils.d("BeaconStatManager", "is Exiting now, upload data directly");
            return;
        }
        // Off-thread path: the caller returns at once and the drain runs later on the stat
        // executor.
        StatExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("BeaconStatManager", "upload data in thread");
                BeaconStatManager.this.uploadAll(exit);
            }
        });
    }

    /**
     * statCount is reset before draining, so records added during the drain count toward the next
     * threshold. The order is counters by level, RN counters, cached page views, multi-value
     * records, content page views, generic events, then status data. Always returns true.
     */
    boolean uploadAll(boolean exit) {
        this.statCount = 0;
        uploadCountStats(2);
        uploadCountStats(1);
        uploadRnStats();
        uploadCachedPvs();
        uploadMultiValueStats();
        uploadCommContentPvs();
        uploadCommData();
        uploadStatusStats(2);
        uploadStatusStats(1);
        return true;
    }

    /**
     * A new key stores count as given; an existing key adds count when isAdd is true, else
     * replaces it. Example: previous 3, count 2 gives 5 with isAdd and 2 without.
     */
    public void userBehaviorStat(String interfaceName, int count, boolean isAdd, int level) {
        if (TextUtils.isEmpty(interfaceName)) {
            LogUtils.d("BeaconStatManager", "user behavior stat, pv is null, ignore");
            return;
        }
        // The lookup and put must happen together under countLock, or a concurrent drain could
        // clear the map between them and lose the sum.
        synchronized (this.countLock) {
            HashMap<String, Integer> counts = getCountMap(level);
            Integer prev = counts.get(interfaceName);
            if (prev == null) {
                counts.put(interfaceName, Integer.valueOf(count));
            } else {
                counts.put(interfaceName, Integer.valueOf(isAdd ? prev.intValue() + count : count));
            }
            LogUtils.d("BeaconStatManager", "统计埋点:  " + interfaceName + ", level=" + count + ", count=" + counts.get(interfaceName));
        }
        // Post-increment: i is the value before this record, so the upload is requested when i is
        // 250, the 251st record since the last uploadAll, and again on each later record until a
        // drain resets it.
        int i = this.statCount;
        this.statCount = i + 1;
        if (i >= 250) {
            LogUtils.d("BeaconStatManager", "统计埋点  reach the max stat count, send to beacon, count= " + this.statCount + ",max count=250");
            requestUpload();
        } else if (!isMttProcessActive()) {
            LogUtils.d("BeaconStatManager", "统计埋点  MTT Process NOT Active, schedule task, count = " + this.statCount);
            this.handler.removeMessages(2016);
            this.handler.sendEmptyMessageDelayed(2016, 30000);
        } else {
            LogUtils.d("BeaconStatManager", "统计埋点  MTT Process IS Active, NOT reach the max stat, count = " + this.statCount);
        }
    }

    /**
     * Active only when an extra report provider exists and reports state 0; with no provider, the
     * process counts as not active.
     */
    boolean isMttProcessActive() {
        ReporterFactory.IExtraReportProvider extraReportProvider = ReporterFactory.getExtraReportProvider();
        return extraReportProvider != null && extraReportProvider.getProcessState() == 0;
    }

    /**
     * Level 1 selects its own map; any other value, including 0 and 2, selects the default map.
     * Callers hold countLock.
     */
    private HashMap<String, Integer> getCountMap(int level) {
        switch (level) {
            case 1:
                if (this.levelOneCounts == null) {
                    this.levelOneCounts = new HashMap<>();
                }
                return this.levelOneCounts;
            default:
                if (this.defaultCounts == null) {
                    this.defaultCounts = new HashMap<>();
                }
                return this.defaultCounts;
        }
    }

    /**
     * The list is created before the null check, so even a null call leaves an empty list behind.
     * Null records are otherwise ignored.
     */
    public void multiValueStat(STCommonAppInfo stat) {
        synchronized (this.multiValueLock) {
            if (this.multiValueInfos == null) {
                this.multiValueInfos = new ArrayList<>();
            }
            if (stat == null) {
                LogUtils.d("BeaconStatManager", "统计埋点: userBehaviorStatisticsForMultiValue 数据为空，忽略 ");
                return;
            }
            this.multiValueInfos.add(stat);
            LogUtils.d("BeaconStatManager", "多值统计埋点:  " + stat.name + ", value=" + stat.values.toString());
        }
        // Same 251st-record threshold as userBehaviorStat, but no deferred message is scheduled
        // here.
        int i = this.statCount;
        this.statCount = i + 1;
        if (i >= 250) {
            LogUtils.d("BeaconStatManager", "统计埋点  reach the max stat count, send to beacon, count= " + this.statCount + ",max count=250");
            requestUpload();
        }
    }

    /**
     * Walks the list from the last index down, appending "name,v1,v2;" per record. A chunk is sent
     * once it reaches 512 characters or index 0 is reached, and the indexes from start down to end
     * are then removed. Example: three short records at 0..2 build one string from indexes 2, 1,
     * 0; at index 0 it is sent and all three are removed.
     */
    private boolean uploadMultiValueStats() {
        LogUtils.d("BeaconStatManager", "==================上报多值计数类埋点开始=======================");
        synchronized (this.multiValueLock) {
            if (this.multiValueInfos != null && this.multiValueInfos.size() > 0) {
                LogUtils.d("BeaconStatManager", "多值计数类埋点数据不为空，需要上报");
                // start marks the highest index of the chunk being built and end the index being
                // read; both begin at the last element.
                int start = this.multiValueInfos.size() - 1;
                int end = this.multiValueInfos.size() - 1;
                StringBuilder builder = null;
                while (true) {
                    int end2 = end;
                    int start2 = start;
                    if (end2 < 0) {
                        break;
                    }
                    if (builder == null) {
                        builder = new StringBuilder();
                    }
                    STCommonAppInfo tmp = this.multiValueInfos.get(end2);
                    if (tmp != null && tmp.values.size() != 0) {
                        builder.append(tmp.name);
                        for (int i = 0; i < tmp.values.size(); i++) {
                            builder.append(",").append(tmp.values.get(i));
                        }
                        builder.append(";");
                        // The length check comes after appending, so a chunk can exceed 512
                        // characters by up to one record.
                        if (builder.length() >= 512 || end2 == 0) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("protocal", builder.toString());
                            map.put("loginTime", this.loginTime);
                            LogUtils.d("BeaconStatManager", "多值计数类埋点数据:" + builder.toString());
                            BeaconUploader.getInstance().reportEvent("MTT_STAT_PROTOCOL", map);
                            LogUtils.d("BeaconStatManager", "多值计数类埋点数据成功");
                            int i2 = start2;
                            // Removing from the highest index down keeps the lower indexes still
                            // to be read pointing at the same records.
                            while (i2 >= end2) {
                                this.multiValueInfos.remove(i2);
                                i2--;
                            }
                            // A fresh builder is created for the next chunk, which starts just
                            // below the removed range.
                            builder = null;
                            end = end2 - 1;
                            start = end2 - 1;
                        } else {
                            end = end2 - 1;
                            start = start2;
                        }
                    } else {
                        LogUtils.d("BeaconStatManager", "多值计数类埋点数据内部数据为null或者没有数据，奇葩，看之前的统计log");
                        end = end2 - 1;
                        start = start2;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Turns a counter map into strings of "key,value;" pairs, closing a chunk once it reaches 512
     * characters or the last entry is added. Example: {a=1, b=2} gives one chunk "a,1;b,2;". An
     * empty or null map gives an empty list, and chunk order follows HashMap iteration.
     */
    private ArrayList<String> buildProtocolList(HashMap<String, Integer> hashMap) {
        ArrayList<String> protocols = new ArrayList<>();
        if (hashMap == null || hashMap.isEmpty()) {
            return protocols;
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
            count++;
            builder.append(entry.getKey()).append(",");
            builder.append(entry.getValue().toString()).append(";");
            if (builder.length() >= 512 || count == hashMap.size()) {
                LogUtils.d("BeaconStatManager", "计数类埋点数据长度大于512或者没有数据了，存储");
                protocols.add(builder.toString());
                builder.delete(0, builder.length());
            }
        }
        return protocols;
    }

    /**
     * Drains the map for one level and sends each chunk as its own MTT_STAT_PROTOCOL event with
     * loginTime attached. Level 1 uses the real-time flag and all others do not.
     */
    void uploadCountStats(int level) {
        boolean isRealTime = false;
        LogUtils.d("BeaconStatManager", "==================上报计数类埋点开始  level=" + level + "=======================");
        ArrayList<String> counts = new ArrayList<>();
        synchronized (this.countLock) {
            HashMap<String, Integer> hashMap = getCountMap(level);
            if (hashMap == null || hashMap.isEmpty()) {
                LogUtils.d("BeaconStatManager", "计数类埋点数据为空，不需要上报");
                return;
            }
            LogUtils.d("BeaconStatManager", "计数类埋点数据不为空，需要上报");
            counts = buildProtocolList(hashMap);
            // Clearing inside the lock, right after building the chunks, keeps records made after
            // this point for the next upload. Sending happens outside the lock so recording is not
            // blocked on the uploader.
            hashMap.clear();
        }
        if (level == 1) {
            isRealTime = true;
        }
        for (int i = 0; i < counts.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("protocal", counts.get(i));
            map.put("loginTime", this.loginTime);
            BeaconUploader.getInstance().reportEventRealTime("MTT_STAT_PROTOCOL", map, isRealTime);
            LogUtils.d("BeaconStatManager", "计数类埋点数据上报成功, isRealTime=" + isRealTime + "， 数据为：" + counts.get(i));
        }
    }

    /**
     * Cancels the timer and shuts the uploader down; in-memory stores are not drained here.
     */
    public void shutdown() {
        cancelBeaconTimer();
        BeaconUploader.getInstance().shutDown();
    }

    /**
     * Removes the posted runnable if one was scheduled.
     */
    private void cancelBeaconTimer() {
        if (this.beaconTimer != null) {
            TaskRunner.getInstance().remove(this.beaconTimer);
        }
        LogUtils.d("BeaconStatManager", "cancelBeaconTimer complete");
    }

    /**
     * Asks the provider for the current status map at this level and sends it in 512-character
     * chunks, each as a real-time MTT_STAT_PROTOCOL event. Nothing is cleared here, since the
     * provider builds the map each time. Returns true only when a non-empty map was sent.
     */
    boolean uploadStatusStats(int level) {
        boolean ret = false;
        LogUtils.d("BeaconStatManager", "==================上报状态类埋点, level=" + level + "=======================");
        if (this.statusProvider == null) {
            LogUtils.d("BeaconStatManager", "==========没有设置数据提供器，不要上报状态类埋点, level=" + level + "===============");
        } else if (!this.statusProvider.canReport(level)) {
            LogUtils.d("BeaconStatManager", "==========这不是下饭视频主进程，不要上报状态类埋点, level=" + level + "===============");
        } else {
            HashMap<String, String> statusProtocol = this.statusProvider.getStatusProtocol(level);
            if (statusProtocol == null || statusProtocol.size() <= 0) {
                LogUtils.d("BeaconStatManager", "状态类埋点没有数据！！如果这是退出下饭视频的话，快点告诉jordan");
            } else {
                LogUtils.d("BeaconStatManager", "状态类埋点有数据！statusProtocol=" + statusProtocol.toString());
                ArrayList<String> counts = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                int count = 0;
                for (Map.Entry<String, String> entry : statusProtocol.entrySet()) {
                    count++;
                    builder.append(entry.getKey()).append(",");
                    builder.append(entry.getValue().toString()).append(";");
                    // Same chunking rule as buildProtocolList, applied to string values.
                    if (builder.length() >= 512 || count == statusProtocol.size()) {
                        LogUtils.d("BeaconStatManager", "状态类埋点数据长度大于512或者没有数据了，存储");
                        counts.add(builder.toString());
                        builder.delete(0, builder.length());
                    }
                }
                for (int i = 0; i < counts.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("protocal", counts.get(i));
                    map.put("loginTime", this.loginTime);
                    BeaconUploader.getInstance().reportEventRealTime("MTT_STAT_PROTOCOL", map, true);
                    LogUtils.d("BeaconStatManager", "状态类埋点数据上报成功， 数据为：" + counts.get(i));
                }
                LogUtils.d("BeaconStatManager", "状态类埋点数据全部上报成功");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * One page view or resource load. By default isResource is true, so a record counts as a page
     * view only when classified otherwise. count starts at 1 for merging and flow at -1.
     */
    class PvRecord {
        String domain;
        int flow;
        int count;
        String entryType;
        boolean isResource;
        String loginTime;
        String pvType;
        String url;

        PvRecord() {
            this.url = "";
            this.domain = "";
            this.pvType = "";
            this.isResource = true;
            this.flow = -1;
            this.loginTime = "";
            this.entryType = "";
            this.count = 1;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Valid only when url, domain, pvType, loginTime and entryType are all non-empty; flow,
         * count and isResource are not checked.
         */
        public boolean isValid() {
            return (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.domain) || TextUtils.isEmpty(this.pvType) || TextUtils.isEmpty(this.loginTime) || TextUtils.isEmpty(this.entryType)) ? false : true;
        }

        /**
         * Returns null for invalid records. url, flow and isResource are left out, and count goes
         * out as the decimal string "wappv".
         */
        public HashMap<String, String> toMap() {
            if (!isValid()) {
                return null;
            }
            HashMap<String, String> ret = new HashMap<>();
            ret.put("loginTime", this.loginTime);
            ret.put("entryType", this.entryType);
            ret.put("domain", this.domain);
            ret.put("wappv", "" + this.count);
            ret.put("pvtype", this.pvType);
            return ret;
        }

        // Uses the manager's current entry type rather than this record's own
        public String cacheKey() {
            // Example: loginTime "1000", entryType "3", domain "a.com" and pvType "web" give
            // "1000_3_a.com_web".
            return this.loginTime + "_" + BeaconStatManager.this.entryType + "_" + this.domain + "_" + this.pvType;
        }

        /**
         * Field-by-field copy into a new record; the strings are shared, which is harmless since
         * they are immutable.
         */
        public PvRecord copy() {
            PvRecord clone = new PvRecord();
            clone.url = this.url;
            clone.domain = this.domain;
            clone.pvType = this.pvType;
            clone.isResource = this.isResource;
            clone.flow = this.flow;
            clone.loginTime = this.loginTime;
            clone.entryType = this.entryType;
            clone.count = this.count;
            return clone;
        }
    }

    /**
     * The first record for a key is stored as the caller's own object, and later records add their
     * pv to it. Example: pv 2 then pv 3 for the same key leaves one stored record with pv 5.
     */
    public void commContentPvStat(CommContentPV commContentPV) {
        if (commContentPV == null) {
            LogUtils.d("BeaconStatManager", "统计 conmmcontent PV，参数为null，快点告诉jordan");
            return;
        }
        // Null fields appear as "null" in the key, so records that differ only in which field is
        // null can still merge.
        String key = commContentPV.appId + "_" + commContentPV.channel + "_" + commContentPV.contentType + "_" + commContentPV.contentId + "_" + commContentPV.source + "_" + commContentPV.scene + "_" + commContentPV.extra;
        synchronized (this.commContentLock) {
            CommContentPV hit = this.commContentPvs.get(key);
            if (hit == null) {
                this.commContentPvs.put(key, commContentPV);
            } else {
                // Only pv is summed; the other fields keep the values of the first record stored
                // under this key.
                hit.pv += commContentPV.pv;
            }
            LogUtils.d("BeaconStatManager", "统计 conmmcontent PV, key=" + key + ", pv=" + this.commContentPvs.get(key).pv);
        }
        // Same shared 251st-record threshold as the other recording methods.
        int i = this.statCount;
        this.statCount = i + 1;
        if (i >= 250) {
            LogUtils.d("BeaconStatManager", "statCommContentPV reach max stat count, send data to beacon. count=" + this.statCount + ", max count=250");
            requestUpload();
        }
    }

    /**
     * Under commContentLock, converts each stored record to a map, stamps loginTime, reports it as
     * MTT_STAT_NATIVE_CONTENT and finally clears the map. The lock is held while reporting, so
     * commContentPvStat waits until the upload ends. Always returns true.
     */
    private boolean uploadCommContentPvs() {
        LogUtils.d("BeaconStatManager", "===================上报  common content pv======================");
        synchronized (this.commContentLock) {
            if (this.commContentPvs == null || this.commContentPvs.size() <= 0) {
                LogUtils.d("BeaconStatManager", "mCommContentMap为空, return");
            } else {
                ArrayList<CommContentPV> pvList = new ArrayList<>(this.commContentPvs.values());
                if (pvList == null || pvList.size() <= 0) {
                    LogUtils.d("BeaconStatManager", "CommContent在转化为list的时候悲剧了, return");
                    this.commContentPvs.clear();
                } else {
                    for (int i = pvList.size() - 1; i >= 0; i--) {
                        CommContentPV pv = pvList.get(i);
                        if (pv != null) {
                            HashMap<String, String> map = CommContentConverter.convert(pv);
                            map.put("loginTime", this.loginTime);
                            BeaconUploader.getInstance().reportEvent("MTT_STAT_NATIVE_CONTENT", map);
                            // Rebuilds the key in the same format as commContentPvStat so the log
                            // can look up the stored total; the two formats must stay identical.
                            String key = pv.appId + "_" + pv.channel + "_" + pv.contentType + "_" + pv.contentId + "_" + pv.source + "_" + pv.scene + "_" + pv.extra;
                            LogUtils.d("BeaconStatManager", "上报通用类pv成功, key=" + key + ", pv=" + this.commContentPvs.get(key).pv);
                            pvList.remove(i);
                        }
                    }
                    this.commContentPvs.clear();
                    LogUtils.d("BeaconStatManager", "上报通用类pv,全部成功");
                }
            }
            return true;
        }
    }

    /**
     * Stores the record itself, and its params are read again at upload time. The list is created
     * before the empty check, and records with no params are dropped.
     */
    public void commDataStat(CommStatData statData) {
        if (statData == null) {
            LogUtils.d("BeaconStatManager", "stat comm data, param empty");
            return;
        }
        synchronized (this.commDataLock) {
            if (this.commDataList == null) {
                this.commDataList = new ArrayList<>();
            }
            HashMap<String, String> map = statData.getParams();
            if (map.size() <= 0) {
                LogUtils.d("BeaconStatManager", "stat comm data, map empty");
                return;
            }
            LogUtils.d("BeaconStatManager", "stat comm data, map =" + map.toString());
            this.commDataList.add(statData);
        }
        int i = this.statCount;
        this.statCount = i + 1;
        if (i >= 250) {
            LogUtils.d("BeaconStatManager", "statCommData reach max stat count, send data to beacon. count=" + this.statCount + ", max count=250");
            requestUpload();
        }
    }

    /**
     * Walks the list from the end, reporting each record under its own event name with loginTime
     * added and then removing it; null records or records with null params are just removed. If a
     * report throws, the loop stops and the records below that index stay for the next call.
     */
    void uploadCommData() {
        LogUtils.d("BeaconStatManager", "=============上报通用数据到灯塔==============");
        synchronized (this.commDataLock) {
            if (this.commDataList == null || this.commDataList.size() <= 0) {
                LogUtils.d("BeaconStatManager", "uploadCommDataToBeacon, param empty");
            } else {
                try {
                    for (int i = this.commDataList.size() - 1; i >= 0; i--) {
                        CommStatData statData = this.commDataList.get(i);
                        if (statData == null) {
                            this.commDataList.remove(i);
                        } else {
                            HashMap<String, String> map = statData.getParams();
                            if (map == null) {
                                this.commDataList.remove(i);
                            } else {
                                map.put("loginTime", this.loginTime);
                                BeaconUploader.getInstance().reportEvent(statData.eventName, map);
                                LogUtils.d("BeaconStatManager", "uploadCommDataToBeacon success");
                                this.commDataList.remove(i);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                LogUtils.d("BeaconStatManager", "uploadCommDataToBeacon all success");
            }
        }
    }

    /**
     * The queued full upload runs on the executor, while the three status levels are sent right
     * away on the caller's thread.
     */
    public void flushAll() {
        requestUpload();
        uploadStatusStats(0);
        uploadStatusStats(1);
        uploadStatusStats(2);
    }

    /**
     * Sends only level-0 status, which neither uploadAll nor the timer sends.
     */
    public void flushStatusStats() {
        uploadStatusStats(0);
    }

    /**
     * Stores the start time as a decimal string, for example 1500 becomes "1500". Pending page
     * views are released under the same pvLock, so no statPv call can slip in between. Errors from
     * starting the timer are caught and printed.
     */
    public void setLoginTime(long nStartTime) {
        synchronized (this.pvLock) {
            this.loginTime = "" + nStartTime;
            LogUtils.d("TAG_DEBUG_PV", "set user start time=" + this.loginTime);
            notifyPendingPvs();
        }
        try {
            startTimerIfMttProcess();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until both loginTime and entryType are set. Each queued record then gets any
     * empty fields filled and goes through statPvRecord, and the queue is cleared. pvLock is
     * reentrant here, since setLoginTime already holds it.
     */
    void notifyPendingPvs() {
        synchronized (this.pvLock) {
            LogUtils.d("TAG_DEBUG_PV", "notifyPendingPv called");
            if (!canStatPv() || this.pendingPvs == null || this.pendingPvs.size() <= 0) {
                LogUtils.d("TAG_DEBUG_PV", "notify pending pvs, but pending is null or can not upload now, ignore");
            } else {
                for (int i = 0; i < this.pendingPvs.size(); i++) {
                    LogUtils.d("TAG_DEBUG_PV", "notifyPendingPv: domain=" + this.pendingPvs.get(i).domain);
                    PvRecord pvRecord = this.pendingPvs.get(i);
                    fillPvDefaults(pvRecord);
                    statPvRecord(pvRecord);
                }
                this.pendingPvs.clear();
            }
        }
    }

    /**
     * Fills only empty fields, so values already set on a record are kept. Both values are copied
     * from the manager's current state.
     */
    private void fillPvDefaults(PvRecord pvRecord) {
        LogUtils.d("TAG_DEBUG_PV", "makeValidPv called");
        if (pvRecord != null && canStatPv()) {
            if (TextUtils.isEmpty(pvRecord.entryType)) {
                LogUtils.d("TAG_DEBUG_PV", "makeValidPv: entryType is empty, make it as " + this.entryType);
                pvRecord.entryType = new String(this.entryType);
            }
            if (TextUtils.isEmpty(pvRecord.loginTime)) {
                LogUtils.d("TAG_DEBUG_PV", "makeValidPv: mstrLoginTime is empty, make it as " + this.loginTime);
                pvRecord.loginTime = new String(this.loginTime);
            }
        }
    }

    /**
     * Throws, and is caught below, when urlPvs is null or empty. In that case entryType keeps
     * its old value. Once an entry type is known, the pending page views are released.
     */
    public void entryStat(ETPV data) {
        if (data != null) {
            try {
                // Reading urlPvs.get(0) happens before the map is built, so a failure there skips
                // both the entry event and the release of pending page views.
                String url2 = data.refer;
                String pkgName = data.packageName;
                // The first URL entry's fromWhere, turned into a string, becomes the manager-wide
                // entry type.
                this.entryType = "" + data.urlPvs.get(0).fromWhere;
                if (!TextUtils.isEmpty(this.entryType)) {
                    HashMap<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(pkgName)) {
                        map.put("appid", pkgName);
                    }
                    map.put("entryType", this.entryType);
                    map.put("url", url2);
                    map.put("loginTime", this.loginTime);
                    LogUtils.d("TAG_DEBUG_PV", "stat enter: " + map);
                    // Sent with the real-time flag; loginTime may still be empty if setLoginTime
                    // has not run yet.
                    BeaconUploader.getInstance().reportEventRealTime("MTT_STAT_ENTRY", map, true);
                    // A newly set entry type may complete the condition checked by canStatPv, so
                    // queued page views are released here.
                    notifyPendingPvs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Classifies one network load and passes it to statPv. Flow is the sum of both byte counts. A
     * load counts as a page view only with status 200 and a MIME type: if the caller marks it a
     * resource, an HTML-like type makes it a page; otherwise only JSON of at least 51200 bytes
     * does. Example: isResource false, application/json, flow 60000 gives a page with pvType
     * "json".
     */
    public void reportNativeMetrics(String url, long flow, long flowCompress, int statuscode, String mimeType, boolean isResource, int usedCache) {
        String domain;
        LogUtils.d("TAG_DEBUG_PV", "report metrics");
        if (TextUtils.isEmpty(url)) {
            LogUtils.d("TAG_DEBUG_PV", "report metrics, url==null");
            return;
        }
        String strQbUrlDomain = QBUrlUtils.getQbUrlDomain(url);
        LogUtils.d("NativePV", "qbUrlDomain=" + strQbUrlDomain + ", url = " + url);
        if (!TextUtils.isEmpty(strQbUrlDomain) && strQbUrlDomain.startsWith("qb://home")) {
            LogUtils.d("NativePV", "ignore qb home");
            return;
        }
        // The special domain from getQbUrlDomain wins; otherwise the ordinary URL domain is used.
        if (strQbUrlDomain != null) {
            domain = strQbUrlDomain;
        } else {
            domain = QBUrlUtils.getDomain(url);
        }
        if (TextUtils.isEmpty(domain)) {
            LogUtils.d("TAG_DEBUG_PV", "report metrics, domain==null");
            return;
        }
        // The long sum is narrowed to int, so totals above Integer.MAX_VALUE wrap around.
        int flowInt = (int) (flow + flowCompress);
        boolean newIsResource = true;
        // pvType starts as "native" or "web" and may be replaced below by "json" or "cache".
        String pvType2 = QBUrlUtils.isNativeUrl(url) ? "native" : "web";
        if (statuscode == 200 && !TextUtils.isEmpty(mimeType)) {
            if (isResource) {
                if (mimeType.contains("text/vnd.wap.wml") || mimeType.contains("application/xhtml+xml") || mimeType.contains("application/vnd.wap.xhtml+xml") || mimeType.contains("text/html")) {
                    newIsResource = false;
                }
            } else if ((mimeType.contains("text/json") || mimeType.contains("application/json")) && flowInt >= 51200) {
                newIsResource = false;
            }
            // Any successful JSON response gets pvType "json", even when it stays a resource.
            if (mimeType.contains("text/json") || mimeType.contains("application/json")) {
                pvType2 = "json";
            }
        } else {
            newIsResource = true;
        }
        // A cache hit zeroes the flow and sets pvType "cache", but leaves the resource decision
        // unchanged.
        if (usedCache != 0) {
            flowInt = 0;
            pvType2 = "cache";
        }
        LogUtils.d("TAG_DEBUG_PV", "=========================new pv====================================================");
        LogUtils.d("TAG_DEBUG_PV", "domain=" + domain + ", flow=" + flowInt + ", isRes=" + newIsResource + ", pvType=" + pvType2);
        PvRecord pv = new PvRecord();
        pv.url = url;
        pv.domain = domain;
        pv.pvType = pvType2;
        pv.isResource = newIsResource;
        pv.flow = flowInt;
        statPv(pv);
        LogUtils.d("TAG_DEBUG_PV", "=========================new pv end====================================================");
        // Counted toward the shared 251st-record threshold even if the record is later dropped as
        // a resource.
        int i = this.statCount;
        this.statCount = i + 1;
        if (i >= 250) {
            LogUtils.d("BeaconStatManager", "onReportMetrics reach max stat count, send to beacon. count=" + this.statCount + ", max count=250");
            requestUpload();
        }
    }

    /**
     * Records without a URL are ignored. Until both loginTime and entryType are set, records are
     * queued; after that they are stamped with the current values.
     */
    public void statPv(PvRecord pvRecord) {
        // Queued records keep empty loginTime and entryType until fillPvDefaults fills them. Once
        // both are known, the record's own values are overwritten with the manager's current ones.
        if (pvRecord != null && !TextUtils.isEmpty(pvRecord.url)) {
            synchronized (this.pvLock) {
                if (!canStatPv()) {
                    if (this.pendingPvs == null) {
                        this.pendingPvs = new ArrayList<>();
                    }
                    this.pendingPvs.add(pvRecord);
                } else {
                    pvRecord.loginTime = this.loginTime;
                    pvRecord.entryType = this.entryType;
                    statPvRecord(pvRecord);
                }
            }
        }
    }

    /**
     * True only when loginTime and entryType are both non-empty.
     */
    private boolean canStatPv() {
        boolean result = false;
        LogUtils.d("TAG_DEBUG_PV", "can stat pv now? loginTime=" + this.loginTime + ", mstrEntryType=" + this.entryType);
        if (!TextUtils.isEmpty(this.loginTime) && !TextUtils.isEmpty(this.entryType)) {
            result = true;
        }
        return result;
    }

    /**
     * Invalid records and resources are dropped; page views are merged into the cache.
     * cachePvCount is post-incremented, so the upload runs when its old value is 11, the 12th
     * cached record since the last upload. Callers hold pvLock, and cachePv takes cachePvLock
     * inside it.
     */
    private void statPvRecord(PvRecord pvRecord) {
        if (pvRecord == null || !pvRecord.isValid()) {
            LogUtils.d("TAG_DEBUG_PV", "statPV: entry.isValidate()=FALSE");
        } else if (pvRecord.isResource) {
            LogUtils.d("TAG_DEBUG_PV", "statPV: this is res pv, ignore pv stat");
        } else {
            cachePv(pvRecord);
            int i = this.cachePvCount;
            this.cachePvCount = i + 1;
            if (i > 10) {
                LogUtils.d("DEBUG_CACHE_UPLOAD_PV", "cache PV has reached max time, do report");
                uploadCachedPvs();
            }
        }
    }

    /**
     * The first record for a key is stored as is; later ones only increase its count, so their url
     * and flow are not kept. Example: three views of "a.com" as web in one session yield one
     * record with count 3.
     */
    private void cachePv(PvRecord pvRecord) {
        if (pvRecord == null || !pvRecord.isValid()) {
            LogUtils.d("DEBUG_CACHE_UPLOAD_PV", "cachePvOrUpload: pv is null or invalid");
            return;
        }
        synchronized (this.cachePvLock) {
            // The key is computed from entryType at call time, so a change of entry type starts
            // new cache entries.
            PvRecord prevPv = this.cachedDomainPvs.get(pvRecord.cacheKey());
            if (prevPv != null) {
                prevPv.count++;
                LogUtils.d("DEBUG_CACHE_UPLOAD_PV", "cacheDomainPv: prev pv is available, increase mPV, prev = " + pvRecord.cacheKey());
            } else {
                this.cachedDomainPvs.put(pvRecord.cacheKey(), pvRecord);
                LogUtils.d("DEBUG_CACHE_UPLOAD_PV", "cacheDomainPv: NO Prev PV, put in cache: " + pvRecord.cacheKey());
            }
        }
    }

    /**
     * Takes a snapshot and clears the cache under cachePvLock, then sends each record outside the
     * lock as a non-real-time MTT_STAT_PV event. The counter resets even when there is nothing to
     * send.
     */
    private void uploadCachedPvs() {
        List<PvRecord> pvRecords = null;
        LogUtils.d("DEBUG_CACHE_UPLOAD_PV", "uploadCacheDomainPv begins ");
        synchronized (this.cachePvLock) {
            if (!this.cachedDomainPvs.isEmpty()) {
                pvRecords = new ArrayList<>(this.cachedDomainPvs.values());
                this.cachedDomainPvs.clear();
            }
        }
        this.cachePvCount = 0;
        if (pvRecords == null || pvRecords.isEmpty()) {
            LogUtils.d("DEBUG_CACHE_UPLOAD_PV", "uploadCacheDomainPv begins, but there is no pv data");
            return;
        }
        for (PvRecord pvRecord : pvRecords) {
            if (pvRecord != null) {
                LogUtils.d("DEBUG_CACHE_UPLOAD_PV", "upload pv: " + pvRecord.toMap());
                // toMap cannot return null here, since cachePv stores only valid records.
                BeaconUploader.getInstance().reportEventRealTime("MTT_STAT_PV", pvRecord.toMap(), false);
            }
        }
    }

    /**
     * The level argument is used as the amount to add or set. With no name, it falls back to
     * userBehaviorStat at level 2, passing level as the count. Otherwise the name's own map is
     * updated under that name's lock, using the same add-or-replace rule as userBehaviorStat.
     */
    protected void rnUserBehaviorStat(String interfaceName, int level, boolean add, String name) {
        if (TextUtils.isEmpty(interfaceName)) {
            LogUtils.d("BeaconStatManager", "userBehaviorStatisticsForRN: RN user behavior stat, pv is null, ignore");
        } else if (TextUtils.isEmpty(name)) {
            LogUtils.d("BeaconStatManager", "userBehaviorStatisticsForRN: rnKey is null, use normal userbehavior");
            userBehaviorStat(interfaceName, level, add, 2);
        } else {
            // The lookup runs without rnCountsLock, and only the insert of a new map is locked.
            HashMap<String, Integer> rnCount = this.rnCounts.get(name);
            if (rnCount == null) {
                rnCount = new HashMap<>();
                synchronized (this.rnCountsLock) {
                    this.rnCounts.put(name, rnCount);
                }
            }
            ReentrantLock lock = getRnLock(name);
            try {
                // The per-name lock keeps this update from interleaving with uploadRnStats
                // clearing the same map.
                lock.lock();
                Integer prev = rnCount.get(interfaceName);
                if (prev == null) {
                    rnCount.put(interfaceName, Integer.valueOf(level));
                } else {
                    rnCount.put(interfaceName, Integer.valueOf(add ? prev.intValue() + level : level));
                }
                LogUtils.d("BeaconStatManager", "统计埋点:  " + interfaceName + ", level=" + level + ", count=" + rnCount.get(interfaceName) + ", rnKey=" + name);
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                lock.unlock();
            }
            // Counted toward the shared threshold only on this path; the fallback path is counted
            // inside userBehaviorStat.
            int i = this.statCount;
            this.statCount = i + 1;
            if (i >= 250) {
                LogUtils.d("BeaconStatManager", "统计埋点  reach the max stat count, send to beacon, count= " + this.statCount + ",max count=250");
                requestUpload();
            }
        }
    }

    /**
     * Returns the stored lock for a name, creating and storing one on first request; later calls
     * for the same name get the same lock.
     */
    private ReentrantLock getRnLock(String key) {
        ReentrantLock lock = this.rnLocks.get(key);
        if (lock != null) {
            return lock;
        }
        ReentrantLock lock2 = new ReentrantLock();
        this.rnLocks.put(key, lock2);
        return lock2;
    }

    /**
     * Copies the names under rnCountsLock, then, for each non-empty name, builds chunks and clears
     * its map under that name's lock. Each chunk is sent outside the lock as a non-real-time
     * MTT_STAT_PROTOCOL_RN event, with the name in "rn_info" and loginTime attached.
     */
    void uploadRnStats() {
        LogUtils.d("BeaconStatManager", "==================上报 RN的计数类埋点开始=======================");
        Set<String> statKeys = this.rnCounts.keySet();
        if (statKeys == null || statKeys.isEmpty()) {
            LogUtils.d("BeaconStatManager", "uploadRNProtocolsToBeacon: RN的计数类埋点数据为空，不需要上报");
            return;
        }
        Set<String> rnKeys = new HashSet<>();
        synchronized (this.rnCountsLock) {
            // Iterating a copy lets new names be added while the upload runs; names added after
            // this point wait for the next upload.
            rnKeys.addAll(statKeys);
        }
        for (String rnKey : rnKeys) {
            if (!TextUtils.isEmpty(rnKey)) {
                ArrayList<String> data = new ArrayList<>();
                ReentrantLock lock = getRnLock(rnKey);
                try {
                    lock.lock();
                    HashMap<String, Integer> rnCount = this.rnCounts.get(rnKey);
                    if (rnCount != null && !rnCount.isEmpty()) {
                        LogUtils.d("BeaconStatManager", "uploadRNProtocolsToBeacon: RN计数类埋点数据不为空，需要上报, oneRnKey=" + rnKey);
                        data = buildProtocolList(rnCount);
                        // Clearing right after building the chunks means counts recorded after the
                        // lock is released go to the next upload.
                        rnCount.clear();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.d("BeaconStatManager", "uploadRNProtocolsToBeacon:  出bug了，赶紧看下：e=" + e.getMessage());
                } finally {
                    lock.unlock();
                }
                for (int i = 0; i < data.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("protocal", data.get(i));
                    map.put("loginTime", this.loginTime);
                    map.put("rn_info", rnKey);
                    BeaconUploader.getInstance().reportEventRealTime("MTT_STAT_PROTOCOL_RN", map, false);
                    LogUtils.d("BeaconStatManager", "RN计数类埋点数据上报成功, rn_info=" + rnKey + "， 数据为：" + data.get(i));
                }
            }
        }
    }
}
