/*
 * Provides the browser's web features on the X5 core. load() initializes the core once through
 * TbsEnvLoader and QbSdk, obtains a QbTbsWizard, reports success or failure to the WebExtension if
 * one is registered, and then signals that the web core is ready. Most other methods forward to
 * the wizard and do nothing, or return null or false, while no wizard exists; clearing, logging
 * and connection calls also need the inherited corePrepared flag. The inherited context,
 * corePrepared, loadErrorCode, callback and notifyPending carry state shared with
 * BrowserFeatureHolder.
 */
package com.tencent.mtt.browser.tbs;

import android.app.Activity;
import android.content.Context;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.audio.export.TbsAudioEngine;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.QbTbsWizard;
import com.tencent.smtt.utils.TbsLogClient;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.tencent.xiafan.R;

public class TbsGuidSetter extends BrowserFeatureHolder {
    /**
     * Null until initX5Core() succeeds; every forwarding method checks it first.
     */
    QbTbsWizard wizard;
    /**
     * Filled from TbsEnvLoader only after a successful init, and stays empty otherwise.
     */
    private String coreVersion = "";
    /**
     * Set before init runs, so a failed load is not retried on a later call.
     */
    private boolean loadStarted = false;

    public static TbsGuidSetter current() {

        // Returns the process's holder only when it is this class, and null otherwise.
        BrowserFeatureHolder bfh = BrowserFeatureHolder.getInstance();
        if (bfh instanceof TbsGuidSetter) {
            return (TbsGuidSetter) bfh;
        }
        return null;
    }

    public TbsGuidSetter(Context context) {
        super(context);
    }

    /**
     * Loads the X5 core once.
     */
    @Override
    public void load() {
        if (loadStarted) {
            return;
        }
        LogUtils.d("X5_OPEN_URL", "X5WebEngine.load start...");
        LogUtils.startTiming("X5WebEngine.load");
        loadStarted = true;

        // Only success leads to the success statistic; failure goes to onCoreInitFailed() instead.
        if (initX5Core()) {
            WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
            if (ext != null) {
                ext.onX5CoreInitSucess();
            }
            StatManager.getInstance().statUserBehavior("ZZNX2");

        } else {
            WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
            if (ext != null) {
                ext.onX5COreInitFail();
            }
            onCoreInitFailed();
        }
        // Message 1 is sent, or held as pending, whatever the init outcome.
        WebExtension ext1 = null;
        ext1 = AppManifest.getInstance().queryExtension(WebExtension.class, null);
        if (ext1 != null) {
            // With an extension, sending depends on its answer; with no extension, message 1 goes
            // out at once.
            if (ext1.needNotifyWebcorePrepared()) {
                callback.sendEmptyMessage(1);
            } else {
                LogUtils.d("X5WebEngine", ">>> is not boot complete, pending notify...");
                // Boot is not complete yet, so the notification stays pending.
                notifyPending = true;
            }
        } else {
            callback.sendEmptyMessage(1);
        }


        // The new-core notice shows once, because the setting is cleared right after the toast.
        if (PublicSettingManager2.getInstance().getBoolean("key_is_notify_new_core", false)) {
            MttToaster.show(ResourceUtils.getString(R.string.x5_new_core_notice), 1000);
            PublicSettingManager2.getInstance().setBoolean("key_is_notify_new_core", false);
        }
        LogUtils.d("X5_OPEN_URL", "X5WebEngine.load end");
        LogUtils.printCostTime("X5WebEngine", "X5WebEngine.load", "X5WebEngine.load");
    }

    private boolean initX5Core() {
        // Once prepared, later calls return true without loading again.
        if (corePrepared) {
            return corePrepared;
        }

        if (!TbsEnvLoader.isX5Supported()) {
            // Code 1 marks an unsupported device; code 2 below marks a missing wizard.
            loadErrorCode = 1;
            return false;
        }

        // Registered before loading, so the SDK already has the client while it installs and
        // initializes.
        setupTbsLogClient();
        loadErrorCode = TbsEnvLoader.getInstance(context).loadTbs(2);
        // Each step runs only if the one before returned 0, and its code replaces loadErrorCode,
        // so the first failing code is the one kept.
        if (loadErrorCode == 0) {
            loadErrorCode = QbSdk.initX5Core(context);
        }

        if (loadErrorCode == 0) {
            wizard = QbSdk.createWizard();
            if (wizard != null) {
                // Set together with a non-null wizard.
                corePrepared = true;
                LogUtils.d("X5WebEngine", "initX5Core mCorePrepared = " + corePrepared);
                WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
                if (ext != null) {
                    ext.onX5CoreInit(wizard);
                }
                coreVersion = TbsEnvLoader.getInstance(context).getCoreVersion();
                // Links the audio engine to the browser: new pages open through a WindowRequest,
                // the UI activity comes from ActivityHandler, and the current page id is looked up
                // when asked.
                TbsAudioEngine.getsInstance().setNewPageLisener(new TbsAudioEngine.TbsAudioUIBridge() {
                    @Override
                    public void onStartNewPage(String s) {
                        WindowRequest request = new WindowRequest(s);
                        request.setWindowType(2).setFromWhere((byte) 0).open();
                    }

                    @Override
                    public Activity getUIActivity() {
                        return ActivityHandler.getInstance().getRecordActivity();
                    }

                    @Override
                    public int getCurrentId() {
                        // Any failure while walking from the window manager to the page proxy,
                        // such as no current page, yields -1, as does a page of another type.
                        try {
                            WebPage page = BrowserWindowManager.getInstance().getCurrentPage().getCurrentWebView();
                            if (page instanceof com.tencent.mtt.browser.window.templayer.WebPage) {
                                return ((com.tencent.mtt.browser.window.templayer.WebPage) page).getPageView().getBussinessProxy().getId();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return -1;
                    }
                });
            } else {
                loadErrorCode = 2;
            }
        } else {
            LogUtils.d("X5WebEngine", "initX5Core mCorePrepared" + corePrepared);
        }
        return corePrepared;
    }

    @Override
    public boolean isX5() {
        return true;
    }

    @Override
    public void refreshPlugins() {
        if (wizard != null)
            wizard.refreshPlugins(context, true);
    }

    @Override
    public String getCookie(String url) {
        // Cookie reads return null while no wizard exists; cookie writes are dropped.
        return wizard != null ? wizard.getCookie(url) : null;
    }

    @Override
    public String getCookie(String url, boolean includeHttpOnly) {
        return wizard != null ? wizard.getCookie(url, includeHttpOnly) : null;
    }

    @Override
    public void setCookie(URL url, Map<String, List<String>> param) {
        if (wizard != null)
            wizard.setCookie(url, param);
    }

    @Override
    public void setQCookie(String url, String cookie) {
        if (wizard != null) {
            wizard.setQCookie(url, cookie);
        }
    }

    @Override
    public void clearCookie() {
        // Clearing calls need both a wizard and the prepared flag; otherwise they do nothing.
        if (wizard != null && corePrepared)
            wizard.clearCookie(context);
    }

    @Override
    public void clearDns() {
        if (wizard != null && corePrepared)
            wizard.clearDns();
    }

    @Override
    public void clearPermanentPermission() {
        LogUtils.d("X5WebEngine", "clearPermanentPermission.");
        if (wizard != null && corePrepared)
            wizard.SmttPermanentPermissions_clearAllPermanentPermission();
    }

    @Override
    public String getQCookie(String url) {
        return wizard != null ? wizard.getQCookie(url) : null;
    }

    @Override
    public void clearPasswords() {
        if (wizard != null && corePrepared)
            wizard.clearPasswords(context);
    }

    @Override
    public void clearFormData() {
        if (wizard != null && corePrepared)
            wizard.clearFormData(context);
    }

    @Override
    public void clearNetworkCache() {
        if (wizard != null && corePrepared)
            wizard.clearNetworkCache();
    }

    @Override
    public void clearCache() {
        if (wizard != null && corePrepared) {
            wizard.clearCache();
        }
    }

    @Override
    public InputStream getInputStream(String url) {

        try {
            return wizard != null ? (InputStream) wizard.getInputStream(url) : null;
        } catch (NoSuchMethodError e) {
            return null;
        }


    }

    @Override
    public void liveLog(String msg) {
        if (isX5()) {
            // Messages are dropped until the inherited isWebCoreReady() reports true; isX5() here
            // always returns true.
            if (!isWebCoreReady()) {
                return;
            }
            if (getWizard() != null) {
                getWizard().liveLog(msg);
            }
        }
    }

    @Override
    public String getCrashExtraMessage() {
        String message = "";
        LogUtils.d("X5WebEngine", "getCrashExtraMessage");
        if (isX5()) {
            // Returns an empty string, not null, while the core is not ready or no wizard exists.
            if (!isWebCoreReady()) {
                return message;
            }
            if (getWizard() != null) {
                message = (String) getWizard().getCrashExtraMessage();
            }
        }
        return message;
    }

    @Override
    public boolean isTbsCore() {
        return true;
    }

    @Override
    public void onExit() {
        // Superclass cleanup runs first; the core's own cleanup follows only if the core was
        // prepared.
        super.onExit();
        if (wizard != null && corePrepared) {
            wizard.HTML5NotificationPresenter_exitCleanUp();
            wizard.pvUploadNotifybyUI();
            // Syncing and scale-manager teardown are handed to TaskRunner; any Throwable there is
            // printed and swallowed so exit goes on.
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        wizard.syncImmediately();
                        wizard.ScaleManager_destroy();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public String getCoreVersion() {
        return coreVersion;
    }

    public QbTbsWizard getWizard() {
        return wizard;
    }

    private void setupTbsLogClient() {
        // Routes SDK reports into StatManager events and SDK log lines into LogUtils.
        QbSdk.setTbsLogClient(new TbsLogClient() {
            @Override
            public void reportLoadError(int errCode, String localInfo) {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("errCode", String.valueOf(errCode));
                // errCode is always sent; errMsg is added only when local info is present.
                if (localInfo != null) {
                    params.put("errMsg", localInfo);
                }
                StatManager.getInstance().statBeaconEventDefault(
                        "MTT_TBS_LOAD_FAIL_LOG", params);
            }

            @Override
            public void upLoadToBeaconForV8LoadFail(String useId, String errormsg) {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("errorMsg", errormsg);
                // The first argument becomes the event name.
                StatManager.getInstance().statBeaconEventDefault(useId, params);
            }

            @Override
            public void userBehaviorStatistics(String proName) {
                StatManager.getInstance().statUserBehavior(proName);
            }

            @Override
            public void upLoadToBeacon(String errCode, LinkedHashMap<String, String> params) {
                StatManager.getInstance().statBeaconEventDefault(errCode, params);
            }

            @Override
            public void showLog(String sInfo) {
                WebExtension ext = AppManifest.getInstance()
                        .queryExtension(WebExtension.class, null);
                if (ext != null) {
                    ext.onShowX5WebEngineLog(sInfo);
                }
            }

            @Override
            public void d(String tag, String message) {
                LogUtils.d(tag, message);
            }

            @Override
            public void e(String tag, String message) {
                // Error lines are logged as a new Exception carrying the message; info, verbose
                // and warning lines all go to debug level.
                LogUtils.e(tag, new Exception(message));
            }

            @Override
            public void i(String tag, String message) {
                LogUtils.d(tag, message);

            }

            @Override
            public void v(String tag, String message) {
                LogUtils.d(tag, message);

            }

            @Override
            public void w(String tag, String message) {
                LogUtils.d(tag, message);

            }
        });
    }

    @Override
    public void preConnect(String url) {
        if (wizard != null && corePrepared) {
            // Pre-connection is on unless the user setting turns it off; the extension does the
            // connecting.
            boolean preconnect = UserSettingManager.getInstance().getBoolean("setting_title_enable_x5_PreConn_supporting", true);
            if (preconnect) {
                WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
                if (ext != null) {
                    ext.onPreConnect(wizard, url);
                }
            }
        }
    }

    @Override
    public void notifyUrl(String url) {

    }

    @Override
    public void resetSpdySession() {
        if (wizard != null && corePrepared) {
            // Reset happens only while the X5 proxy setting, on by default, is enabled.
            boolean useX5Proxy = UserSettingManager.getInstance().getBoolean("mKey4EnableX5Proxy", true);
            if (useX5Proxy) {
                wizard.resetSpdySession();
            }
        }
    }

    @Override
    public boolean isWritingWebCoreLogToFile() {
        // Reports false until the core is prepared.
        return wizard != null && corePrepared ? wizard.isWritingWebCoreLogToFile() : false;
    }

    @Override
    public boolean isUploadingWebCoreLog2Server() {
        return wizard != null && corePrepared ? wizard.isUploadingWebCoreLog2Server() : false;
    }

    @Override
    public String[] getLivelogZipPath() {
        return wizard != null ? wizard.getLivelogZipPath() : null;
    }

    @Override
    public void uploadWebCoreLog2Server() {
        if (wizard != null && corePrepared) {
            WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
            if (ext != null) {
                ext.onUploadWebCoreLog2Server();
            }
            wizard.uploadWebCoreLog2Server();
        }

    }

    @Override
    public void setWebCoreLogWrite2FileFlag(boolean webCoreLogWrite2FileFlag) {
        if (wizard != null && corePrepared) {
            wizard.setWebCoreLogWrite2FileFlag(webCoreLogWrite2FileFlag);
        }
    }

    @Override
    public void refreshApnState() {
        if (wizard != null) {
            // The APN refresh goes through TaskScheduler instead of running on the caller's
            // thread; cancel() is empty.
            TaskScheduler.getInstance().execute(new Task() {
                @Override
                public void cancel() {
                }

                @Override
                public void doRun() {
                    wizard.refreshJavaCoreApnState();
                }
            });
        }
    }

    public void setGuid(byte[] uin, byte[] nua, long st) {
        if (wizard != null) {
            // Ignored until a wizard exists; the values are not kept for later.
            wizard.setGuidToTbs(uin, nua, st);
        }
    }

    public String getExtendJSRule(Context context, String host) {
        String ret = null;
        // Any Throwable from the core, including missing-method errors, yields null.
        try {
            if (wizard != null) {
                ret = wizard.getExtendJSRule(context, host);
            }
        } catch (Throwable throwable) {
        }
        return ret;
    }

}
