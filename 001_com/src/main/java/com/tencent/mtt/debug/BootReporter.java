package com.tencent.mtt.debug;

import android.os.SystemClock;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times the stages of a named session ("boot", "setting"): start/end measure a stage's cost,
 * addStage/mark note when a stage was reached since the session began. report sends the session's
 * numbers once (until prepare asks for a new report) as the beacon event "BOOT_REPORTER", through
 * the stat manager's event.
 */
public class BootReporter {
    public static boolean autoPerformanceTest = false;

    private static final Map<String, Session> sSessions = new HashMap<String, Session>();

    private static class Session {
        final long begin = SystemClock.elapsedRealtime();
        final Map<String, Long> starts = new HashMap<String, Long>();
        final Map<String, String> values = new LinkedHashMap<String, String>();
        boolean reported;
    }

    private static Session session(String name) {
        Session s = sSessions.get(name);
        if (s == null) {
            s = new Session();
            sSessions.put(name, s);
        }
        return s;
    }

    public static synchronized void start(String name, String code, String stage) {
        session(name).starts.put(code + "_" + stage, SystemClock.elapsedRealtime());
    }

    public static synchronized void end(String name, String code, String stage) {
        Session s = session(name);
        Long started = s.starts.remove(code + "_" + stage);
        if (started != null) {
            s.values.put(stage, String.valueOf(SystemClock.elapsedRealtime() - started));
        }
    }

    public static synchronized void addStage(String name, String stage) {
        Session s = session(name);
        s.values.put(stage, String.valueOf(SystemClock.elapsedRealtime() - s.begin));
    }

    public static void mark(String name, String stage) {
        addStage(name, stage);
    }

    public static synchronized void prepare(String name) {
        session(name).reported = false;
    }

    public static void report(String name) {
        HashMap<String, String> params;
        synchronized (BootReporter.class) {
            Session s = session(name);
            if (s.reported || s.values.isEmpty()) {
                return;
            }
            s.reported = true;
            params = new HashMap<String, String>(s.values);
            params.put("session", name);
        }
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.base.stat.StatManager.statWithBeacon",
                new Object[]{"BOOT_REPORTER", params}));
    }

    public static synchronized void finish(String name) {
        sSessions.remove(name);
    }
}
