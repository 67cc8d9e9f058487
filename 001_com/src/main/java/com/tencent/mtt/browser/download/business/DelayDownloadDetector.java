/*
 * Polls the stored flow-control tasks once a minute on a daemon timer. When the auto-update
 * preference allows it, every overdue task that has not yet run goes to the download service, all
 * of them together as one combined type mask. A tick counter sets a flag once enough ticks have
 * passed, but polling carries on until stopDetection cancels the timer.
 */
package com.tencent.mtt.browser.download.business;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DelayDownloadDetector {
    private static DelayDownloadDetector instance;

    private DelayDownloadDetector() {
    }

    public static DelayDownloadDetector getInstance() {
        if (null == instance)
            instance = new DelayDownloadDetector();
        return instance;
    }

    int tickCount = 0;
    boolean detectionDone = false;
    /**
     * The second argument makes this a daemon timer, so a pending schedule does not keep the
     * process alive; stopDetection cancels and clears it, and nothing recreates it on this
     * instance.
     */
    private Timer timer = new Timer("DelayDownloadTaskDetector", true);

    public void startDetection() {

        LogUtils.d("ZHUPGRADE", "startDetectTimerAsNeed.");
        // The first run is immediate (delay 0), then it repeats every 60,000 ms.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The list is read fresh from the store on each tick, so entries written by the
                // scheduler show up on the next run.
                ArrayList<DownloadStatusInfo> tasks = FlowCtrlTaskStore.loadTasks();

                if (!detectionDone) {//count ticks until the detection period is over.
                    tickCount++;
                    if (tickCount == 2000) {// 2000 minutes (33.3 hours)
                        tickCount = 0;
                        detectionDone = true;
                    }
                }

                // OR-ing the types builds a bit mask, so overdue tasks of type 1 and type 4 give
                // 5.
                byte excuteTasks = 0;

                for (DownloadStatusInfo info : tasks) {
                    LogUtils.d("ZHUPGRADE", "timer run, found task : " + info.type);
                    if (!info.hasBeenExecuted && (info.timeToExecute < System.currentTimeMillis())) { //not excuted, but time passed
                        // The preference defaults to true, so auto-update counts as allowed unless
                        // it was stored as false.
                        if (PublicSettingManager2.getInstance().getPreferenceDownBoolean("key_autoupdate_author", true)) {
                            LogUtils.d("ZHUPGRADE", "timer run, excute found task : " + info.type);
                            excuteTasks |= info.type;
                        }
                    }
                }

                //Execute the tasks whose time has passed.
                if (excuteTasks != 0) {
                    DownloadServiceProxy.getInstance(ContextHolder.getAppContext()).excuteFlowCtrlTasks(excuteTasks);
                }
            }
        }, 0, 60 * 1000);
    }

    public void stopDetection() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
