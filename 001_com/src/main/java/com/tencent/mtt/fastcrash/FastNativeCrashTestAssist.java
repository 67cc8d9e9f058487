package com.tencent.mtt.fastcrash;

import android.os.Bundle;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.beacon.BeaconLogController;
import com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension;
import com.tencent.mtt.log.access.Logs;

import java.util.Map;

@ExtensionImpl(
        createMethod = CreateMethod.NEW,
        extension = IUrlDispatherExtension.class,
        filters = {
                "qb://fastcrash/*",
        }
)
public class FastNativeCrashTestAssist implements IUrlDispatherExtension {

    public FastNativeCrashTestAssist() {
        FastNativeCrash.load(ContextHolder.getAppContext());
    }

    @Override
    public boolean handleUrl(String url, boolean android, Bundle param) {
        String path = UrlUtils.getPath(url);
        // A URL without a path is reported as handled without doing anything.
        if (path == null) return true;

        Map<String, String> m = UrlUtils.getUrlParam(url);
        if (path.startsWith("native")) {
            String sType = m.get("type");
            int type;
            try {
                // A missing or non-numeric type makes parseInt throw, so type falls back to 0; for
                // example "?type=abc" crashes with type 0.
                type = Integer.parseInt(sType);
            } catch (Throwable e) {
                e.printStackTrace();
                type = 0;
            }
            FastNativeCrash.crash(type);
            return true;

        } else if (path.startsWith("rtlog")) {
            Logs.d("FastNativeCrashTest", "enableBeaconRealTimeLog");
            BeaconLogController.getInstance().enableRealTimeLog();
            StatManager.getInstance().stat("BONAT00_OK");
        }
        
        // The rtlog branch also reaches here, so it returns false like an unmatched path.
        return false;
    }
}
