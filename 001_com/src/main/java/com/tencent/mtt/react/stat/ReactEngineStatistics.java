package com.tencent.mtt.react.stat;

import android.view.View;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.react.engine.ReactModuleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the steps of one engine start (event codes, result, cost) and reports them with module
 * failures and engine exceptions to the stat service. The record is sent when the cost is set,
 * which the engine does last.
 */
public class ReactEngineStatistics {
    private static ReactEngineStatistics instance;

    private final List<String> events = new ArrayList<String>();
    private boolean initResult;

    public static synchronized ReactEngineStatistics getInstance() {
        if (instance == null) {
            instance = new ReactEngineStatistics();
        }
        return instance;
    }

    public synchronized void startRecord() {
        events.clear();
        initResult = false;
    }

    public synchronized void addEvent(String event) {
        events.add(event);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public synchronized void setEngineInitResult(boolean success) {
        initResult = success;
    }

    public void setEngineInitCost(long cost) {
        Map<String, String> params = new HashMap<String, String>();
        synchronized (this) {
            params.put("result", initResult ? "1" : "0");
            params.put("events", events.toString());
        }
        params.put("cost", String.valueOf(cost));
        StatManager.getInstance().statEvent("react_engine_init", params);
    }

    public void reportModuleFailure(View module, String reason) {
        Map<String, String> params = new HashMap<String, String>();
        if (module instanceof ReactModuleView) {
            params.put("module", ((ReactModuleView) module).getModuleParams().moduleName);
            params.put("steps", ((ReactModuleView) module).getSteps());
        }
        params.put("reason", reason);
        StatManager.getInstance().statEvent("react_module_failure", params);
    }

    public void reportException(Throwable e) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exception", String.valueOf(e));
        StatManager.getInstance().statEvent("react_engine_exception", params);
    }
}
