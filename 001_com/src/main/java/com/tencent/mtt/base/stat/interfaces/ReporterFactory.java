package com.tencent.mtt.base.stat.interfaces;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.external.beacon.BeaconListener;

/** Finds the registry's extra stat reporters (in the browser process: BrowserStatProxy). */
public class ReporterFactory {
    @Extension
    public interface IExtraReportProvider {
        void init();

        BeaconListener getBeaconListener();

        StatEventSink getEventSink();

        ExtraStatReporter getExtraStatReporter();

        ILoginStatListener getLoginStatListener();

        int getProcessState();
    }

    public static IExtraReportProvider getExtraReportProvider() {
        return AppManifest.getInstance().queryExtension(IExtraReportProvider.class, null);
    }
}
