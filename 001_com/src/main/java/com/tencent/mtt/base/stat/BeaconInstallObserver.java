/*
 * Reacts to the beacon SDK's flush and exit callbacks to send start-up and daily statistics, cache
 * the QIMEI identifier and report returning users. The constructor records once whether the object
 * lives in the main browser process. onFlush and onExit check that flag, so the input-method
 * flush, the daily upload check and the QIMEI fetch run only there. The returning-user event and
 * the status-stat flush run in every process. The QIMEI fetch retries itself through TaskRunner,
 * with one attempt counter shared across all flushes.
 */
package com.tencent.mtt.base.stat;

import android.text.TextUtils;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.facade.IBeaconDailyUpload;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodExtService;
import com.tencent.mtt.external.beacon.BeaconListener;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.settings.SettingsManager;

public class BeaconInstallObserver implements BeaconListener {
    /**
     * Set by the constructor; true means the current process is the main browser process.
     */
    private boolean isMttProcess = true;
    private int unusedCounter = 0;

    @Override
    public void onFlush() {
        LogUtils.d("BeaconInstallObserver", "uploadData begins!!! this is mtt process? " + isMttProcess);
        if (this.isMttProcess) {
            uploadOnStart();
            scheduleQimeiFetch();
        }
        reportReturningUser();
        BeaconStatManager.getInstance().flushStatusStats();
    }

    private void reportReturningUser() {
        // Sends BONG006 only when the boot service says this is not a new install and the GUID was
        // not generated locally.
        if (!QBContext.getInstance().getService(IBootService.class).isNewInstall() &&
                !GuidManager.getInstance().isSelfGenerated()) {
            StatManager.getInstance().reportEvent("BONG006");
        }
    }

    /**
     * Counts posted QIMEI fetches for the life of this object and is never reset, so at most three
     * fetches are posted in total, whether they come from retries or from later flushes.
     */
    private int qimeiRetryCount = 0;
    private void scheduleQimeiFetch() {
        LogUtils.d("QIMEI", "Begin get QIMEI, retry time="+qimeiRetryCount);
        if (qimeiRetryCount < 3) {
            TaskRunner.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateQimei();
                }
            }, qimeiRetryCount == 0 ? 0L : 5000L);
            qimeiRetryCount ++;
        }
    }

    void updateQimei() {
        LogUtils.d("QIMEI", "doUpdateQIMEI BEGINS");
        String qimei = BeaconUploader.getInstance().getQIMEI();
        String qimeiKey = "key_beacon_qimei";
        String savedQimei = SettingsManager.getInstance().getStringValue(qimeiKey, "");
        LogUtils.d("QIMEI", "QIMEI: beacon="+qimei+", sharedPref="+savedQimei);
        // An empty QIMEI from the beacon SDK schedules another attempt; once the counter reaches
        // 3, that call only logs.
        if (TextUtils.isEmpty(qimei)) {
            LogUtils.d("QIMEI", "Get QIMEI Failed, retry later");
            scheduleQimeiFetch();
        } else {
            // Writes to settings only when the value changed, so a repeated identical QIMEI costs
            // no write.
            if (!TextUtils.isEmpty(qimei) && !StringUtils.isStringEqual(qimei, savedQimei)) {
                LogUtils.d("QIMEI", "QIMEI not equal, do update as "+qimei);
                SettingsManager.getInstance().setStringValue(qimeiKey, qimei);
            }
        }
    }

    public BeaconInstallObserver() {
        isMttProcess = ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext());
    }

    private void reportAppUse() {
        LogUtils.d("BeaconInstallObserver", "=====appUse========");
        String currentDate = ActivityUtils.getCurrentDate();

        LogUtils.d("BeaconInstallObserver", "currentDate" +" : " +currentDate);
        String lastDate = PublicSettingManager2.getInstance().getPreferenceDownValue("key_last_report_recent_app_date", "");
        LogUtils.d("BeaconInstallObserver", "lastDate" +" : " +lastDate);
        // Only reads the stored date; if it differs from today, including the empty default, every
        // registered daily-upload extension is asked to upload.
        if (!TextUtils.equals(lastDate, currentDate)) {
            uploadDailyData();
        }
        LogUtils.d("BeaconInstallObserver", "=====appUse end========");
    }

    private void uploadDailyData() {
        IBeaconDailyUpload[] extBoots = AppManifest.getInstance().queryExtensions(IBeaconDailyUpload.class);
        // No registered extensions means nothing to do; null entries in the array are skipped.
        if (extBoots == null || extBoots.length <= 0) return;
        for (IBeaconDailyUpload inst : extBoots) {
            if (inst != null) {
                inst.uploadDaily();
            }
        }
    }

    /**
     * Flushes input-method stats first, then runs the daily-use check.
     */
    protected void uploadOnStart() {
        IInputMethodExtService serv = QBContext.getInstance().getService(IInputMethodExtService.class);
        serv.flushInputStat();
        reportAppUse();
    }

    @Override
    public void onExit() {
        // Exit repeats the daily-use check, so a date change first seen at exit still triggers the
        // daily upload.
        if (this.isMttProcess == true) {
            reportAppUse();
        }
    }
}
