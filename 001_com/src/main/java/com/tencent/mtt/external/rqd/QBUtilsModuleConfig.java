/*
 * Supplies the utils module's crash configuration. Reporting is switched on only when the host
 * service reports a beta build. Crashes are forwarded to RQDManager through one listener that is
 * created lazily and then kept.
 */
package com.tencent.mtt.external.rqd;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.utils.CrashListener;
import com.tencent.mtt.base.utils.UtilsModuleConfig;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.qbcontext.core.QBContext;

@ExtensionImpl(extension = UtilsModuleConfig.class, createMethod = CreateMethod.NEW)
public class QBUtilsModuleConfig implements UtilsModuleConfig {

    @Override
    public boolean isEnabled() {

        // The host service is looked up on every call, so the answer follows whatever the host
        // reports at that moment.
        IHostService hs = QBContext.getInstance().getService(IHostService.class);
        return hs.isBetaVersion();
    }

    private CrashListener crashReporter = null;

    @Override
    public CrashListener getConfig() {

        // Fast path that avoids taking the lock once the listener has been built.
        if (crashReporter != null) {
            return crashReporter;
        }

        // Locking on the CrashListener class and checking again inside the lock means concurrent
        // first calls build only one listener for this instance.
        synchronized (CrashListener.class) {
            if (crashReporter == null) {
                crashReporter = new CrashListener() {
                    @Override
                    public void onCrash(Thread thread, Throwable e, String config, byte[] extraDatas) {
                        // Passes the thread, the throwable, the config text and the extra bytes
                        // straight through to RQDManager.
                        RQDManager.getInstance().handleCatch(thread, e, config, extraDatas);
                    }
                };
            }
        }

        return crashReporter;
    }
}
