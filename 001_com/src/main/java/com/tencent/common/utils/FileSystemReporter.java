package com.tencent.common.utils;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.HashMap;

/** Reports how much the app's own folders hold, as the beacon event "FILE_SYSTEM_INFO". */
public class FileSystemReporter {
    public void report() {
        FileSizeCalculator calculator = new FileSizeCalculator();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", String.valueOf(calculator.getSize(new File(ContextHolder.getAppContext().getApplicationInfo().dataDir))));
        params.put("main", String.valueOf(calculator.getSize(FileUtils.getQQBrowserDir())));
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.base.stat.StatManager.statWithBeacon",
                new Object[]{"FILE_SYSTEM_INFO", params}));
    }
}
