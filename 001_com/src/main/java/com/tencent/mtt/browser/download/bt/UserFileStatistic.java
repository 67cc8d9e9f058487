/*
 * Reports the file-system summary from FileManagerHelper's reporter at most once per date returned
 * by ActivityUtils.getTodayDate. A lazily created singleton is the entry point, and the date of
 * the last report is kept in PublicSettingManager2 under a fixed key. The report itself runs on a
 * new background thread.
 */
package com.tencent.mtt.browser.download.bt;

import android.text.TextUtils;

import com.tencent.common.utils.FileSystemReporter;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.file.FileManagerHelper;
import com.tencent.mtt.settings.PublicSettingManager2;

public class UserFileStatistic {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static UserFileStatistic instance = null;

    public static UserFileStatistic getInstance() {
        if (instance == null) {
            synchronized (UserFileStatistic.class) {
                if (instance == null) {
                    instance = new UserFileStatistic();
                }
            }
        }
        return instance;
    }

    public void checkAndReport() {
        String today = ActivityUtils.getTodayDate();
        LogUtils.d("UserFileStatistic", "currentDate : " + today);

        PublicSettingManager2 manager = PublicSettingManager2.getInstance();
        boolean result = false;
        String lastDate = manager.getString("key_file_report_user_file_system_info", "");
        LogUtils.d("UserFileStatistic", "lastDate : " + lastDate);
        if (TextUtils.equals(lastDate, today)) {
            result = true;
        }

        // Report at most once per day.
        if (!result) {
            // The date is written before the thread starts, so a report that fails or finds no
            // reporter still counts for that date and is not retried until the date changes.
            manager.setString("key_file_report_user_file_system_info", today);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    reportFileSystemInfo();
                }
            }).start();
        }
    }

    private void reportFileSystemInfo() {
        FileSystemReporter su = FileManagerHelper.getFileSystemReporter();
        // With no reporter available nothing is sent.
        if (su != null) {
            su.report();
        }
    }

}
