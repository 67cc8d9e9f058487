/*
 * Singleton that turns analytics events into tasks and hands them to the IBeacon reporter on one
 * background handler thread. Initialisation runs loadBeaconDex, then installBeacon, then
 * startBootUpload, which waits for a GUID with delayed retries. After setting the GUID,
 * startBootUpload tells listeners onFlush and posts queued tasks, the latter only when
 * isBeaconReady holds. Report calls build a BeaconReportTask and post it, or keep it in
 * pendingTasks while the pend flag is on or posting fails; setPendingFlag(false) and shutDown
 * release that queue. The app state and channel fields decide which ChannelID is added to four
 * stat events.
 */
package com.tencent.mtt.external.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.GuidManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconUploader {

    /**
     * Receives each event code and its params after a report call that did not throw, including
     * any ChannelID that applyChannelId added.
     */
    public interface EventCallback {
        void onStatEvent(String eventCode, Map<String, String> eventInfos);
    }

    /**
     * In setAppState only foreground and background change appState; finish leaves it as it was.
     */
    public static enum AppState {
        foreground, background, finish
    };

    private static BeaconUploader instance = null;
    /**
     * Zero-length arrays like this one and the two below serve only as monitor objects for
     * synchronized blocks.
     */
    private static byte[] instanceLock = new byte[0];

    /**
     * Null until loadBeaconDex succeeds, and set back to null if installBeacon throws, which lets
     * initBeaconIfNeeded start over.
     */
    IBeacon beacon = null;
    private Looper looper = null;
    private Handler handler = null;
    private Context context = null;

    // current process, QQBrowser or stat
    protected boolean inQBProcess = false;
    /**
     * Tasks waiting to be posted to the handler. The list is guarded by pendingLock, created
     * lazily, and can hold the same task twice.
     */
    private List<BeaconTask> pendingTasks = null;
    private byte[] pendingLock = new byte[0];
    private String channelId = "qb";
    /**
     * updateChannelId copies channelId here before replacing it, so stat events reported in
     * background carry the channel that was in effect before the switch.
     */
    private String previousChannelId = "qb";
    /**
     * Counts delayed GUID retries in startBootUpload; once it reaches 5, no further retries are
     * scheduled.
     */
    private int guidRetryCount = 0;
    private List<BeaconListener> listeners = null;
    private byte[] listenerLock = new byte[0];
    private String guid = null;
    /**
     * initBeaconIfNeeded allows an attempt while this is at most 5, so six attempts in all (counts
     * 0 to 5), each at least 5000 ms after lastInitTime.
     */
    private int initRetryCount = 0;
    private long lastInitTime = 0;
    private volatile boolean shutDown = false;

    /**
     * -1 until setAppState is first called, 0 in foreground, 1 in background; applyChannelId
     * treats -1 like foreground.
     */
    private int appState = -1;

    /**
     * While true, uploadToBeacon queues tasks that are not right-now instead of posting them.
     */
    private volatile boolean pendingFlag = false;
    /**
     * Set the first time pending starts and never cleared in this class, so setPendingFlag(true)
     * is refused after that first time.
     */
    private volatile boolean pendingActive = false;

    private EventCallback statCallback = null;

    public static BeaconUploader getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                // The second check under the lock keeps two racing first callers from building two
                // instances, each with its own handler thread.
                if (instance == null)
                    instance = new BeaconUploader();
            }
        }

        return instance;
    }

    /**
     * Event codes that get a ChannelID parameter; applyChannelId fills the set on its first call.
     */
    private static Set<String> statEvents = null;

    /**
     * 判断当前event code是否已被beacon关闭
     * @param event
     * @return true关闭，false接着上报
     */
    public boolean isEventForbidden(String event) {
        // A null or empty event code counts as forbidden. Until a beacon exists, no event is
        // forbidden.
        return TextUtils.isEmpty(event) ? true : beacon == null ? false
                : beacon.isEventForbidden(event);
    }

    private BeaconUploader() {
        // Every posted task, delayed retry, async flush and forced upload runs in order on this
        // background-priority thread, so none of them overlap each other.
        HandlerThread ht = new HandlerThread("BeaconUploader", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        looper = ht.getLooper();
        handler = new Handler(looper);
        context = ContextHolder.getAppContext();
        // Decides the stat channel chosen in initBeaconIfNeeded and the channel that
        // updateChannelId switches to.
        inQBProcess = ThreadUtils.isQQBrowserProcess(context);
    }

    protected void addPendingTask(BeaconTask task) {
        if (task == null) {
            LogUtils.d("BeaconUploader", "add pending upload tasl, task is null, ignore");
            return;
        }

        synchronized (pendingLock) {
            if (this.pendingTasks == null) {
                pendingTasks = new ArrayList<BeaconTask>();
            }
            pendingTasks.add(task);

            LogUtils.d("BeaconUploader",
                    "add pending task ok, detai=" + task.toString() + ", pending size="
                            + pendingTasks.size());
        }
    }

    private void notifyPendingTasks(boolean pendStatus) {
        LogUtils.d("BeaconUploader", "notify pending tasks starts");

        // wait for beacon init finish
        if (!pendStatus && !isBeaconReady()) {
            LogUtils.d("BeaconUploader", "beacon proxy or GUID is still null, ignore");
            return;
        }

        synchronized (pendingLock) {
            if (pendingTasks == null || pendingTasks.isEmpty()) {
                LogUtils.d("BeaconUploader", "pending upload tasks is null, ignore");
                return;
            }

            // Walking from the end lets remove(i) drop entries without shifting the ones not yet
            // visited, so the handler receives the queue newest first. A task whose post fails
            // stays queued for the next call.
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                BeaconTask task = pendingTasks.get(i);
                if (task == null) {
                    // remove it now first;
                    pendingTasks.remove(i);
                    continue;
                }

                boolean bSucc = true;
                LogUtils.d("BeaconUploader", "notify pending task, upload " + task.getName());

                bSucc = postTaskToThread(task);
                if (!bSucc) {
                    LogUtils
                            .d("BeaconUploader",
                                    "notify pending tasks async, postTaskToThread fail. Pending task remains = "
                                    + pendingTasks.size());
                } else {
                    pendingTasks.remove(i);
                    LogUtils
                            .d("BeaconUploader",
                                    "notify pending task async,  postTaskToThread succ. Pending task remains = "
                                            + pendingTasks.size());
                }
            }
        }
    }

    public void setPendingFlag(boolean pendFlag) {
        // ONLY change the pend flag if it is NOT identical to current state
        if (pendFlag == pendingFlag || (pendFlag && pendingActive)) {
            LogUtils.d("BeaconUploader", "setPendingFlag: duplicated pend command, mPendingFlag = "
                    + pendingFlag + ", pend = " + pendFlag);
            return;
        }

        // Beacon is already ready, no need to pend uploads
        if (pendFlag && isBeaconReady()) {
            LogUtils.d("BeaconUploader", "setPendingFlag: Beacon is already loaded, ignore pending");
            return;
        }

        LogUtils.d("BeaconUploader", "setPendingFlag: setPendingFlag called, pend=" + pendFlag);
        this.pendingFlag = pendFlag;
        if (this.pendingFlag)
            pendingActive = true;
        else {
            // The queue is released only if pending was ever active. notifyPendingTasks(true)
            // posts it even when the beacon is still not ready.
            if (pendingActive) {
                LogUtils.d("BeaconUploader", "setPendingFlag: pend uploading stops, begin notify tasks");
                notifyPendingTasks(true);
            }
        }
    }

    protected boolean postTaskToThread(BeaconTask task) {
        LogUtils.d("BeaconUploader", "postTaskToThread starts ");
        boolean result = false;

        // Handler.post returns false when the looper is exiting; callers then keep the task
        // queued.
        if (task != null && handler != null) {
            result = handler.post(task);
        }

        LogUtils.d("BeaconUploader", "postTaskToThread ends: result = " + result + ",  details = "
                + task.toString());

        return result;
    }

    protected boolean postDelayedTask(Runnable runnable, long delay) {
        if (runnable == null || handler == null)
            return false;

        return handler.postDelayed(runnable, delay);
    }

    public void addListener(BeaconListener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                // lazy initialization
                if (listeners == null)
                    listeners = new ArrayList<BeaconListener>();
                // dedup operation
                if (!listeners.contains(listener))
                    listeners.add(listener);
            }
        }
    }

    private void notifyListeners(boolean isExit) {
        // listeners is read outside the lock only to skip the case with no registrations. The
        // callbacks themselves run while listenerLock is held.
        if (listeners != null) {
            LogUtils.d("BeaconUploader", "notify Beacon listeners: current size = "
                    + listeners.size());
            synchronized (listenerLock) {
                for (BeaconListener lis : listeners) {
                    if (lis == null)
                        continue;

                    if (isExit)
                        lis.onExit();
                    else
                        lis.onFlush();
                }
            }
        }
    }

    public boolean isBeaconReady() {
        // Needs both the reporter object and a non-empty GUID; the GUID is set only by
        // startBootUpload.
        return beacon != null && !TextUtils.isEmpty(guid);
    }

    public boolean initBeaconIfNeeded() {
        boolean result = false;

        if (isBeaconReady()) {
            return true;
        } else if ((!TextUtils.isEmpty(guid) || beacon == null) && initRetryCount <= 5
                && (System.currentTimeMillis() - lastInitTime) >= 5 * 1000) {
            LogUtils.d("BeaconUploader", "initBeaconIfNeeded begins, current process is mtt process ? "
                            + inQBProcess);

            if (!inQBProcess) {
                // Switches the ChannelID that applyChannelId adds to "stat" in other processes.
                // The reporter's own channel comes from installBeacon instead.
                setChannelId("stat");
            }

            result = initBeacon();
        }
        return result;
    }

    private boolean initBeacon() {
        boolean result = false;

        LogUtils.d("BeaconUploader", "init Beacon begin: retry time = " + initRetryCount);
        // Time and count are recorded before any step, so a failed attempt also counts toward the
        // cap and the 5000 ms spacing.
        lastInitTime = System.currentTimeMillis();
        initRetryCount++;

        // 1: 初始化dex load
        if (!loadBeaconDex()) {
            LogUtils.d("BeaconUploader", "init Beacon failed in loadBeaconDex()");
            return result;
        }

        // 2: 初始化BeaconProxy相关设置
        if (!installBeacon()) {
            LogUtils.d("BeaconUploader", "init Beacon failed in installBeacon()");
            return result;
        }

        // 3: 如果guid获取失败，delay 5s 继续尝试
        result = startBootUpload();

        return result;
    }

    private boolean loadBeaconDex() {
        boolean result = false;

        LogUtils.d("BeaconUploader", "load beacon dex jar begin");
        // Without an application context nothing is created and the result stays false.
        if (context == null) {
            LogUtils.d("BeaconUploader",
                    "load beacon dex, current context is null or beacon is already inited, ignore");
        } else {
            IBeacon iBeacon = null;
            // Any Throwable from construction, such as a class loading error, leaves beacon
            // unchanged and makes the result false.
            try {
                iBeacon = new BeaconImpl();
            } catch (Throwable t) {

            }

            if (iBeacon != null) {
                this.beacon = iBeacon;
                LogUtils.d("BeaconUploader", "load beacon dex jar success");
                result = true;
            } else {
                LogUtils.d("BeaconUploader", "load beacon dex jar fail");
                return result;
            }
        }
        return result;
    }

    private boolean installBeacon() {
        boolean result = false;

        LogUtils.d("BeaconUploader", "install beacon begin");
        if (beacon == null) {
            LogUtils.d("BeaconUploader",
                    "mBeacon is null , can not install beacon this time, so sad");
        } else {
            result = true;
            try {
                boolean enableRealTimeLog = com.tencent.mtt.base.stat.config.StatLogConfig.getInstance().isRealTimeLogEnabled();
                LogUtils.d("BeaconUploader", "should enbale Beacon RealTime Log? "
                        + enableRealTimeLog);
                beacon.setBeaconLogable(enableRealTimeLog, enableRealTimeLog);

                // set global parameters
                HashMap<String, String> parameters = new HashMap<String, String>();
                String lc = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_LC);

                // add LC for beacon report
                parameters.put("lc", lc);
                // add active mFirstChannel for beacon report
                parameters.put("sFirstChannel", AppInfoHolder
                        .getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_ACTIVE_CHANNEL_ID));
                String currentChannelID = AppInfoHolder
                        .getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_CURRENT_CHANNEL_ID);

                String versionFullName = AppInfoHolder
                        .getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_VERSION_FULLNAME);
                // override version full name & channel id
                beacon.setMttAdditionalInfo(parameters, versionFullName, currentChannelID);
                beacon.initUserAction(context, inQBProcess);
            } catch (Exception e) {
                beacon = null;
                e.printStackTrace();
                result = false;
            } catch (Error e) {
                beacon = null;
                e.printStackTrace();
                result = false;
            }
            LogUtils.d("BeaconUploader", "install beacon end");
        }

        return result;
    }

    boolean startBootUpload() {
        boolean result = false;

        LogUtils.d("BeaconUploader", "startBootUpload begins");
        if (beacon == null) {
            LogUtils.d("BeaconUploader", "startBootUpload called, but beacon is null, ignore");
        } else {
            if (TextUtils.isEmpty(guid)) {
                LogUtils.d("BeaconUploader",
                        "startBootUpload called, mGuid is empty, try get guid, retry ="
                                + guidRetryCount);
                // The GUID is read only when GuidManager reports it valid.
                if (GuidManager.getInstance().isGuidValid())
                    guid = GuidManager.getInstance().getGuidHex();

                LogUtils.d("BeaconUploader", "startBootUpload called, try get guid=" + guid);
                // Up to five retries run 5000 ms apart on the handler thread (counts 0 to 4). On
                // the sixth pass the code falls through with whatever GUID it has, which may be
                // empty.
                if (TextUtils.isEmpty(guid) && guidRetryCount < 5) {
                    LogUtils.d("BeaconUploader",
                            "startBootUpload called, guid is still NOT validate, try later");
                    guidRetryCount++;
                    postDelayedTask(new Runnable() {
                        public void run() {
                            startBootUpload();
                        }
                    }, 5 * 1000);
                    return result;
                }
            }

            LogUtils.d("BeaconUploader", "startBootUpload called, every thing is ok, send data");
            try {
                // With an empty GUID after the retries, listeners still get onFlush, but
                // notifyPendingTasks(false) leaves the queue in place because isBeaconReady is
                // false.
                beacon.setUserId(guid);
                // guid already refreshed, so notify post upload pending
                notifyListeners(false);
                notifyPendingTasks(false);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void setChannelId(String id) {
        // new String(id) throws NullPointerException for a null id.
        this.channelId = new String(id);
    }

    public void updateChannelId() {
        this.previousChannelId = new String(channelId);
        // Example: after setChannelId("x") in the browser process, going to background leaves
        // previousChannelId as "x" and channelId as "qb". Stat events reported in background then
        // carry "x".
        this.channelId = (!inQBProcess) ? "stat" : "qb";
    }

    public void setAppState(AppState state) {
        // A null state, like finish, matches neither branch and leaves appState unchanged. Only
        // background switches the channel.
        if (state == AppState.foreground) {
            this.appState = 0;
        } else if (state == AppState.background) {
            this.appState = 1;
            updateChannelId();
        }
    }

    public void onAppExit() {
        // in both QBProcess & MTTProcess case, we must flush db && force upload
        // pending data
        if (beacon != null) {
            // The flush runs synchronously on the caller's thread, while forceUpload is posted to
            // the handler thread and runs later. Listeners get onExit whether or not a beacon
            // exists.
            flushBeaconDB(true);
            forceUpload();
        }
        notifyListeners(true);
    }

    public void shutDown() {
        LogUtils.d("BeaconUploader", "shutDown called start in BeaconUploader");

        // Passing pendingFlag means an active pend releases the queue even when the beacon is not
        // ready; otherwise tasks are posted only once it is ready. Whatever could not be posted is
        // discarded just below.
        notifyPendingTasks(pendingFlag);

        synchronized (pendingLock) {
            if (pendingTasks != null) {
                LogUtils.d("BeaconUploader", "after notify pending tasks, current pending size = "
                        + pendingTasks.size());
                pendingTasks.clear();
            }
        }
        flushBeaconDB(true);

        // Within this class nothing reads the flag except isShutDown, and uploadToBeacon does not
        // check it.
        shutDown = true;
        LogUtils.d("BeaconUploader", "shutDown called ends in BeaconUploader");
    }

    public boolean isShutDown() {
        return shutDown;
    }

    protected void flushBeaconDB(boolean bSync) {
        if (beacon != null) {
            LogUtils.d("BeaconUploader", "flushBeaconDB begins");
            try {
                beacon.flushDataToDB(bSync);
            } catch (Throwable t) {
                t.printStackTrace();
                LogUtils.d("BeaconUploader", "Exception occured in flushBeaconDB :"
                        + t.getMessage());
            }
            LogUtils.d("BeaconUploader", "flushBeaconDB ends, sync=" + bSync);
        }
    }

    public void flushDataAsync() {
        // Posts the flush with no lock to notify, so nobody waits for it.
        flushDataAndWait(null);
    }

    public void flushDataAndWait(final Object lock) {
        // The flush runs on the handler thread after tasks posted earlier, and the lock is
        // notified only after it finishes. If postDelayedTask returns false, nothing runs and no
        // notify is sent.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("BeaconUploader", "triggerFlushDataToBeacon BEGINS");
                flushBeaconDB(true);
                LogUtils.d("BeaconUploader", "triggerFlushDataToBeacon END");
                if (lock != null) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        }, 0);
    }

    public void forceUpload() {

        postDelayedTask(new Runnable() {

            @Override
            public void run() {
                // beacon is checked when the task runs, not when it is posted.
                if (beacon != null) {
                    try {
                        beacon.forceUploadRecords();
                        LogUtils.d("BeaconUploader", "force upload records to Beacon");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }, 0);

    }

    public boolean doUploadToBeacon(String sEventCode, boolean bResult, long costTime, long size,
            Map<String, String> params, boolean bRealTime, boolean isRightNow) {
        LogUtils.d("BeaconUploader", "doUploadToBeacon called, detail:eventName=" + sEventCode
                + ", isSucc=" + bResult + ", elapse=" + costTime + ", size=" + size
                + ", isrealtime=" + bRealTime);

        boolean ret = false;
        // Returns false without reporting while no beacon exists. Throwables from the reporter or
        // the callback are swallowed, and ret keeps whatever it held at that point.
        if (beacon != null) {
            try {
                // applyChannelId may add ChannelID to the caller's own params map, and the
                // callback receives that same map.
                applyChannelId(sEventCode, params);
                if (!isRightNow) {
                    ret = beacon.reportUserAction(sEventCode, bResult, costTime, size, params, bRealTime);
                } else
                    ret = beacon.reportRightNow(sEventCode, bResult, costTime, size, params);

                if (statCallback != null) {
                    statCallback.onStatEvent(sEventCode, params);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            LogUtils.d("BeaconUploader", "doUploadToBeacon finish , result=" + ret);
        }
        return ret;
    }

    public void reportEvent(String sEventCode, Map<String, String> params) {
        reportEventRealTime(sEventCode, params, false);
    }

    public void reportEventRealTime(String sEventCode, Map<String, String> params, boolean bRealTime) {
        // Reports result true, with -1 as both cost time and size.
        reportEventDetail(sEventCode, true, -1, -1, params, bRealTime);
    }

    public void reportEventDetail(String event, boolean result, long costTime, long size, Map<String, String> params, boolean bRealTime) {
        uploadToBeacon(event, result, costTime, size, params, bRealTime, false);
    }

    public void uploadToBeacon(String sEventCode, boolean bResult, long costTime, long size,
            Map<String, String> params, boolean bRealTime, boolean isRightNow) {
        LogUtils.d("BeaconUploader", "upLoadToBeacon called, detail:eventName=" + sEventCode
                + ", isSucc=" + bResult + ", elapse=" + costTime + ", size=" + size
                + ", isrealtime=" + bRealTime);

        BeaconReportTask task = new BeaconReportTask(sEventCode, bResult, costTime, size, params,
                bRealTime, false);
        task.setRightNow(isRightNow);
        task.setUploader(this);
        // Right-now tasks always bypass the queue. Because || short-circuits, a task queued by the
        // pend flag is never posted here.
        boolean canQueue = pendingFlag && !isRightNow;
        if (canQueue || !postTaskToThread(task)) {
            // pending upload active and task is not right-now, or posting failed: keep the task pending
            addPendingTask(task);
        }
    }

    public String getQIMEI() {
        String result = "";
        if (beacon != null) {
            try {
                result = beacon.getQIMEI();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Tags only the four stat event codes and only when params are non-empty; an existing
     * ChannelID is never overwritten.
     */
    private void applyChannelId(String eventCode, Map<String, String> params) {
        if (TextUtils.isEmpty(eventCode) || params == null || params.isEmpty())
            return;

        if (statEvents == null) {
            statEvents = new HashSet<String>();
            statEvents.add("MTT_STAT_ENTRY");
            statEvents.add("MTT_STAT_TRAF");
            statEvents.add("MTT_STAT_PV");
            statEvents.add("MTT_CORE_DIRECT_INFO");
        }

        if (statEvents.contains(eventCode)) {
            if (!params.containsKey("ChannelID")) {
                // appState -1 (unset) or 0 (foreground) uses channelId; 1 (background) uses
                // previousChannelId, the channel in effect before the last switch.
                params.put("ChannelID", appState < 1 ? channelId : previousChannelId);
            }
        }
    }

    /**
     * Replaces any earlier callback; passing null stops the callbacks.
     */
    public void setStatCallback(EventCallback statCallback) {
        this.statCallback = statCallback;
    }
}
