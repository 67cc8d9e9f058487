package com.tencent.mtt.log.useraction.engine;

import java.util.HashMap;
import java.util.Map;

/** A named performance recorder, one per name. */
public class PerformanceRecorder {
    private static final Map<String, PerformanceRecorder> sRecorders = new HashMap<String, PerformanceRecorder>();
    private final String mName;

    private PerformanceRecorder(String name) {
        mName = name;
    }

    public static synchronized PerformanceRecorder getInstance(String name) {
        PerformanceRecorder recorder = sRecorders.get(name);
        if (recorder == null) {
            recorder = new PerformanceRecorder(name);
            sRecorders.put(name, recorder);
        }
        return recorder;
    }

    public String getName() {
        return mName;
    }
}
