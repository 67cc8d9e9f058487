/*
 * Runs registered loaders one after another, in the order they were added, until
 * BrowserStateManager reports a shutdown. Any Throwable from a loader is printed and reported as a
 * LOADER_ERROR stat with the loader class and error text. The listener is told about each loader
 * that was attempted, including failed ones.
 */
package com.tencent.mtt.boot.browser;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Bootstrapper implements Runnable {

    /**
     * Not read or written by the methods shown here.
     */
    List<BootTask> pendingTasks = new ArrayList<BootTask>();
    private LoaderListener listener;
    private List<BaseCallback> loaders = new ArrayList<BaseCallback>();

    public void setListener(LoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Null and duplicate loaders are rejected and only logged; duplicates are detected by the
     * list's contains, so by equals.
     */
    public void addLoader(BaseCallback loader) {
        if (null != loader && !loaders.contains(loader)) {
            loaders.add(loader);
            LogUtils.d("Bootstrapper", "add loader ="+ loader);
        } else {
            LogUtils.d("Bootstrapper", "try add loader =" + loader);
        }
    }

    @Override
    public void run() {
        for (BaseCallback loader : loaders) {
            BrowserStateManager bootManager = BrowserStateManager.getInstance();
            // The shutdown check runs before every loader, so a shutdown that starts mid-run stops
            // the remaining loaders but not the one already running.
            if (bootManager.isShuttingDown()) {
              break; 
            }
            LogUtils.startTiming("Bootstrapper.run:" + loader.getClass().getName());
            try {
                loader.load();
            } catch (Throwable e) {
                // Reporting is wrapped in its own try, so a failure while building or sending the
                // stat cannot stop the loop.
                try {
                    e.printStackTrace();
                    HashMap<String, String> extra = new HashMap<String, String>();
                    extra.put("class", loader.getClass().getName());
                    extra.put("throwable", e.toString());
                    StatManager.getInstance().statEvent("LOADER_ERROR", extra);
                } catch (Throwable tt) {
                    tt.printStackTrace();
                }
            }
            if (null != listener) {
                listener.onLoaded(loader);
            }
            LogUtils.printCostTime("performance test", "Bootstrapper run " + loader.getClass().getName(), "Bootstrapper.run:" + loader.getClass().getName());
        }
    }

    public interface LoaderListener {
        public void onLoaded(BaseCallback loader);
    }

}
