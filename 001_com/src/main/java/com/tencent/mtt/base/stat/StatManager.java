/*
 * StatManager is a process-wide singleton that turns app statistics into calls on a reporter or on
 * BeaconUploader. Typed payloads go through their own StatActionWrapper. These payloads are
 * user-behaviour keys, metrics, entry page views, common stat data and login or boot types. Each
 * submit first picks the reporter lazily: StatDispatcher inside the browser process, StatClient
 * elsewhere. It then sends the payload on the caller's thread in the browser process, or on
 * StatExecutor otherwise. Beacon events skip the wrappers and go to BeaconUploader after a
 * forbidden-event check; common beacon events are first flattened into one key=value string. An
 * optional extra reporter from ReporterFactory receives page ids, app state, count events and unit
 * timing, and application state changes drive flushes and start-time marks.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;
import MTT.URLPV;

import android.content.Context;
import android.text.TextUtils;

import com.taf.JceUtil;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QuaExtendInfo;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.MTT.StatMetrics;
import com.tencent.mtt.base.stat.MTT.UserBehaviorStatData;
import com.tencent.mtt.base.stat.support.StatCache;
import com.tencent.mtt.base.stat.executor.StatExecutor;
import com.tencent.mtt.base.stat.interfaces.ReporterFactory;
import com.tencent.mtt.base.stat.interfaces.StatEventSink;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.external.beacon.BeaconUploader.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatManager {

    private final String TAG = "StatManager";
    /**
     * Guards the one-time choice of reporter in initReporter; reporter stays null until the first
     * submit, flush, upload or start-time call.
     */
    Object initLock;
    StatDataSink reporter;
    Context appContext;
    /**
     * Each wrapper binds one payload type to one reporter call; all are built in the constructor,
     * so submit never sees a null wrapper.
     */
    StatActionWrapper<UserBehaviorStatData> userBehaviorWrapper;
    StatActionWrapper<STCommonAppInfo> appInfoWrapper;
    StatActionWrapper<StatMetrics> metricsWrapper;
    StatActionWrapper<CommContentPV> contentPvWrapper;
    StatActionWrapper<Integer> intWrapper;
    StatActionWrapper<ETPV> etpvWrapper;
    StatActionWrapper<CommStatData> commStatWrapper;
    /**
     * Filled lazily by normalizeFileType; keys and values are identical, so only membership
     * matters.
     */
    private HashMap<String, String> fileTypes;
    StatActionWrapper<CommStatData> commStatFieldsWrapper;
    /**
     * Guards the lazy lookup of extraReporter, separately from initLock.
     */
    private Object reporterLock;
    /**
     * Stays null when ReporterFactory has no provider, and every extra-reporter call is then
     * skipped; while null, each getExtraReporter call repeats the lookup.
     */
    private StatEventSink extraReporter;
    /**
     * Starts at 0 and changes only through setCurrentPageId; statEnter forwards its page id to the
     * extra reporter without updating this field.
     */
    private int currentPageId;

    private StatManager() {
        initLock = new Object();
        reporter = null;
        appContext = null;
        userBehaviorWrapper = null;
        appInfoWrapper = null;
        metricsWrapper = null;
        contentPvWrapper = null;
        intWrapper = null;
        etpvWrapper = null;
        commStatWrapper = null;
        fileTypes = new HashMap<String, String>();
        commStatFieldsWrapper = null;
        reporterLock = new Object();
        extraReporter = null;
        currentPageId = 0;

        // Captured once; dispatchStat and initReporter use it to decide whether this is the
        // browser process.
        appContext = ContextHolder.getAppContext();
        userBehaviorWrapper = new StatActionWrapper<UserBehaviorStatData>() {

            protected void doSendStat(UserBehaviorStatData value) throws Exception {
                // The pooled object is recycled only after the reporter returns; if the call
                // throws, recycle is skipped and dispatchStat just logs.
                reporter.userBehaviorStatistics(value.key, value.dataType, value.useMap,
                        value.statType, value.description);
                UserBehaviorStatData.recycle(value);

            }
        };

        appInfoWrapper = new StatActionWrapper<STCommonAppInfo>() {

            protected void doSendStat(STCommonAppInfo value) throws Exception {
                // Serialised to Jce bytes before crossing to the reporter, as the ETPV, content PV
                // and common stat wrappers also do.
                byte[] data = JceUtil.jce2Bytes(value);
                reporter.userBehaviorStatisticsForMultiValue(data);

            }
        };

        contentPvWrapper = new StatActionWrapper<CommContentPV>() {

            protected void doSendStat(CommContentPV value) throws Exception {
                byte data[] = JceUtil.jce2Bytes(value);
                reporter.statCommContentPV(data);
            }

        };

        intWrapper = new StatActionWrapper<Integer>() {

            protected void doSendStat(Integer value) throws Exception {
                // statLogin and setBootType both submit here, so both values end up in
                // reporter.setLoginType.
                reporter.setLoginType(value);
            }
        };

        etpvWrapper = new StatActionWrapper<ETPV>() {

            protected void doSendStat(ETPV value) throws Exception {

                byte data[] = JceUtil.jce2Bytes(value);
                reporter.entryPvStat(data);
            }
        };

        commStatWrapper = new StatActionWrapper<CommStatData>() {

            protected void doSendStat(CommStatData value) throws Exception {
                byte data[] = JceUtil.jce2Bytes(value);
                reporter.statCommonData(data);

            }
        };

        commStatFieldsWrapper = new StatActionWrapper<CommStatData>() {

            protected void doSendStat(CommStatData value) throws Exception {
                // Unlike commStatWrapper, this sends three fields instead of serialised bytes.
                String key = value.key;
                int statType = value.statType;
                String product = value.product;
                reporter.statCallerAppInfo(key, statType, product);

            }
        };

        metricsWrapper = new StatActionWrapper<StatMetrics>() {

            @Override
            protected void doSendStat(StatMetrics value) throws Exception {
                // Serialisation must come before recycle, since recycle hands the object back to
                // the pool where it can be reused.
                byte[] data = JceUtil.jce2Bytes(value);
                StatMetrics.recycle(value);
                reporter.statMetrics(data);
            }

        };

        // Runs once, when the singleton is created; without a provider no beacon listener is
        // registered.
        ReporterFactory.IExtraReportProvider reporterProvider = ReporterFactory
                .getExtraReportProvider();
        if (reporterProvider != null) {
            reporterProvider.init();
            BeaconUploader.getInstance().addListener(
                    reporterProvider.getBeaconListener());
        }
    }

    /**
     * The holder class is loaded on the first call, so construction happens once and lazily under
     * the JVM's class-init lock.
     */
    public static StatManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final StatManager instance = new StatManager();
    }

    /**
     * 获取外部统计等
     */
    private StatEventSink getExtraReporter() {
        // Double-checked lookup under reporterLock; a null provider leaves the field null and
        // returns null.
        if (extraReporter == null) {
            synchronized (reporterLock) {
                if (extraReporter == null) {
                    ReporterFactory.IExtraReportProvider reporterProvider = ReporterFactory
                            .getExtraReportProvider();
                    if (reporterProvider != null) {
                        extraReporter = reporterProvider.getEventSink();
                    }
                }
            }
        }
        return extraReporter;
    }

    public void setUserStartTime() {
        LogUtils.d(TAG, "setUserStartTime begins");
        // The reporter is used directly here, not through a wrapper, so it must be initialised
        // first.
        initReporter();

        try {
            reporter.setUseStart();
            if (getExtraReporter() != null) {
                // The extra reporter gets wall-clock milliseconds, while the main reporter takes
                // its own start mark.
                getExtraReporter().setUserStartTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void statEnter(String packageName, int fromWhere, int actId,
                          String refer) {
        // An empty package name or fromWhere of -1 drops the entry; for example reportEvent(url,
        // -1, ...) sends nothing.
        if (TextUtils.isEmpty(packageName) || fromWhere == -1) {
            LogUtils.d("StatManager", "statEnter meet invalid param");
            return;
        }

        if (getExtraReporter() != null) {
            getExtraReporter().setCurrentPageId(fromWhere);
        }

        ETPV statData = new ETPV();
        statData.packageName = packageName;
        statData.refer = refer;

        {
            // Each ETPV carries exactly one URLPV built from fromWhere and actId.
            statData.urlPvs = new ArrayList<URLPV>();
            URLPV urlPv = new URLPV();

            urlPv.actId = actId;
            urlPv.fromWhere = fromWhere;
            statData.urlPvs.add(urlPv);
        }

        etpvWrapper.submit(statData);

    }

    public void recordMetrics(String metricsName, long startTime, long endTime,
                              int resultCode, String errorMsg, boolean result,
                              int statType, String requestChain, boolean needUpload,
                              int priorityLevel) {
        StatMetrics data = StatMetrics.obtain();
        // The final argument is always -1 from this entry point.
        data.setData(metricsName, startTime, endTime, resultCode, errorMsg, result,
                statType, requestChain, needUpload, priorityLevel,
                -1);
        metricsWrapper.submit(data);
    }

    /**
     * The id is stored locally first, then forwarded to the extra reporter when one is
     * registered.
     */
    public void setCurrentPageId(int pageId) {
        this.currentPageId = pageId;
        if (getExtraReporter() != null) {
            getExtraReporter().setCurrentPageId(pageId);
        }
    }

    public void shutdown() {
        LogUtils.d(TAG, "statManager: shutdown called");
        try {
            LogUtils.d(TAG, "shutting down");
            // Shutdown is a flush with exitState true; failures are only printed.
            flushStatData(true);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void flushStatData(boolean exitState) {
        initReporter();
        try {
            // exitState is true from shutdown and browser-process background, and false from other
            // processes and saveStatData.
            reporter.saveExitState(exitState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为统计数据添加一个广播监听器
     */
    public void userBehaviorStatistics(String key) {
        statUserBehavior(key);
    }

    @EventReceiver(eventName = "com.tencent.mtt.base.stat.UserBehaviorStatistics", createMethod = CreateMethod.GET)
    public void userBehaviorStatistics(EventMessage message) {
        // Messages whose arg is missing or not a String are ignored silently.
        if (null != message && null != message.arg) {
            if (message.arg instanceof String) {
                String srcMsg = (String) message.arg;
                statUserBehavior(srcMsg);
            }
        }
    }

    /**
     * App统一统计入口
     */
    public void statUserBehavior(String key) {
        // The one-argument form uses dataType 1 and useMap true; the two-argument form keeps the
        // caller's dataType with useMap false.
        statUserBehavior(key, 1, true);
    }

    public void statUserBehavior(String key, int dataType) {
        statUserBehavior(key, dataType, false);
    }

    public void statUserBehavior(String key, int dataType, boolean useMap) {
        // Every public overload fixes statType at 2.
        doUserBehaviorStatistics(key, dataType, useMap,
                2, null);
    }

    public void statUserBehavior(String key, int dataType, boolean useMap,
                                 String description) {
        doUserBehaviorStatistics(key, dataType, useMap,
                2, description);
    }

    private void doUserBehaviorStatistics(String key, int dataType,
                                          boolean useMap, int statType, String description) {
        // An empty key returns before a pooled object is obtained, so nothing needs recycling.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        UserBehaviorStatData statData = UserBehaviorStatData.obtain();
        statData.key = key;
        statData.dataType = dataType;
        statData.useMap = useMap;
        statData.statType = statType;
        statData.description = description;
        LogUtils.d(TAG, "douserBehaviorStatistics action=" + key);

        userBehaviorWrapper.submit(statData);
    }

    /**
     * Subclasses supply only doSendStat; submit and dispatchStat decide when the reporter exists
     * and on which thread the send runs.
     */
    abstract class StatActionWrapper<T> {
        protected abstract void doSendStat(T value) throws Exception;

        private void dispatchStat(final T value) {
            // Outside the browser process the send is queued on StatExecutor; inside, it runs on
            // the caller's thread. In both cases an exception is logged and the value is dropped.
            if (!ThreadUtils.isQQBrowserProcess(appContext)) {
                // this is a client process, we need asynchronous mechanism
                // here...

                StatExecutor.getInstance().execute(new Runnable() {

                    public void run() {
                        try {
                            doSendStat(value);
                        } catch (Exception e) {
                            LogUtils.d("StatActionWrapper",
                                    "StatActionWrapper: ERROR in doSendStat: exception= "
                                            + e.getMessage());

                        }
                    }
                });
            } else {

                try {
                    doSendStat(value);
                } catch (Exception e) {
                    LogUtils.d("StatActionWrapper",
                            "StatActionWrapper: ERROR in doSendStat: exception= "
                                    + e.getMessage());

                }
            }
        }

        public void submit(T value) {
            // A null value is dropped; otherwise initReporter runs on the caller's thread before
            // dispatch, so reporter is set even when doSendStat later runs on the executor.
            if (null != value) {
                initReporter();
            } else {
                return;
            }

            dispatchStat(value);
        }
    }

    public void statCommonAppInfo(String key, ArrayList<String> values) {
        STCommonAppInfo appInfos = new STCommonAppInfo();
        appInfos.name = key;
        // The caller's list is stored in the payload as given.
        appInfos.values = values;
        appInfoWrapper.submit(appInfos);
    }

    /*
     * 记录下载一个文件的统计数据
     */
    public void statDownloadFile(String filePath, boolean successfully) {
        // Example: if getFileExt returns "MP3" and the download succeeded, normalizeFileType gives
        // "mp3", so "loadsuss_mp3" and then "loadsuss_all" are sent. An unknown extension such as
        // "xyz" gives "download_other" on failure.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        String appFileName = filePath;
        String fileExt = FileUtils.getFileExt(appFileName);
        LogUtils.d(TAG, "down load file :" + filePath + "  ext=" + fileExt);
        fileExt = normalizeFileType(fileExt);
        // An empty extension skips the per-type key, but the total below is still counted.
        if (!TextUtils.isEmpty(fileExt)) {
            String statS = null;
            if (successfully == true) {
                statS = "loadsuss_" + fileExt;
            } else {
                statS = "download_" + fileExt;
            }

            statUserBehavior(statS);
        }

        // 下载总数统计
        String statNums = null;
        if (successfully == true) {
            statNums = "loadsuss_all";
        } else {
            statNums = "download_all";
        }

        // The total counter is sent for every non-empty path, whatever its extension.
        statUserBehavior(statNums);

    }

    private void initFileTypes() {
        fileTypes.put("apk", "apk");
        fileTypes.put("exe", "exe");
        fileTypes.put("jar", "jar");
        fileTypes.put("sisx", "sisx");
        fileTypes.put("jad", "jad");
        fileTypes.put("mp3", "mp3");
        fileTypes.put("mp4", "mp4");
        fileTypes.put("3gp", "3gp");
        fileTypes.put("irc", "irc");
        fileTypes.put("swf", "swf");
        fileTypes.put("jpeg", "jpeg");
        fileTypes.put("gif", "gif");
        fileTypes.put("png", "png");
        fileTypes.put("jpg", "jpg");
        fileTypes.put("tmp", "tmp");
        fileTypes.put("txt", "txt");
        fileTypes.put("doc", "doc");
        fileTypes.put("xls", "xls");
        fileTypes.put("pdf", "pdf");
        fileTypes.put("ppt", "ppt");
        fileTypes.put("rar", "rar");
        fileTypes.put("zip", "zip");
        fileTypes.put("cab", "cab");

        fileTypes.put("ssf", "ssf");
        fileTypes.put("htm", "htm");
        fileTypes.put("umd", "umd");
        fileTypes.put("jsp", "jsp");
        fileTypes.put("qbs", "qbs");

    }

    /**
     * Returns the lowercased extension when listed, "other" when not, and empty input unchanged;
     * the table is built on the first non-empty call.
     */
    private String normalizeFileType(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            fileName = fileName.toLowerCase();
            if (null == fileTypes || fileTypes.size() <= 0) {
                initFileTypes();
            }
            if (!fileTypes.containsKey(fileName)) {
                return "other";
            }
        }

        return fileName;
    }

    public void statCommStatData(CommStatData data) {
        if (data != null) {
            commStatWrapper.submit(data);
        }
    }

    public void statCommStat(String key, int statType, String product) {
        // The key is set as the beacon channel id before anything is reported.
        BeaconUploader.getInstance().setChannelId(key);

        CommStatData statData = new CommStatData();
        statData.key = key;
        statData.statType = statType;
        statData.product = product;
        if (getExtraReporter() != null) {
            // The extra reporter receives the stored page id, not one passed by the caller.
            getExtraReporter().statCallerAppInfo(getCurrentPageId(), key,
                    statType);
        }

        commStatFieldsWrapper.submit(statData);
    }

    /**
     * 上传一项beacon事件
     */
    public void statBeaconEvent(String eventName, Map<String, String> paramMap) {
        statBeaconEventDefault(eventName, paramMap);
    }

    /**
     * 为统计数据添加一个广播监听器
     */
    @EventReceiver(eventName = "com.tencent.mtt.base.stat.StatManager.statWithBeacon", createMethod = CreateMethod.GET)
    public void statWithBeacon(EventMessage message) {
        // Exactly two args are required: the event name first, then the parameter map.
        if (null != message && null != message.args && message.args.length == 2) {
            String eventName = (String) message.args[0];
            Map<String, String> paramMap = (Map<String, String>) message.args[1];
            statBeaconEventDefault(eventName, paramMap);
        }
    }

    public void statBeaconEventDefault(String eventName, Map<String, String> paramMap) {
        statBeaconEventWithFlag(eventName, paramMap, false);
    }

    public void statBeaconEventWithFlag(String eventName, Map<String, String> paramMap, boolean isKeyAndValue) {
        // Beacon events from here are real-time, with useTime and uid -1; isKeyAndValue becomes
        // the encode flag.
        sendBeaconEvent(eventName, true, -1, -1, paramMap, isKeyAndValue);
    }

    public void sendBeaconEvent(String event, boolean isEventRealTime, long useTime, long uid, Map<String, String> params, boolean encode) {
        BeaconUploader beacon = BeaconUploader.getInstance();
        // Forbidden events are dropped with a log before anything reaches the uploader.
        if (beacon.isEventForbidden(event)) {
            LogUtils.d(TAG, "statWithBeacon: event " + event + " is forbidden, params=" + params);
            return;
        }
        beacon.reportEventDetail(event, isEventRealTime, useTime, uid, params, encode);
    }


    /**
     * 上传一项beacon事件，target url为空
     */
    public void statBeaconEventNoUrl(String eventName, Map<String, String> paramMap) {
        // With a null target, extendUrls holds one null entry and no event_url is added.
        statBeaconEventAsync(eventName, paramMap, null);
    }

    /**
     * 采用异步方式上传一项beacon事件
     *
     * @param eventName 事件名
     * @param paramMap  参数列表
     * @param targetURL 可选参数 独立beacon url
     */
    public void statBeaconCommonEventAsync(final String eventName, final Map<String, String> paramMap, final String targetURL) {
        // Validation and sending happen on the IO pool, so bad input is only logged there; true
        // selects MTT_STAT_COMMON_EVENT_S.
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            @Override
            public void run() {
                String[] extendUrls = new String[1];
                extendUrls[0] = targetURL;
                statBeaconCommonEvent(eventName, paramMap, true, extendUrls);
            }
        });
    }

    /**
     * 采用异步方式上传一项beacon事件
     *
     * @param eventName 事件名
     * @param paramMap  参数列表
     * @param targetURL 可选参数 独立beacon url
     */
    public void statBeaconEventAsync(final String eventName, final Map<String, String> paramMap, final String targetURL) {
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            @Override
            public void run() {
                String[] extendUrls = new String[1];
                extendUrls[0] = targetURL;
                // false selects MTT_STAT_COMMON_EVENT.
                statBeaconCommonEvent(eventName, paramMap, false, extendUrls);
            }
        });
    }

    /**
     * 上传通用beacon事件
     *
     * @param eventName 事件名
     * @param paramMap  参数列表，缺少qua2时自动补上
     * @param isPlaint  为true时以MTT_STAT_COMMON_EVENT_S事件上传
     * @param extendUrls  可选参数 独立的beacon url列表
     */
    void statBeaconCommonEvent(String eventName, Map<String, String> paramMap, boolean isPlaint, String[] extendUrls) {
        // An empty name, null map or empty map is dropped before any work.
        if (TextUtils.isEmpty(eventName) || paramMap == null || paramMap.isEmpty()) {
            LogUtils.d(TAG, "statBeaconCommonEvent: invalid params");
            return;
        }

        Map<String, String> paramForCommonBeaconEvent = new HashMap<String, String>();
        // qua2 is added at the top level only when the caller lacks it; a caller-supplied qua2
        // travels only inside event_details.
        if (!paramMap.containsKey("qua2")) {
            paramForCommonBeaconEvent.put("qua2", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA2_3));
        }
        StringBuilder eventDetails = new StringBuilder();
        Set<String> keySet = paramMap.keySet();
        if (keySet != null && !keySet.isEmpty()) {
            int readCount = 0;
            // Entries are joined in the key set's iteration order and empty keys are skipped; for
            // example {a=1, b=2} can give "a=1&b=2".
            for (String key : keySet) {
                if (!TextUtils.isEmpty(key)) {
                    readCount++;
                    eventDetails.append(key).append("=").append(paramMap.get(key));
                    if (readCount < keySet.size()) {
                        eventDetails.append("&");
                    }
                }
            }
            paramForCommonBeaconEvent.put("event_name", eventName);
            paramForCommonBeaconEvent.put("event_details", eventDetails.toString());

            // Only the first two entries are read, and each is added only when non-empty.
            if (extendUrls != null && extendUrls.length > 0) {
                String urlOne = extendUrls[0];
                String urlTwo = null;
                if (extendUrls.length > 1) {
                    urlTwo = extendUrls[1];
                }
                if (!TextUtils.isEmpty(urlOne)) {
                    paramForCommonBeaconEvent.put("event_url", urlOne);
                }
                if (!TextUtils.isEmpty(urlTwo)) {
                    paramForCommonBeaconEvent.put("event_url2", urlTwo);
                }
            }
            // The built map is sent with encode false, so the caller's pairs reach the uploader as
            // one event_details string.
            sendBeaconEvent(isPlaint ? "MTT_STAT_COMMON_EVENT_S" : "MTT_STAT_COMMON_EVENT", true, -1, -1, paramForCommonBeaconEvent, false);
        } else {
            LogUtils.d(TAG, "statBeaconCommonEvent: invalid hash map");
        }
    }

    public void uploadStatData() {
        LogUtils.d(TAG, "uploadStatDataFromOtherProcess");
        initReporter();

        try {
            LogUtils.d(TAG, "do uploadStatDataFromOtherProcess");
            reporter.uploadStatDataFromOtherProcess();

            // Outside the browser process, the beacon manager is also asked to upload.
            if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
                BeaconStatManager.getInstance().requestUpload();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用进入后台或顶层时的处理
     */
    public void onApplicationState(AppState state) {
        // Outside the browser process, BeaconUploader and the extra reporter are not told the
        // state. Background and finish still clear the current REF and flush with exitState false.
        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            LogUtils.d(TAG, "onApplicationState: " + state + ", NOT MTT PROCESS, IGNORE");
            if (state == AppState.background || state == AppState.finish) {
                QuaExtendInfo.setCurrentREF("");
                flushStatData(false);
            }
            return;
        }

        LogUtils.d(TAG, "onApplicationState: " + state);

        BeaconUploader.getInstance().setAppState(state);
        if (getExtraReporter() != null) {
            getExtraReporter().onApplicationState(state);
        }

        // In the browser process, background or finish clears REF and flushes with exitState true,
        // and foreground marks the user start time; other states do nothing more.
        if (state == AppState.background || state == AppState.finish) {
            QuaExtendInfo.setCurrentREF("");
            flushStatData(true);
        } else if (state == AppState.foreground) {
            setUserStartTime();
        }

    }

    public int getCurrentPageId() {
        return currentPageId;
    }

    public void statCountEvent(String event, byte count) {
        // The null is cast so that the HashMap overload is chosen.
        statCountEventWithParams(event, count, (HashMap<String, String>) null);
    }

    public void statCountEventWithParams(String event, byte count, HashMap<String, String> paramMap) {
        // An empty event or a missing extra reporter drops the count.
        if (!TextUtils.isEmpty(event) && getExtraReporter() != null) {
            getExtraReporter().statCountEventWithParams(event, count, paramMap);
        }
    }

    public void statCountEventNoParams(String event, byte count) {
        if (!TextUtils.isEmpty(event) && getExtraReporter() != null) {
            getExtraReporter().statCountEvent(event, count);
        }
    }

    public void statCountEventWithValue(String event, byte count, String key) {
        if (!TextUtils.isEmpty(event) && getExtraReporter() != null) {
            getExtraReporter().statCountEventWithValue(event, count, key);
        }
    }
    public void flushStatCache(){
        // This flushes StatCache, separate from the reporter flush in flushStatData.
        StatCache.getInstance().flush();
    }

    private void initReporter() {
        // Double-checked under initLock; the process check made here fixes the reporter for the
        // life of the singleton.
        if (null == reporter) {
            // reporter is not Inited
            synchronized (initLock) {
                if (null == reporter) {
                    if (ThreadUtils.isQQBrowserProcess(appContext)) {
                        reporter = StatDispatcher.getInstance();
                    } else {
                        reporter = StatClient.getInstance();
                        LogUtils.d("StatManager", "User ContentProvider as the IPC means");
                    }
                }
            }

        }
    }

    // The names callers use for the stats above: a key alone is a user-behaviour stat, a name with
    // params a beacon event, the unit calls time a module or page through the extra reporter.

    public void statUserAction(String key) {
        // Each single-key alias from here through countAction is statUserBehavior(key): dataType
        // 1, useMap true, statType 2.
        statUserBehavior(key);
    }

    public void statAction(String key) {
        statUserBehavior(key);
    }

    public void reportEvent(String key) {
        statUserBehavior(key);
    }

    public void statEvent(String key) {
        statUserBehavior(key);
    }

    public void stat(String key) {
        statUserBehavior(key);
    }

    public void statCount(String key) {
        statUserBehavior(key);
    }

    public void recordUserAction(String key) {
        statUserBehavior(key);
    }

    public void addStat(String key) {
        statUserBehavior(key);
    }

    public void reportUserAction(String key) {
        statUserBehavior(key);
    }

    public void reportAction(String key) {
        statUserBehavior(key);
    }

    public void recordEvent(String key) {
        statUserBehavior(key);
    }

    public void reportKey(String key) {
        statUserBehavior(key);
    }

    public void countEvent(String key) {
        statUserBehavior(key);
    }

    public void recordStat(String key) {
        statUserBehavior(key);
    }

    public void recordAction(String key) {
        statUserBehavior(key);
    }

    public void report(String key) {
        statUserBehavior(key);
    }

    public void logEvent(String key) {
        statUserBehavior(key);
    }

    public void addUserAction(String key) {
        statUserBehavior(key);
    }

    public void statBehavior(String key) {
        statUserBehavior(key);
    }

    public void record(String key) {
        statUserBehavior(key);
    }

    public void countAction(String key) {
        statUserBehavior(key);
    }

    public void statWithParams(String eventName, Map<String, String> params) {
        // Each two-argument alias here goes to the real-time beacon path with the event name and
        // map sent as given, not wrapped as a common event.
        statBeaconEventDefault(eventName, params);
    }

    public void statEvent(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void reportEvent(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void statDevEvent(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void statDebugEvent(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void reportStatInfo(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void reportEventData(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void reportBeacon(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void logEventWithParams(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void statEventWithParams(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void statWithRealtimeBeacon(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void statWithBeacon(String eventName, Map<String, String> params) {
        statBeaconEventDefault(eventName, params);
    }

    public void reportEvent(String eventName, Map<String, String> params, String targetUrl) {
        // Unlike the two-argument reportEvent, this one runs on the IO pool and wraps the map as
        // MTT_STAT_COMMON_EVENT.
        statBeaconEventAsync(eventName, params, targetUrl);
    }

    public void reportEvent(String url, int statCode, int statType, String extra) {
        // The url becomes packageName, statCode becomes fromWhere, statType becomes actId and
        // extra becomes refer; statCode -1 sends nothing.
        statEnter(url, statCode, statType, extra);
    }

    public void statUserActionWithValue(String key, int value) {
        // The value becomes dataType, with useMap false.
        statUserBehavior(key, value);
    }

    public void addStatValue(String key, int value) {
        statUserBehavior(key, value);
    }

    public void statCommData(CommStatData data) {
        statCommStatData(data);
    }

    public void statEntry(String channel, int position, String action) {
        statCommStat(channel, position, action);
    }

    public void statCaller(String channel, int position, String action) {
        statCommStat(channel, position, action);
    }

    public void statLogin(byte loginType) {
        // The byte is widened to int; this and setBootType reach the same reporter.setLoginType
        // call.
        intWrapper.submit((int) loginType);
    }

    public void setBootType(byte bootType) {
        intWrapper.submit((int) bootType);
    }

    public void flush(boolean exitState) {
        flushStatData(exitState);
    }

    public void setAppExiting(boolean exiting) {
        flushStatData(exiting);
    }

    public void onCrash(boolean exitState) {
        flushStatData(exitState);
    }

    public void saveStatData() {
        // Saving flushes with exitState false, whereas flush, setAppExiting and onCrash pass the
        // caller's flag.
        flushStatData(false);
    }

    public void upload() {
        uploadStatData();
    }

    public void statActive(String module, byte from) {
        if (getExtraReporter() != null) {
            // Starts a unit with no URL; statActiveWithUrl passes one.
            getExtraReporter().onUnitStart(module, from, null);
        }
    }

    public void statActiveWithUrl(String module, byte from, String url) {
        if (getExtraReporter() != null) {
            getExtraReporter().onUnitStart(module, from, url);
        }
    }

    public void statDeactive(String module, byte from) {
        if (getExtraReporter() != null) {
            getExtraReporter().onUnitStop(module, from);
        }
    }

    public void pageEnter(String page, byte from) {
        // Page enter and exit are the unit start and stop calls under page names.
        statActive(page, from);
    }

    public void pageExit(String page, byte from) {
        statDeactive(page, from);
    }

    public void startUsedTimeStat(String unit, byte from, HashMap<String, String> extras) {
        if (getExtraReporter() != null) {
            // The extras map goes to the extra reporter; endUsedTimeStat stops the unit with the
            // same onUnitStop call as statDeactive.
            getExtraReporter().onUnitStartWithExtras(unit, from, extras);
        }
    }

    public void endUsedTimeStat(String unit, byte from) {
        statDeactive(unit, from);
    }
}
