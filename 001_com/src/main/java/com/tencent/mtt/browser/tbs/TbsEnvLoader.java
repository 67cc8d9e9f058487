/*
 * Prepares the TBS web core: one process-wide instance installs the core when needed, registers
 * the native library path with RqdHolder and initializes the SDK, at most once. No install is done
 * on x86, or when a boot flag records a past install and the installed tbs.conf exists.
 * getCoreVersion() reads the bundled asset config while an install is still due, and the installed
 * config otherwise, caching any non-empty result.
 */
package com.tencent.mtt.browser.tbs;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QBSoLoader;
import com.tencent.mtt.base.utils.PropertiesLoader;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.crash.RqdHolder;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.Properties;

public class TbsEnvLoader {
    private static TbsEnvLoader instance = null;
    private Context context;
    private String pendingVersion = null;
    private String coreVersion = null;
    private Object lock = new Object();
    private int loadErrorCode = 0;
    private boolean loadStarted = false;

    private File tbsDir;
    /**
     * Only a path; it is not created here, and its tbs.conf marks an installed core.
     */
    private File coreShareDir;

    public File getCoreShareDir() {
        return coreShareDir;
    }

    public TbsEnvLoader(Context appContext) {
        this.context = appContext;
        // Context.getDir creates the private directory if it does not exist yet.
        this.tbsDir = appContext.getDir("tbs", Context.MODE_PRIVATE);
        this.coreShareDir = new File(tbsDir, "core_share");
    }

    /**
     * Get the object of the load
     *
     * @param context context of the application
     */
    public synchronized static TbsEnvLoader getInstance(Context context) {
        // The first caller's context is kept; later arguments are ignored.
        if (instance == null) {
            instance = new TbsEnvLoader(context);
        }
        return instance;
    }

    public static boolean isX5Supported() {
        WebExtension ext;
        ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
        if (ext == null) {
            return true;
        }
        // With no registered extension the device counts as supported.
        return ext.isDeviceSupportX5(170);
    }

    /**
     * Installs and loads the TBS core once; later calls return the stored error code.
     */
    public int loadTbs(int flag) {
        synchronized (lock) {
            // Later calls return the first result, success or failure, without retrying.
            if (this.loadStarted) {
                return this.loadErrorCode;
            }
            this.loadStarted = true;
            if (shouldInstall()) {
                LogUtils.d("TbsLoader", "load start install");
                try {
                    File tbsShareDir = context.getDir("x5_share", Context.MODE_PRIVATE);
                    // Clearing the share directory is best effort; a failure is only printed and
                    // the install still runs.
                    FileUtils.delete(tbsShareDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.loadErrorCode = QbSdk.install(this.context);
                // The boot flag lets later launches skip the install while tbs.conf is present.
                BootFlags.setFlag(8388608);
            }

            String soPath = QBSoLoader.tinkerSoLoadLibraryPath("libmttwebview.so");
            // Without a patched library path, the expected copy in the core share directory is
            // registered instead.
            if (soPath == null) {
                RqdHolder.addSoFile(new File(getCoreShareDir(), "libmttwebview.so").getAbsolutePath());
            } else {
                RqdHolder.addSoFile(soPath);
            }

            // With no install the code is still 0, so init runs; a failed install skips init and
            // its code is returned.
            if (this.loadErrorCode == 0) {
                WebExtension ext = null;
                ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
                if (ext != null) {
                    ext.onTbsLoadHostInfo();
                }
                this.loadErrorCode = QbSdk.initCommon(this.context, flag);
                LogUtils.d("TbsLoader", "load errorCode = " + this.loadErrorCode);

            }

            return this.loadErrorCode;
        }
    }


    /**
     * Get the core version
     *
     * @return String the core version
     */
    public String getCoreVersion() {
        if (!TextUtils.isEmpty(coreVersion)) {
            return coreVersion;
        }

        Properties prop = shouldInstall() ? PropertiesLoader.loadAssetProperties(context, "webkit/tbs.conf")
                : getTbsConfig();

        // A missing config returns null and is not cached, so the next call tries again.
        if (prop == null) {
            return null;
        }

        coreVersion = prop.getProperty("tbs_core_version");
        return coreVersion;
    }

    public Properties getTbsConfig() {
        return PropertiesLoader.loadFileProperties(new File(coreShareDir, "tbs.conf"));
    }

    private boolean shouldInstall() {
        return !BaseSettings.getInstance().isX86() && (BootFlags.isFlagUnset(8388608)
                || !new File(coreShareDir, "tbs.conf").exists());
    }
}
