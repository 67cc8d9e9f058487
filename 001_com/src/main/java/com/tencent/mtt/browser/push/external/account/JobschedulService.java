/*
 * Scheduled job that starts PushRemoteService with the default action when no running instance is
 * reported. Each time it starts the service, it records a behaviour statistic.
 */
package com.tencent.mtt.browser.push.external.account;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.push.service.PushRemoteService;

public class JobschedulService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtils.d("JobschedulService", "onStartJob: ");
        if (PushRemoteService.getRunningInstance() == null) {
            try {
                Intent i = new Intent(this, PushRemoteService.class);
                i.setAction("com.tencent.mtt.service.ACTION_DEFAULT");
                startService(i);
                StatManager.getInstance().statUserBehavior("BS1003");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false says the work is done within this call, so the job does not stay active
        // and onStopJob has nothing to stop.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
