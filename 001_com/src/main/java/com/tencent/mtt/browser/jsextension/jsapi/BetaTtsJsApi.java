/*
 * Bridges page JavaScript to a text-to-speech Synthesizer that ships inside a downloadable plugin.
 * exec first checks the domain scope for mapped method names, then branches on the method name.
 * "init" loads the plugin asynchronously, initializes the Synthesizer from the install directory,
 * stores the instance in the synthesizer field and attaches a BetaTtsListener that reports speech
 * events to the same callbackId. "start", "setMode", "stop", "destroy", "pauseSpeak" and
 * "continueSpeak" act only once that field is set, so "init" has to finish first. "getBetaStatus"
 * and "installPlugin" talk to the plugin system directly.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.bttssdk.Synthesizer;
import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.AccountJsApi;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.openplatform.facade.IOpenPlatformService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BetaTtsJsApi extends JsApiBase {
    JsHelper host;
    JsApiWebCallback callback;
    AccountJsApi account;
    /**
     * Stays null until the "init" branch has initialized the engine successfully. Every playback
     * branch checks it, so calls made before that are silently ignored. The destroy() override
     * releases it and sets it back to null.
     */
    Synthesizer synthesizer = null;

    public BetaTtsJsApi(JsHelper host, JsApiWebCallback callback) {
        this.host = host;
        this.callback = callback;
        // Resolved once, from whichever activity is current when the constructor runs. Nothing
        // else in this class reads it.
        this.account = QBContext.getInstance().getService(IOpenPlatformService.class).getAccountForLogin(ActivityHandler.getInstance().getCurrentActivity());

        // Each key is a JavaScript method name, and each value is the scope that
        // checkCanJsApiVisit_QQDomain must grant. The field initializer below runs before this
        // constructor body, so the map already exists when these puts execute.
        methodMap.put("start", "tts.start");
        methodMap.put("init", "tts.init");
        methodMap.put("setMode", "tts.setMode");
        methodMap.put("stop", "tts.stop");
        methodMap.put("destroy", "tts.destroy");
        methodMap.put("pauseSpeak", "tts.pauseSpeak");
        methodMap.put("continueSpeak", "tts.continueSpeak");
        methodMap.put("getBetaStatus", "tts.getBetaStatus");
    }

    /**
     * Names not in this map, such as "installPlugin", get a null scope, so exec skips the domain
     * check for them.
     */
    private HashMap<String, String> methodMap = new HashMap();


    @Override
    public String exec(String methodName, final String callbackId, JSONObject argsJson) {
        JsHelper.statJsApiCall("BetaTTSJsApi", methodName);

        // The domain check runs only when a scope is registered. A rejected call records a stat
        // and returns null without calling any callback.
        String scope = methodMap.get(methodName);
        if (!TextUtils.isEmpty(scope)) {
            if (!host.checkCanJsApiVisit_QQDomain(scope)) {
                JsHelper.statJsApiCheckDomainFail("BetaTTSJsApi", methodName);
                return null;
            }
        }

        if ("start".equals(methodName)) {
            // If "text" is missing, getString throws and the exception is only printed, so speak
            // receives a null text.
            String text = null;
            try {
                text = argsJson.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logs.d("BetaTTSJsApi", "Btts.getInstance().start");
            if (synthesizer != null) {
                // The engine setting is read again on every call and falls back to 100 when the
                // key is unset, so a change to the setting applies to the next utterance.
                synthesizer.speak(text, PublicSettingManager2.getInstance().getInt("key_beta_tts_sdk_engine", 100));
            }
        } else if ("getBetaStatus".equals(methodName)) {
            // Replies through the callback instead of the return value. A failed plugin lookup
            // becomes retcode "-1" on the fail callback, and a found plugin becomes retcode "0"
            // with its download details on the success callback.
            JSONObject retObject = new JSONObject();

            QBPluginItemInfo pluginInfo = null;
            // Any Throwable from the lookup is swallowed, so it leaves pluginInfo null and reaches
            // the "-1" branch.
            try {
                pluginInfo = QBPluginSystem.getInstance(ContextHolder.getAppContext()).getPluginInfo("com.tencent.qb.pluign.betatts", 1);
            } catch (Throwable t) {
            }
            try {

                if (null == pluginInfo) {
                    retObject.put("retcode", "-1");
                    retObject.put("retMsg", "get pluginInfo Failed");
                    host.sendFailJsCallback(callbackId, retObject);

                    Logs.d("BetaTTSJsApi", "getBetaStatus pluginInfo null");
                } else {

                    retObject.put("retcode", "0");
                    retObject.put("retMsg", "get pluginInfo success");

                    retObject.put("pkgName", "com.tencent.qb.pluign.betatts");
                    retObject.put("downloadUrl", pluginInfo.mUrl);
                    retObject.put("downloadDir", pluginInfo.mDownloadDir);
                    retObject.put("downloadFileName", pluginInfo.mDownloadFileName);
                    // The size and the need-download flag are sent as strings, for example "1024"
                    // and "true", while isInstalled stays a JSON boolean.
                    retObject.put("fileSize", "" + pluginInfo.mPackageSize);
                    retObject.put("isInstalled", pluginInfo.mIsInstall);
                    retObject.put("isPluginNeedDownload", "" + QBPluginSystem.getInstance(ContextHolder.getAppContext()).isPluginNeedDownload("com.tencent.qb.pluign.betatts", 1, 1));
                    host.sendSuccJsCallback(callbackId, retObject);
                    Logs.d("BetaTTSJsApi", "getBetaStatus pluginInfo succ");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                Logs.d("BetaTTSJsApi", "getBetaStatus pluginInfo " + t.getMessage());
            }

        } else if ("installPlugin".equals(methodName)) {
            // Only onPrepareFinished reports anything. A result of 0 sends retcode "0" as success,
            // and any other result is echoed back as a string retcode on the fail callback. The
            // download hooks are empty, so the page gets no progress events.
            IQBPluginSystemCallback callback = new IQBPluginSystemCallback() {

                @Override
                public void onPrepareStart(String arg0) {

                }

                @Override
                public void onPrepareFinished(String arg0, QBPluginItemInfo arg1,
                                              int result, int arg3) {
                    try {
                        JSONObject retObject = new JSONObject();

                        Logs.d("BetaTTSJsApi", " installPlugin result" + result);

                        if (result == 0) {
                            retObject.put("retcode", "0");
                            retObject.put("retMsg", "success");
                            host.sendSuccJsCallback(callbackId, retObject);
                        } else {
                            retObject.put("retcode", "" + result);
                            retObject.put("retMsg", "plugin system faild");
                            host.sendFailJsCallback(callbackId, retObject);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }

                @Override
                public void onDownloadProgress(String arg0, int arg1, int arg2) {
                }

                @Override
                public void onDownloadStart(String arg0, int arg1) {

                }

                @Override
                public void onDownloadCreateed(String arg0, String arg1) {

                }

                @Override
                public void onDownloadSuccessed(String arg0, String arg1) {

                }

                @Override
                public void onNeedDownloadNotify(String arg0, boolean arg1) {

                }
            };
            // Asynchronous, so exec returns null right away and the page learns the outcome later
            // through callbackId.
            QBPluginSystem.getInstance(ContextHolder.getAppContext()).usePluginAsync("com.tencent.qb.pluign.betatts",
                    1,
                    callback,
                    null,
                    null,
                    1);
        } else if ("init".equals(methodName)) {
            // Success here needs two steps to succeed: the plugin preparation has to report 0, and
            // Synthesizer.initialize has to return 0. A failure at either step is sent to the fail
            // callback with that step's code as retcode.
            IQBPluginSystemCallback callback = new IQBPluginSystemCallback() {
                @Override
                public void onPrepareStart(String arg0) {

                }

                @Override
                public void onPrepareFinished(String arg0, QBPluginItemInfo info,
                                              int result, int arg3) {
                    try {
                        JSONObject retObject = new JSONObject();

                        if (result == 0) {
                            try {
                                // The plugin's install directory is passed with a trailing slash
                                // appended. For example, an mInstallDir of "/data/x" becomes
                                // "/data/x/".
                                int initStatus = Synthesizer.initialize(ContextHolder.getAppContext(), info.mInstallDir + "/");
                                if (initStatus == 0) {
                                    retObject.put("retcode", "" + 0);
                                    retObject.put("retMsg", "success");

                                    // The shared instance is kept in the field so that the later
                                    // playback branches can reach it. The model comes from the
                                    // same setting that "start" uses.
                                    synthesizer = Synthesizer.getInstance();
                                    if (synthesizer != null) {
                                        synthesizer.setModel(PublicSettingManager2.getInstance().getInt("key_beta_tts_sdk_engine", 100));
                                        // The listener keeps this init call's callbackId, so every
                                        // later speech event is delivered through that same id.
                                        synthesizer.setSynthesizerListener(new BetaTtsListener(host, callbackId));
                                    }

                                    // The success reply goes through sendJsCallback with both
                                    // flags true, which is the same call the listener uses for its
                                    // events, instead of sendSuccJsCallback.
                                    host.sendJsCallback(callbackId, retObject, true, true);
                                } else {
                                    retObject.put("retcode", "" + initStatus);
                                    retObject.put("retMsg", "init Btts faild");
                                    host.sendFailJsCallback(callbackId, retObject);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } else {
                            retObject.put("retcode", "" + result);
                            retObject.put("retMsg", "plugin system faild");
                            host.sendFailJsCallback(callbackId, retObject);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }

                @Override
                public void onDownloadProgress(String arg0, int arg1, int arg2) {
                }

                @Override
                public void onDownloadStart(String arg0, int arg1) {

                }

                @Override
                public void onDownloadCreateed(String arg0, String arg1) {

                }

                @Override
                public void onDownloadSuccessed(String arg0, String arg1) {

                }

                @Override
                public void onNeedDownloadNotify(String arg0, boolean arg1) {

                }
            };
            QBPluginSystem.getInstance(ContextHolder.getAppContext()).usePluginAsync("com.tencent.qb.pluign.betatts",
                    1,
                    callback,
                    null,
                    null,
                    1);
        } else if ("setMode".equals(methodName)) {
            // A missing or non-integer "iMode" leaves the value at -1, and -1 is then passed
            // straight to setModel.
            int iMode = -1;
            try {
                iMode = argsJson.getInt("iMode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logs.d("BetaTTSJsApi", "setMode:" + iMode);
            if (synthesizer != null)
                synthesizer.setModel(iMode);
        } else if ("stop".equals(methodName)) {
            // Stops the current speech but keeps the instance, so a later "start" works without
            // another "init".
            Logs.d("BetaTTSJsApi", "stop:");
            if (synthesizer != null) {
                synthesizer.stop();
            }
        } else if ("destroy".equals(methodName)) {
            // Calls the static Synthesizer.destroy but does not clear the field, so the playback
            // branches still see a non-null instance afterwards.
            Logs.d("BetaTTSJsApi", "destroy:");
            if (synthesizer != null) {
                Synthesizer.destroy();
            }
        } else if ("pauseSpeak".equals(methodName)) {
            Logs.d("BetaTTSJsApi", "pauseSpeak:");
            if (synthesizer != null)
                synthesizer.pause();
        } else if ("continueSpeak".equals(methodName)) {
            Logs.d("BetaTTSJsApi", "continueSpeak:");
            if (synthesizer != null)
                synthesizer.resume();
        }
        return null;
    }

    /**
     * Used for teardown of the whole API. It calls release on the instance and nulls the field, so
     * any later playback call is ignored until "init" runs again.
     */
    @Override
    public void destroy() {
        Logs.d("BetaTTSJsApi", "destroy:Btts.getInstance().destroy();");
        if (synthesizer != null) {
            synthesizer.release();
            synthesizer = null;
        }
        super.destroy();
    }

    /**
     * Only logs and then defers to the base class. Speech that is in progress is not paused here.
     */
    @Override
    public void deActive() {
        Logs.d("BetaTTSJsApi", "deActive:Btts.getInstance().pauseSpeak();");
        super.deActive();
    }

    @Override
    public void active() {
        Logs.d("BetaTTSJsApi", "active");
        super.active();
    }

    /**
     * Forwards engine events to JavaScript through the callbackId captured at init. Only status
     * changes and errors produce a callback. Start, progress and end events send nothing.
     */
    public static class BetaTtsListener implements Synthesizer.SynthesizerListener {
        JsHelper host;
        String callbackId;

        public BetaTtsListener(JsHelper host, String callbackId) {
            this.host = host;
            this.callbackId = callbackId;
        }

        @Override
        public void onSpeakStart(long speakId) {
            JSONObject retObject = new JSONObject();
        }

        @Override
        public void onSpeakProgressChanged(long speakId, int progress) {

        }

        /**
         * Each status change sends retcode "0" together with the speak id as textID and the raw
         * status code. Exceptions are swallowed, so a failed put means no event reaches the page.
         */
        @Override
        public void onSpeakStatusChanged(long speakId, int status) {
            JSONObject retObject = new JSONObject();

            try {
                retObject.put("retcode", "" + 0);
                retObject.put("retMsg", "onSpeakStatusChanged");
                retObject.put("eventType", "onSpeakStatusChanged");
                retObject.put("textID", speakId);
                retObject.put("status", status);

                Logs.d("BetaTTSJsApi", "onSpeakStatusChanged");
                host.sendJsCallback(callbackId, retObject, true, true);
            } catch (Throwable t) {
            }
        }

        @Override
        public void onSpeakEnd(long speakId) {
            JSONObject retObject = new JSONObject();
        }

        /**
         * An engine error is reported to the page as a stop event, with retcode "0" and
         * eventTypNum "3". The error code arg1 is not included.
         */
        @Override
        public void onSpeakError(long speakId, int arg1) {
            JSONObject retObject = new JSONObject();

            try {
                retObject.put("retcode", "" + 0);
                retObject.put("retMsg", "onGetPlayerStateStop");
                retObject.put("eventType", "onGetPlayerStateStop");
                retObject.put("eventTypNum", "3");

                Logs.d("BetaTTSJsApi", "onGetPlayerStateStop");
                host.sendJsCallback(callbackId, retObject, true, true);
            } catch (Throwable t) {
            }
        }
    }
}
