/*
 * Collects shutdown listeners and runs them in insertion order when run is called. A null or
 * already-present listener is ignored on add. An exception or error from one listener is printed,
 * and the remaining listeners still run, each one timed and logged.
 */
package com.tencent.mtt.boot.browser;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BootShutter implements Runnable {

    private List<ShutdownListener> shutters = new ArrayList<ShutdownListener>();

    public void addShutter(ShutdownListener shutter) {
        if (null != shutter && !shutters.contains(shutter))
            shutters.add(shutter);
    }

    @Override
    public void run() {
        for (ShutdownListener shutter : shutters) {
            if (null == shutter)
                continue;
            LogUtils.startTiming("Bootshutter.run:" + shutter);
            try {
                shutter.onShutdown();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            LogUtils.printCostTime("performance test", "Bootshutter run " + shutter, "Bootshutter.run:" + shutter);
        }
    }

}
