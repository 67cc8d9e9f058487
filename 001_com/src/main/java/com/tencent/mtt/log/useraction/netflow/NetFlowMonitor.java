/*
 * Watches this app's own TCP traffic while the device is on a mobile network and reports
 * one-minute intervals whose byte growth crosses a threshold chosen by screen, lock and app state.
 * start rejects blacklisted models and non-main processes, then registers a connectivity receiver.
 * A switch to mobile sets running and posts message 4, whose handling runs checkTraffic and
 * reposts itself every 60 seconds; any other connected network stops the loop. Foreground,
 * background and user-action events arrive as messages 1, 2 and 3 on the same handler thread, so
 * checkTraffic reads the state they set in order.
 */
package com.tencent.mtt.log.useraction.netflow;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.tencent.mtt.log.access.LogInterfaces.ITeslyPlugin;
import com.tencent.mtt.log.access.LogInterfaces.ITeslyResultHandler;
import com.tencent.mtt.log.framework.util.StringUtils2;
import com.tencent.mtt.log.logrecord.LogFileWriter;
import com.tencent.mtt.log.useraction.engine.UserActionPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetFlowMonitor implements ITeslyPlugin, ITeslyResultHandler {
    /**
     * Set only after start passes all its checks; the receiver and checkTraffic use it to get
     * system services.
     */
    private static Context context = null;
    private static boolean running = false;

    /**
     * Sum of received and sent bytes at the last sample; 0 means no baseline yet, and every report
     * requires a nonzero previous sample.
     */
    private static long totalTraffic = 0;
    /**
     * Per-minute growth needed to report while the screen is on and unlocked and the app counts as
     * foreground: 20 * 1024 * 1024 = 20971520 bytes.
     */
    private static long foregroundMaxDiff = 20 * 1024 * 1024;
    /**
     * Per-minute growth needed to report with the screen off or locked, or with the app in
     * background: 128 * 1024 = 131072 bytes.
     */
    private static long backgroundMaxDiff = 128 * 1024;
    private static String processName = "";
    /**
     * Counter source shared by both byte readers: 1 reads the /proc/uid_stat files, 2 uses
     * TrafficStats, and any other value makes the readers return 0. It only moves from 1 to 2 or
     * from 2 to 3.
     */
    private static int trafficMode = 1;
    /**
     * Empty until the first foreground or background message; while it is empty checkTraffic skips
     * the unlocked-screen checks.
     */
    private static String foregroundState = "";

    private static NetFlowMonitor instance;

    /**
     * Guards lastActionTime, which message 3 writes and checkTraffic reads.
     */
    private static final Object lock = new Object();

    /**
     * Time of the last foreground message; it stays 0 if none has come, so the 60-second grace in
     * checkTraffic counts as already passed.
     */
    private static long foregroundTime = 0;

    /**
     * LogFileWriter.init runs first so that its handler thread exists before its looper is taken.
     * Every message, and so every traffic check, is handled one at a time on that thread.
     */
    private NetFlowMonitor() {
        LogFileWriter.init();
        Looper lp = LogFileWriter.getHandlerThread().getLooper();
        handler = new Handler(lp) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1 marks foreground, 2 marks background, 3 stores a user-action timestamp, and 4
                // runs one traffic check and schedules the next.
                switch (msg.what) {
                    case 1:
                        Log.d("NetFlowPlugin", "App said it has been foreground.");
                        foregroundTime = System.currentTimeMillis();
                        foregroundState = "fore";
                        break;
                    case 2:
                        Log.d("NetFlowPlugin", "App said it has been background.");
                        foregroundState = "back";
                        break;
                    case 3:
                        synchronized (lock) {
                            lastActionTime = (Long) msg.obj;
                        }
                        break;
                    case 4:
                        if (running) {
                            checkTraffic();
                            if (handler != null) {
                                // Repeats the check each minute until stopMonitor removes the
                                // pending message or running is found false.
                                handler.sendEmptyMessageDelayed(4, 60 * 1000);
                            }
                        } else {
                            Log.d("NetFlowPlugin", "sRunning is false, do nothing.");
                        }
                        break;
                }
            }
        };
        // Registers with UserActionPlugin so that user actions reach onTeslyResult.
        UserActionPlugin.getInstance().addResultHandler(this);
    }

    public static NetFlowMonitor getInstance() {
        if (instance == null) {
            synchronized (NetFlowMonitor.class) {
                if (instance == null) {
                    instance = new NetFlowMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the background limit first, then the foreground limit; both apply from the next check.
     */
    public void setMaxDiff(long backgroundMax, long foregroundMax) {
        backgroundMaxDiff = backgroundMax;
        foregroundMaxDiff = foregroundMax;
        Log.d("NetFlowPlugin", "mBackgroundMaxDiff is " + backgroundMaxDiff);
        Log.d("NetFlowPlugin", "mForegroundMaxDiff is " + foregroundMaxDiff);
    }

    @Override
    public void start(Context con) {
        if (con == null) {
            Log.d("NetFlowPlugin", "Context is null.");
            return;
        }
        if (!isSupportedDevice()) {
            return;
        }
        processName = getProcessName(con);
        if (StringUtils2.isEmpty(processName)) {
            Log.d("NetFlowPlugin", "current process name is empty.");
            return;
        }
        // A name holding a colon belongs to a secondary process, so only the main process
        // monitors.
        if (processName.contains(":")) {
            Log.d("NetFlowPlugin", "Sub process is not allowed to start.");
            return;
        }
        context = con;
        // The receiver is built once but registered again on each start call.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Only a mobile active network starts monitoring; with no active network the
                    // state is left unchanged.
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) NetFlowMonitor.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetInfo != null) {
                                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    Log.d("NetFlowPlugin", "Net is changed to Mobile");
                                    if (!running) {
                                        Log.d("NetFlowPlugin", "Start the net monitor.");
                                        running = true;
                                        // Dropping any pending message 4 first keeps a single
                                        // check loop.
                                        handler.removeMessages(4);
                                        Message msg = handler.obtainMessage();
                                        msg.what = 4;
                                        msg.sendToTarget();
                                    }
                                } else {
                                    Log.d("NetFlowPlugin", "Net is changed to None-Mobile");
                                    // Any non-mobile network stops the loop and clears the
                                    // baseline.
                                    stopMonitor();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        IntentFilter inf = new IntentFilter();
        inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            con.registerReceiver(networkReceiver, inf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handled in turn on the handler thread, so the state change is ordered with the traffic
     * checks.
     */
    public void onAppBackground() {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.sendToTarget();
    }

    public void onAppForeground() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.sendToTarget();
    }

    private void stopMonitor() {
        Log.d("NetFlowPlugin", "Stop the monitor.");
        handler.removeMessages(4);
        running = false;
        // Clearing the baseline makes the first check after a restart only set a new baseline, so
        // traffic during the gap is never reported.
        totalTraffic = 0;
    }

    /**
     * Samples the counters, computes the growth since the previous sample, and picks a scene and a
     * threshold. Example: previous 1000000 bytes, now 1200000, diff 200000; with the screen
     * locked, 200000 >= 131072, so ScreenLocked is reported, while in foreground the diff would
     * need to reach 20971520.
     */
    private void checkTraffic() {
        long tmp = totalTraffic;
        // The baseline is updated before any early return below, so a skipped check still moves
        // the window forward.
        totalTraffic = getTcpRcvBytes() + getTcpSndBytes();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        long diff = totalTraffic - tmp;
        Log.d("NetFlowPlugin", "tmp is  " + tmp);
        Log.d("NetFlowPlugin", "diff is " + diff);
        boolean screenOff;
        // isInteractive replaces isScreenOn from API level 20.
        if (Build.VERSION.SDK_INT < 20) {
            screenOff = !pm.isScreenOn();
        } else {
            screenOff = !pm.isInteractive();
        }
        // With the screen off, a report needs more than two minutes without user action; if no
        // action has been recorded, the idle time stays 0 and nothing is reported.
        if (screenOff) {
            Log.d("NetFlowPlugin", "Screen is power off.");
            long srcLastActionTime = 0L;
            synchronized (lock) {
                if (lastActionTime > 0) {
                    srcLastActionTime = System.currentTimeMillis() - lastActionTime;
                }
            }
            if (srcLastActionTime > 2 * 60 * 1000) {
                Log.d("NetFlowPlugin", "No action more than 2 minutes");
                if (tmp > 0 && (diff >= backgroundMaxDiff)) {
                    reportTrace("ScreenOff", diff);
                }
            } else {
                Log.d("NetFlowPlugin", "No action less than 2 minutes");
            }
        } else if (km.inKeyguardRestrictedInputMode()) {
            Log.d("NetFlowPlugin", "Screen is locked.");
            if (tmp > 0 && (diff >= backgroundMaxDiff)) {
                reportTrace("ScreenLocked", diff);
            }
        } else {
            Log.d("NetFlowPlugin", "Screen is unlocked.");
            if (StringUtils2.isEmpty(foregroundState)) {
                return;
            }
            // The app counts as background only when the last state is back and at least a minute
            // has passed since the last foreground message. Going back 30 seconds after coming to
            // the foreground still uses the foreground threshold.
            if (((System.currentTimeMillis() - foregroundTime) >= 60 * 1000) && foregroundState.equals("back")) {
                Log.d("NetFlowPlugin", "App is background.");
                if (tmp > 0 && (diff >= backgroundMaxDiff)) {
                    reportTrace("AppBackground", diff);
                }
            } else {
                Log.d("NetFlowPlugin", "App is foreground.");
                long srcLastActionTime = 0L;
                synchronized (lock) {
                    if (lastActionTime > 0) {
                        srcLastActionTime = System.currentTimeMillis() - lastActionTime;
                    }
                }
                // The idle time only picks the scene name; both branches use the foreground
                // threshold.
                if (srcLastActionTime > 60 * 1000) {
                    Log.d("NetFlowPlugin", "No action in 1 minute.");
                    if (tmp > 0 && (diff >= foregroundMaxDiff)) {
                        reportTrace("ForegroundNoAction", diff);
                    }
                } else {
                    if (tmp > 0 && (diff >= foregroundMaxDiff)) {
                        reportTrace("ForegroundHasAction", diff);
                    }
                }

            }

        }
    }

    /**
     * Waits 5 seconds on the handler thread, which delays other queued messages. It then sends
     * type 4, an empty string, the scene, the byte growth as a string and the process name to each
     * result handler.
     */
    private void reportTrace(String scene, long value) {
        Log.d("NetFlowPlugin", "Start of dumpTrace.");

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d("NetFlowPlugin", "Dump finished.");
        for (ITeslyResultHandler handler : resultHandlers) {
            handler.onTeslyResult(4, "", scene, "" + value, processName);
        }
    }


    /**
     * Builds the model list on first use, removes separator characters from the model name, and
     * rejects an exact, case-sensitive match.
     */
    private boolean isSupportedDevice() {
        if (blacklistedModels == null) {
            initBlacklist();
        }
        String model = android.os.Build.MODEL;
        // Strips slashes, underscores, ampersands, and pipes from the model name. Spaces are
        // kept, so entries in the list such as "MX4 Pro" can match.
        String regex = "[\\/|\\_|\\&|\\|]";
        if (model != null) {
            model = model.replaceAll(regex, "");
            model = model.trim();
            if (blacklistedModels.get(model) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the presence of a key matters; a repeated entry below just overwrites the same key.
     */
    HashMap<String, Integer> blacklistedModels = null;

    private void initBlacklist() {
        blacklistedModels = new HashMap<String, Integer>();
        blacklistedModels.put("SCL-CL00", 1);
        blacklistedModels.put("NEM-TL00", 1);
        blacklistedModels.put("HUAWEI P8max", 1);
        blacklistedModels.put("HUAWEI VNS-AL00", 1);
        blacklistedModels.put("MHA-AL00", 1);
        blacklistedModels.put("HUAWEI MLA-AL10", 1);
        blacklistedModels.put("FRD-AL00", 1);
        blacklistedModels.put("OPPO R9s Plus", 1);
        blacklistedModels.put("CAM-AL00", 1);
        blacklistedModels.put("m1 metal", 1);
        blacklistedModels.put("VIE-AL10", 1);
        blacklistedModels.put("Che2-UL00", 1);
        blacklistedModels.put("EVA-AL10", 1);
        blacklistedModels.put("FRD-AL10", 1);
        blacklistedModels.put("HUAWEI NXT-TL00", 1);
        blacklistedModels.put("SCL-TL00H", 1);
        blacklistedModels.put("SCL-TL00", 1);
        blacklistedModels.put("PRO 5", 1);
        blacklistedModels.put("DIG-TL10", 1);
        blacklistedModels.put("PLK-CL00", 1);
        blacklistedModels.put("HUAWEI MLA-AL10", 1);
        blacklistedModels.put("HUAWEI CAZ-AL10", 1);
        blacklistedModels.put("m3", 1);
        blacklistedModels.put("BLN-TL10", 1);
        blacklistedModels.put("KIW-AL10", 1);
        blacklistedModels.put("SCL-CL00", 1);
        blacklistedModels.put("HUAWEI MT7-TL00", 1);
        blacklistedModels.put("OPPO R9 Plusm A", 1);
        blacklistedModels.put("MX5", 1);
        blacklistedModels.put("MX4", 1);
        blacklistedModels.put("KIW-TL00H", 1);
        blacklistedModels.put("HUAWEI MLA-TL00", 1);
        blacklistedModels.put("m1 metal", 1);
        blacklistedModels.put("KIW-UL00", 1);
        blacklistedModels.put("SCL-AL00", 1);
        blacklistedModels.put("HUAWEI MLA-AL00", 1);
        blacklistedModels.put("HUAWEI MLA-TL10", 1);
        blacklistedModels.put("NX549J", 1);
        blacklistedModels.put("OPPO R9sk", 1);
        blacklistedModels.put("OPPO A33m", 1);
        blacklistedModels.put("OPPO A33t", 1);
        blacklistedModels.put("vivo X7", 1);
        blacklistedModels.put("BLN-AL10", 1);
        blacklistedModels.put("HUAWEI NXT-AL10", 1);
        blacklistedModels.put("HUAWEI NXT-TL00", 1);
        blacklistedModels.put("U20", 1);
        blacklistedModels.put("CHM-TL00H", 1);
        blacklistedModels.put("HUAWEI RIO-AL00", 1);
        blacklistedModels.put("FRD-DL00", 1);
        blacklistedModels.put("HUAWEI VNS-TL00", 1);
        blacklistedModels.put("DIG-AL00", 1);
        blacklistedModels.put("DUK-AL20", 1);
        blacklistedModels.put("MX4 Pro", 1);
        blacklistedModels.put("OPPO A33", 1);
        blacklistedModels.put("HUAWEI GRA-UL10", 1);
        blacklistedModels.put("ALE-UL00", 1);
        blacklistedModels.put("M1 E", 1);
        blacklistedModels.put("OPPO A53", 1);
        blacklistedModels.put("M1 E", 1);
        blacklistedModels.put("HUAWEI MLA-AL10", 1);
        blacklistedModels.put("KIW-TL00", 1);
        blacklistedModels.put("NEM-AL10", 1);
        blacklistedModels.put("HUAWEI CAZ-TL10", 1);
        blacklistedModels.put("LON-AL00", 1);
        blacklistedModels.put("TRT-TL10", 1);
    }

    /**
     * Returns this uid's sent bytes from the source that trafficMode selects. In mode 1 the first
     * line of the proc file is parsed. A missing file or any read or parse failure, such as a null
     * line, switches to mode 2 and falls through to TrafficStats in the same call.
     */
    public static long getTcpSndBytes() {
        long value = 0;
        // Outside a binder call this gives the app's own uid.
        int uid = Binder.getCallingUid();
        String path = "/proc/uid_stat/" + uid + "/tcp_snd";
        switch (trafficMode) {
            case 1:
                File file = new File(path);
                if (file.exists()) {
                    String result = "0";
                    FileReader fileReader = null;
                    try {
                        fileReader = new FileReader(path);
                        BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
                        result = localBufferedReader.readLine();
                        fileReader.close();
                        return Long.parseLong(result);
                    } catch (Exception e) {
                        trafficMode = 2;
                        if (result == null || result.equals("0")) {
                            long txBytes = TrafficStats.getUidTxBytes(uid);
                            long rxBytes = TrafficStats.getUidRxBytes(uid);
                            if (txBytes > 0 || rxBytes > 0) {
                                trafficMode = 2;
                            }
                        }
                    } finally {
                        if (fileReader != null) {
                            try {
                                fileReader.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {
                    trafficMode = 2;
                }
                // proc file unusable: fall through to TrafficStats
            case 2:
                // A negative value means TrafficStats cannot report the count, so mode 3 is set
                // and this and every later call return 0; with both readers at 0, checkTraffic
                // never reports.
                value = TrafficStats.getUidTxBytes(uid);
                if (value < 0) {
                    trafficMode = 3;
                    value = 0;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Same as getTcpSndBytes but for received bytes. checkTraffic calls this one first, so a mode
     * switch here also sets the source for the send reading in the same sample.
     */
    public static long getTcpRcvBytes() {
        long value = 0;
        int uid = Binder.getCallingUid();
        String path = "/proc/uid_stat/" + uid + "/tcp_rcv";
        switch (trafficMode) {
            case 1:
                File file = new File(path);
                if (file.exists()) {
                    String result = "0";
                    try {
                        FileReader fileReader = new FileReader(path);
                        BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
                        result = localBufferedReader.readLine();
                        localBufferedReader.close();
                        return Long.parseLong(result);
                    } catch (Exception e) {
                        trafficMode = 2;
                        if (result == null || result.equals("0")) {
                            long txBytes = TrafficStats.getUidTxBytes(uid);
                            long rxBytes = TrafficStats.getUidRxBytes(uid);
                            if (txBytes > 0 || rxBytes > 0) {
                                trafficMode = 2;
                            }
                        }
                    }
                } else {
                    trafficMode = 2;
                }
                // proc file unusable: fall through to TrafficStats
            case 2:
                value = TrafficStats.getUidRxBytes(uid);
                if (value < 0) {
                    trafficMode = 3;
                    value = 0;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Finds this pid among the running processes; no match or any failure gives an empty name,
     * which makes start return.
     */
    private String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return "";
            }
            try {
                for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            } catch (Throwable e) {
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }

    @Override
    public void onAction(Object... obj) {
    }

    /**
     * Milliseconds of the last user action; 0 until the first type 1 result.
     */
    private long lastActionTime = 0;

    /**
     * The first argument must be an Integer type code, and only code 1 is handled; the method
     * always returns false.
     */
    @Override
    public boolean onTeslyResult(Object... objects) {
        int type = (Integer) objects[0];
        if (type == 1) {
            Log.d("NetFlowPlugin", "action");
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = System.currentTimeMillis();
            // Dropping a still-queued older timestamp leaves only the latest one to be stored.
            handler.removeMessages(3);
            msg.sendToTarget();
        }
        return false;
    }


    /**
     * Receivers of reportTrace; addResultHandler skips nulls and duplicates.
     */
    private List<ITeslyResultHandler> resultHandlers = new ArrayList<ITeslyResultHandler>();

    @Override
    public void addResultHandler(ITeslyResultHandler handler) {
        if (handler != null) {
            if (!resultHandlers.contains(handler)) {
                resultHandlers.add(handler);
            }
        }
    }

    private BroadcastReceiver networkReceiver = null;
    private Thread workerThread = null;
    /**
     * Bound to the LogFileWriter handler thread in the constructor.
     */
    private Handler handler;
}
